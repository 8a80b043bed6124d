/*
 * Click handler shared by the parts of a message-list reply row, chosen by view id, with the Reply
 * kept in each view's tag. It opens a user page, sends reply message 104 to the owner's handler,
 * loads more replies, or shows the delete popup for the reply's author.
 */
package net.lorbetro.h5box.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import net.lorbetro.h5box.R;

class ReplyClickListener implements OnClickListener {

    final MessageListAdapter owner;

    ReplyClickListener(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.async_imageview_head:
            net.lorbetro.h5box.model.Reply replyItem = (net.lorbetro.h5box.model.Reply) v
                    .getTag();
            // Opens the sender's page only when sender and recipient ids differ.
            if (replyItem != null && replyItem.getToId() != replyItem.getFromId()) {
                owner.openUserCenter(replyItem.getFromId());
            }
            break;
        case R.id.imageview_reply:
            replyItem = (net.lorbetro.h5box.model.Reply) v.getTag();
            if (replyItem != null) {
                // Message 104 carries getFromId and getMsgId as arg1 and arg2, with the
                // thumbnail as obj. The row case below sends getToMsgId as arg2 instead.
                owner.handler
                        .obtainMessage(
                                104,
                                replyItem.getFromId(),
                                replyItem.getMsgId(),
                                replyItem.getFromName()).sendToTarget();
            }
            break;
        case R.id.textview_more_reply:
            replyItem = (net.lorbetro.h5box.model.Reply) v.getTag();
            // The tag is passed on without a null check.
            owner.loadMoreReplies(replyItem);
            break;
        case R.id.framelayout_reply:
            replyItem = (net.lorbetro.h5box.model.Reply) v.getTag();
            // Only the logged-in author gets the delete popup; others reply
            if (!net.lorbetro.h5box.util.UserSession.isLoggedIn()
                    || net.lorbetro.h5box.util.UserSession.currentUser.getId() != replyItem
                            .getFromId()) {
                owner.handler
                        .obtainMessage(
                                104,
                                replyItem.getFromId(),
                                replyItem.getToMsgId(),
                                replyItem.getFromName()).sendToTarget();
                break;
            }
            // The popup is built once and reused, with its message swapped on each show.
            if (owner.actionPopup == null) {
                owner.actionPopup = new net.lorbetro.h5box.view.DeleteMessagePopup(owner.context,
                        owner.actionClickListener);
            }
            View textview = v.findViewById(R.id.textview_reply);
            owner.actionPopup.setMessage(replyItem);
            // Offsets place the popup over the text. With width 200, popupOffsetX 40, height 50
            // and popupOffsetY 10, it is shown at x 60 and y -60, which is 10 pixels above the
            // text's top edge.
            owner.actionPopup.showAsDropDown(textview, textview.getWidth() / 2
                    - owner.popupOffsetX,
                    -textview.getHeight() - owner.popupOffsetY);
            break;
        }
    }
}

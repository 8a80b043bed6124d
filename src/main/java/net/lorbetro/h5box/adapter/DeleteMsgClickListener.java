/*
 * Click handler for the delete-message popup: it always closes the popup, then deletes the popup's
 * message when the delete item was clicked.
 */
package net.lorbetro.h5box.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import net.lorbetro.h5box.R;

class DeleteMsgClickListener implements OnClickListener {

    final MessageListAdapter owner;

    DeleteMsgClickListener(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the id is checked, so every click closes the popup.
        owner.actionPopup.dismiss();
        switch (v.getId()) {
        case R.id.delete_msg_text:
            // Deletion passes the stored reply's getMsgId and getToMsgId.
            if (owner.actionPopup.getMessage() != null) {
                owner.deleteMessage(owner.actionPopup.getMessage()
                        .getMsgId(), owner.actionPopup.getMessage()
                        .getToMsgId());
            }
            break;
        }
    }
}

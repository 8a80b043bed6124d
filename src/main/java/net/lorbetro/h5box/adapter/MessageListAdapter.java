/*
 * Shows top-level Reply messages as list rows, each with its child replies drawn beneath it as
 * lines whose user names are links, and a single "暂无留言" row when the list is empty or null.
 * loadMoreReplies and deleteMessage only send requests, posting the responses to the shared
 * handler; addReply, setReplies and applyMessageUpdate change the in-memory message tree and
 * refresh the list. Package-private fields such as handler, actionPopup, actionClickListener and
 * the popup offsets are read and written by the separate listener classes, and openUserCenter is
 * what each name link calls.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.UserCenterActivity;
import net.lorbetro.h5box.model.Reply;
import net.lorbetro.h5box.util.DateUtil;
import net.lorbetro.h5box.util.EmojiManager;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.DeleteMessagePopup;

/**
 * 留言列表Adapter
 */
public class MessageListAdapter extends BaseDataAdapter<Reply> {

	/**
	 * View types must lie between 0 and getViewTypeCount() - 1, which is why these two values pair
	 * with the count of 2.
	 */
	public static final int TYPE_MESSAGE = 0,
							TYPE_EMPTY = 1;
	
	/**
	 * All rows share these listeners; each one finds its Reply or holder from the clicked view's
	 * tag. actionClickListener is package-visible so MessageLongClickListener can hand it to the
	 * delete popup.
	 */
	private View.OnLongClickListener longClickListener = new MessageLongClickListener(this);
	private View.OnClickListener clickListener = new ReplyClickListener(this);
	View.OnClickListener actionClickListener = new DeleteMsgClickListener(this);
	
	/**
	 * Pixel offsets from 36 and 50 dp that MessageLongClickListener subtracts when placing the
	 * delete popup, centering it horizontally and lifting it above the pressed view.
	 */
	int popupOffsetX = fontHelper.dpToPx(36.0F);
	int popupOffsetY = fontHelper.dpToPx(50.0F);
	
	/**
	 * Receives the async responses posted by loadMoreReplies and deleteMessage.
	 */
	Handler handler;
	/**
	 * Created lazily by MessageLongClickListener and then reused for every later long press.
	 */
	DeleteMessagePopup actionPopup;


    public MessageListAdapter(Context context, List<Reply> data,
			Handler handler) {
		super(data, context);
		this.handler = handler;
	}
    
    /**
     * Requests more replies to a top-level message. The request uses the message's getMsgId()
     * and its last child's getMsgId(), and the result goes to the handler under MSG_LOAD_MORE. It
     * does nothing if either reply is null.
     */
    void loadMoreReplies(Reply topReply) {
    	Logger.debug("result", "getMoreReplyFromWeb");
    	if (topReply != null) {
    		Reply latestReply = topReply.getLastChild();
    		if (latestReply != null) {
    			// Offline, nothing is requested and a no-connection message is shown instead.
    			if (HttpUtil.isNetworkConnected(context)) {
        			String url = HttpUtil.baseUrl + HttpUtil.apiPath + "user_messages_j.ss?pagesize=" + HttpUtil.replyPageSize;
        			url += "&action=replys&tomsgid=" + topReply.getMsgId() + "&msgid=" + latestReply.getMsgId();
        			HttpUtil.getAsync(url, handler, UserCenterActivity.MSG_LOAD_MORE, 0);
                } else {
                	showMessageById(R.string.http_no_connect);
                }
    		}
    	}
    }
	
    @Override
	public int getCount() {
		// An empty or null list still reports one row, which getItemViewType turns into the empty
		// hint.
		if (data != null && data.size() != 0) {
			return data.size();
		}
		return 1;
	}

	/**
     * 删除一条留言
     */
	public void deleteMessage(int msgId, int toMsgId) {
		if (HttpUtil.isNetworkConnected(context)) {
            String url;
			try {
				// The session token is URL-encoded. If encoding fails, no request is sent. The
				// toMsgId is handed to getAsync along with MSG_UPDATE_MESSAGE.
				url = HttpUtil.baseUrl + HttpUtil.apiPath + "user_message_j.ss?uv=" + URLEncoder.encode(UserSession.sessionToken, "utf-8") + "&action=del";
	            url += "&msgid=" + msgId;
	            HttpUtil.getAsync(url, this.handler, UserCenterActivity.MSG_UPDATE_MESSAGE, toMsgId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        } else {
        	showMessageById(R.string.http_no_connect);
        }
	}

	/**
     * 删除留言后的数据更新
     */
	public void applyMessageUpdate(int msgid, int tomsgid) {
		// If tomsgid > 0, msgid is removed from the children of the top message whose
		// getMsgId() equals tomsgid. Otherwise the top message matching msgid itself is
		// removed. Only the first match is affected, and the list refreshes even when nothing
		// matched.
		if (data != null) {
			if (tomsgid > 0) {
				for (int i = 0; i < data.size(); i++) {
					Reply topReply = data.get(i);
					if (topReply.getMsgId() == tomsgid) {
						topReply.removeChildById(msgid);
						break;
					}
				}
			} else {
				for (int i = 0; i < data.size(); i++) {
					Reply topReply = data.get(i);
					if (topReply.getMsgId() == msgid) {
						// Breaking right after the removal keeps the index-based loop from running
						// on over a list that has just shrunk.
						data.remove(topReply);
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
     * 更新列表数据，添加一条留言或接口的一条回复
     */
	public void addReply(Reply reply) {
		if (reply != null) {
			// A reply with getToMsgId() > 0 is attached to the top message whose
			// getMsgId() equals it. If none matches, it is dropped. Anything else becomes a
			// new top message at index 0.
			if (reply.getToMsgId() > 0) { // 回复项
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						Reply topReply = data.get(i);
						if (topReply.getMsgId() == reply.getToMsgId()) {
							topReply.addChild(reply);
							break;
						}
					}
					// The list is refreshed even when no parent matched and the reply was dropped.
					notifyDataSetChanged();
				}
			} else {
				insertItem(reply, 0);
			}
		}
	}
	
	public void setReplies(List<Reply> replies) {
		if (replies != null && replies.size() > 0) {
			// The parent is found from the first reply's getToMsgId(), and the whole batch
			// is appended to that one message.
			Reply firstReply = replies.get(0);
			if (firstReply != null) {
				for (int i = 0; i < data.size(); i++) {
					Reply topReply = data.get(i);
					if (topReply != null && topReply.getMsgId() == firstReply.getToMsgId()) {
						topReply.addChildren(replies);
						break;
					}
				}
			}
		}
		// Runs even for a null or empty batch, so every call ends with a refresh.
		notifyDataSetChanged();
	}
	
	/**
	 * 显示回复列表
	 */
	private void bindReplies(MessageViewHolder holder, Reply reply) {

		// 显示回复列表
		int replyCount = reply.countChildren();
		
		LinearLayout replyLayout = holder.replyLayout;
		if (replyCount > 0) {
			replyLayout.setVisibility(View.VISIBLE);
			
			// 留言有回复
			int itemCount = replyLayout.getChildCount();
			// Child 0 of replyLayout is not a reply row; rows sit at indexes 1 and up, so
			// replyCount replies need replyCount + 1 children. With one child and 3 replies, rows
			// 1 to 3 are inflated, giving 4 children.
			if (replyCount > itemCount - 1) {
				for (int i = itemCount; i <= replyCount; i++) {
					FrameLayout layout = (FrameLayout) inflater.inflate(
							R.layout.listview_item_message_reply, null);
					TextView replyView = (TextView) layout.findViewById(R.id.textview_reply);
					
					fontHelper.scaleText(replyView);
					
					// Each row's tag is set to its Reply in the fill loop below, and the shared
					// click listener reads it.
					layout.setOnClickListener(clickListener);
					
					// 让链接可点击
					replyView.setMovementMethod(LinkMovementMethod.getInstance());
					
					// Rows are only ever added here, never removed, so a recycled layout may hold
					// more rows than this message needs; the fill loop hides the extras.
					replyLayout.addView(layout);
				}
			}
			
			// 需要加载更多回复
			if (replyCount < reply.getReplyCount()) {
				// With getReplyCount() at 10 and countChildren() at 3, the label offers to load
				// the remaining 7.
				holder.moreReplyView.setText("加载剩余" + (reply.getReplyCount() - replyCount) + "条回复");
				holder.moreReplyView.setTag(reply);
				holder.moreReplyView.setVisibility(View.VISIBLE);
			} else {
				holder.moreReplyView.setVisibility(View.GONE);
			}
			
			// 回复倒序填入
			itemCount = replyLayout.getChildCount();
			// Children fill rows from the last one backward: with 3 children and 5 layout
			// children, rows 1 to 3 get children 2, 1, 0 and row 4 asks for child -1; any row
			// whose child comes back null is hidden.
			int replyDepth = replyCount - 1;
			for (int i = 1; i < itemCount; i++) {
				FrameLayout layout = (FrameLayout) replyLayout.getChildAt(i);
				TextView replyView = (TextView) layout.findViewById(R.id.textview_reply);
				Reply aReply = reply.getChild(replyDepth--);
				if (aReply == null) {
					layout.setVisibility(View.GONE);
					continue;
				}
				layout.setVisibility(View.VISIBLE);
				layout.setTag(aReply); // 保存回复对象
				
				// Spans and emoji are built once and cached on the child Reply, so rebinding a
				// recycled row reuses them.
				if (aReply.getSpannedContent() == null) {
					SpannableString replyText;
					// A reply addressed to the top message's author shows only its sender as a
					// link; otherwise both the sender and the recipient names become links.
					if (reply.getFromId() == aReply.getToId()) {
						replyText = new SpannableString(aReply.getFromName() + ": " + aReply.getMessage());
						replyText.setSpan(
								new UserLinkSpan(aReply.getFromId(), this),
								0, 
								aReply.getFromName().length(), 
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						replyText = new SpannableString(aReply.getFromName() + "回复" + aReply.getToName() + ": " + aReply.getMessage());
						int iAdd = 0;
						int iNext = aReply.getFromName().length();
						replyText.setSpan(
								new UserLinkSpan(aReply.getFromId(), this), 
								0, 
								iNext, 
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Offsets step past the sender name and the 回复 separator: a 3-char sender
						// and a 4-char recipient give a recipient span from 5 to 9.
						iAdd += iNext;
						iNext = "回复".length();
						iAdd += iNext;
						iNext = aReply.getToName().length();
						replyText.setSpan(
								new UserLinkSpan(aReply.getToId(), this), 
								iAdd, 
								iAdd + iNext, 
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					aReply.setSpannedContent(EmojiManager.getInstance().applyExpressions(context, replyText));
				}
				
				replyView.setText(aReply.getSpannedContent());
				
			}
		} else { // 无回复
			replyLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the empty type, and only when there is no data, in which case
		// getCount returns 1.
		return position == 0 ? ((data == null || data.size() == 0) ? TYPE_EMPTY : TYPE_MESSAGE) : TYPE_MESSAGE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageViewHolder messageHolder;
		EmptyViewHolder emptyHolder;
		
		// ListView hands back a convertView of the same view type, so the tag cast always matches
		// the holder kind.
		switch (getItemViewType(position)) {
		
		// 留言项
		case TYPE_MESSAGE:
			
			// View lookups, text scaling and listener wiring happen once per inflated row; later
			// binds reuse the holder.
			if (convertView == null) {
				messageHolder = new MessageViewHolder();
				convertView = inflater.inflate(R.layout.listview_item_message, null);
				messageHolder.nameView = (TextView) convertView.findViewById(R.id.textview_name);
				messageHolder.timeView = (TextView) convertView.findViewById(R.id.textview_time);
				messageHolder.contentView = (TextView)convertView.findViewById(R.id.textview_message);
				messageHolder.replyIconView = (TextView)convertView.findViewById(R.id.imageview_reply);
				messageHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_reply);
				messageHolder.moreReplyView = (TextView) convertView.findViewById(R.id.textview_more_reply);
				messageHolder.headImage = (AsyncImageView) convertView.findViewById(R.id.async_imageview_head);
				
				fontHelper.scaleText(messageHolder.nameView);
				fontHelper.scaleText(messageHolder.timeView);
				fontHelper.scaleText(messageHolder.contentView);
				fontHelper.scaleText(messageHolder.moreReplyView);
				fontHelper.scaleText(messageHolder.replyIconView);
				
				// The row itself carries the holder as its tag, which MessageLongClickListener
				// reads to find the message to delete.
				convertView.setOnLongClickListener(longClickListener);
				messageHolder.headImage.setOnClickListener(clickListener);
				messageHolder.replyIconView.setOnClickListener(clickListener);
				messageHolder.moreReplyView.setOnClickListener(clickListener);
				
				convertView.setTag(messageHolder);
			} else {
				messageHolder = (MessageViewHolder) convertView.getTag();
			}

			Reply message = getItem(position);
			// Stored on the holder so the long-click handler reaches the Reply currently bound to
			// a recycled row.
			messageHolder.message = message;
			// 设置头像
			messageHolder.headImage.setUrl(message.getHeadImg());
			// 设置用户名和性别图标
			messageHolder.nameView.setText(message.getNickname());
			// Gender 1 shows the male icon; any other value shows the female icon.
			if (message.getGender() == 1) {
				messageHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.man_icon, 0);
			} else {
				messageHolder.nameView
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.woman_icon, 0);
			}
			
			// 设置日期
			messageHolder.timeView.setText(DateUtil.formatRelativeTime(message.getAddTime(), null));
			
			///// 评论内容处理
			SpannableString spanned = EmojiManager.getInstance().parseExpressions(context, message.getMessage());
			messageHolder.contentView.setText(spanned);
			messageHolder.contentView.setTag(message); // 长按弹出删除留言菜单
			messageHolder.headImage.setTag(message);
			messageHolder.replyIconView.setTag(message);
			messageHolder.moreReplyView.setTag(message);
			
			// 回复列表
			bindReplies(messageHolder, message);
			
			break;
			
		// 空提示项
		case TYPE_EMPTY:
			if (convertView == null) {
				emptyHolder = new EmptyViewHolder();
				convertView = inflater.inflate(R.layout.listview_item_message_empty, null);
				emptyHolder.messageText = (TextView) convertView.findViewById(R.id.no_msg_textview);
				
				fontHelper.scaleText(emptyHolder.messageText);
				
				convertView.setTag(emptyHolder);
			} else {
				emptyHolder = (EmptyViewHolder) convertView.getTag();
			}
			emptyHolder.messageText.setText("暂无留言");
			break;
			
		}
		
		return convertView;
	}

	
	/**
	 * 到用户中心
	 */
	void openUserCenter(int userid) {
		Intent intent = new Intent(context, UserCenterActivity.class);
		// The user id travels as the "userid" int extra.
		intent.putExtra("userid", userid);
		context.startActivity(intent);
	}
	
	static class MessageViewHolder {
		AsyncImageView headImage;
		TextView nameView, // 用户名
                 timeView,
                 contentView,
                 moreReplyView,
                 replyIconView;
        LinearLayout replyLayout;
        /**
         * The Reply bound to this row, read by MessageLongClickListener.
         */
        Reply message;
        
        private MessageViewHolder() {
        	this.headImage = null;
        	this.nameView = null;
        	this.timeView = null;
        	this.contentView = null;
        	this.moreReplyView = null;
        	this.replyIconView = null;
        	this.replyLayout = null;
    		this.message = null;
        }
    }
	
	private static class EmptyViewHolder {

        TextView messageText = null;
        
        private EmptyViewHolder() {
        	this.messageText = null;
        }
    }
	
	/**
	 * 用户中心链接
	 */
	private static class UserLinkSpan extends ClickableSpan {
		
		private int userId; // 用户ID
		private MessageListAdapter adapter;
		private static int LINK_COLOR = Color.parseColor("#ffb004");
		
		/**
		 * 构造函数，保存用户中心访问参数
		 * 
		 * @param id 欲访问的用户ID
		 * @param adapter 打开用户中心的Adapter
		 */
		public UserLinkSpan(int id, MessageListAdapter adapter) {
			this.userId = id;
			this.adapter = adapter;
		}

		/**
		 * 单击事件处理函数
		 */
		@Override
		public void onClick(View widget) {
			adapter.openUserCenter(userId);
		}
		
		@Override
	    public void updateDrawState(TextPaint paint) {
	        super.updateDrawState(paint);
	        paint.setColor(LINK_COLOR);
	        paint.setUnderlineText(false);
	    }
		
		@Override
		public CharacterStyle getUnderlying() {
			return super.getUnderlying();
		}
		
	}

}

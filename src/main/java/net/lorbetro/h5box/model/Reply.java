/*
 * A node of a two-level message tree. A top message keeps its loaded replies in a list created on
 * first use. The child helpers give access and updates to that list that never fail on a bad
 * index. countChildren counts only loaded replies, while replyCount holds the reported total, so
 * the two can differ until more are fetched.
 */
package net.lorbetro.h5box.model;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A message on a user's board, or a reply to one (ResponseParser.buildMessage / buildReply). msgId is
 * the message's own id and toMsgId the top message a reply belongs to (0 for a top message);
 * replyCount is the number of replies the server holds, replies the ones loaded so far, oldest
 * first.
 */
public class Reply {
	private String nickname;
	private String fromName;
	private int gender;
	private int fromId;
	private int toId;
	private int msgId;
	private int toMsgId;
	/**
	 * Not updated by the child helpers; callers adjust it themselves.
	 */
	private int replyCount;
	private String headImg;
	private Date addTime;
	private String message;
	/**
	 * Null until the first add or setReplies; every helper treats null as no replies.
	 */
	private List<Reply> replies;
	private String toName;
	/** The reply line as shown, built once by the list adapter. */
	private SpannableString spannedContent;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getToId() {
		return toId;
	}

	public void setToId(int toId) {
		this.toId = toId;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getToMsgId() {
		return toMsgId;
	}

	public void setToMsgId(int toMsgId) {
		this.toMsgId = toMsgId;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The given list itself is stored, and addChild appends to it, so an unmodifiable list here
	 * would make addChild throw.
	 */
	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public SpannableString getSpannedContent() {
		return spannedContent;
	}

	public void setSpannedContent(SpannableString spannedContent) {
		this.spannedContent = spannedContent;
	}

	public int countChildren() {
		// Counts loaded replies only, not replyCount.
		return replies == null ? 0 : replies.size();
	}

	/** Null for an index outside the loaded replies. */
	public Reply getChild(int index) {
		// With 3 replies loaded, getChild(3) and getChild(-1) both return null.
		if (replies == null || index < 0 || index >= replies.size()) {
			return null;
		}
		return replies.get(index);
	}

	/** The newest loaded reply, or null. */
	public Reply getLastChild() {
		// With no replies, countChildren is 0, the index is -1, and the result is null.
		return getChild(countChildren() - 1);
	}

	public void addChild(Reply reply) {
		if (replies == null) {
			replies = new ArrayList<Reply>();
		}
		// Appending at the end keeps the oldest-first order.
		replies.add(reply);
	}

	public void addChildren(List<Reply> list) {
		if (replies == null) {
			replies = new ArrayList<Reply>();
		}
		// list must not be null; addAll(null) throws NullPointerException.
		replies.addAll(list);
	}

	/**
	 * Only the first reply with a matching msgId is removed; nothing happens when none matches.
	 */
	public void removeChildById(int msgId) {
		if (replies != null) {
			for (int i = 0; i < replies.size(); i++) {
				Reply r = replies.get(i);
				// Null entries are skipped instead of throwing.
				if (r != null && r.getMsgId() == msgId) {
					replies.remove(i);
					// Stopping here also avoids stepping over the entry that slid into index i.
					break;
				}
			}
		}
	}
}

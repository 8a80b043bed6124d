/*
 * Shows one user's home page: a header with avatar, gender icon, nickname and a horizontal list of
 * their games, above a message list with pull-up paging and an input panel for messages or
 * replies. onCreate reads the user id, builds the views, then requests user_home_j.ss. Each
 * request made here returns as a Message on the activity handler, and onMessage routes it by its
 * what code to showUserHome, showMessageList, appendMessages or the message adapter. A posted
 * message is cached in pendingMessages under a per-send key that comes back with the response, so
 * the sent text can be added to the list with its server id.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.GameListAdapter;
import net.lorbetro.h5box.adapter.MessageListAdapter;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.model.Reply;
import net.lorbetro.h5box.model.UserProfile;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.KeyboardUtil;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.FaceRelativeLayout;
import net.lorbetro.h5box.view.HorizontalListView;
import net.lorbetro.h5box.view.ResizeLayout;
import net.lorbetro.h5box.view.refresh.PullMode.Mode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Owner of the page, or 0 when the starting intent has no "userid" extra. It is also the
	 * target id of the fallback Reply built for a post response.
	 */
	int userId;
	UserProfile userInfo; // 用户个人信息
	/**
	 * Read only when a post response has no cached Reply for its key, as that fallback's text.
	 */
	String messageText;
	private TextView emptyText;
	/**
	 * Top drawable of the empty view. While it is an AnimationDrawable the empty view is in its
	 * loading state; showLoadFailed swaps it out.
	 */
	private Drawable loadingDrawable;
	private static final int MSG_HOME_LOAD = 100;
	private static final int MSG_MESSAGES_LOAD = 101;
	private static final int MSG_POST_MESSAGE = 102;
	/**
	 * Codes 103 to 105 are public, so code holding the handler can use them; 100 to 102 are used
	 * only here.
	 */
	public final static int MSG_UPDATE_MESSAGE = 103;
	public final static int MSG_REPLY_TARGET = 104;
	public final static int MSG_LOAD_MORE = 105;
	int avatarMargin;
	int listOffset;
	int inputMode = 1; // 输入框模式：1-发布留言， 2-回复
	boolean keyboardShown = false;
	/**
	 * Replies that have been sent but not yet confirmed, keyed by sendCount. An entry is removed
	 * once a successful HTTP response is parsed, whether or not the server answered ok.
	 */
	private SparseArray<Reply> pendingMessages = new SparseArray<Reply>();
	private int sendCount; // 发送次数，作为缓存留言的键
	/**
	 * updateInputHint swaps these onto contentEdit: 500 characters for a new message, 200 for a
	 * reply.
	 */
	private InputFilter[] contentFilters = {
			new InputFilter.LengthFilter(500) }; // 发布留言框的输入检测
	private InputFilter[] replyFilters = { new InputFilter.LengthFilter(200) }; // 回复框的输入检测

	// 监听器
	private UserCenterClickListener clickListener = new UserCenterClickListener(
			this);

	private ImageView sexImage;
	private AsyncImageView headImage; // 头像
	private TextView usernameText; // 用户名
	private TextView sendText;// 发送显示
	TextView backText; // 返回显示
	private LinearLayout myGameLayout; // 我的游戏布局
	private LinearLayout headBgLayout; // 头像布局
	EditText contentEdit;
	private ResizeLayout rootLayout;
	private ListView messageList;
	FaceRelativeLayout faceLayout;
	View backSecondView; // 返回显示
	private PullToRefreshListView refreshList; // 消息上下拉刷新
	private HorizontalListView myGameList; // 我的游戏列表
	public static final int REQUEST_GAME_DETAIL = 201;
	MessageListAdapter messageAdapter;
	private GameListAdapter gameAdapter; // 我的游戏游戏列表适配器
	/**
	 * While true, load results end the pull-to-refresh animation, and showMessageList appends the
	 * page instead of replacing the list.
	 */
	boolean isRefreshing; // 是否正在刷新

	// 回复相关信息
	int replyUserId;
	/**
	 * Together with replyUserId above, these describe the reply target, and all three are
	 * overwritten by MSG_REPLY_TARGET. replyName also becomes the toName of every cached Reply.
	 */
	int replyMsgId;
	String replyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because onCreate attaches the resize listener to it at the end.
		rootLayout = (ResizeLayout) getLayoutInflater().inflate(
				R.layout.activity_user_center, null);
		setContentView(rootLayout);

		// 获取前一个Activity传过来的数据
		Intent i = getIntent();
		if (i != null) {
			userId = i.getIntExtra("userid", 0);
			// Until a reply target is picked, replies address the page owner.
			replyUserId = userId;
		}
		// The handler must exist before loadUserHome runs, because its request posts the result to
		// this handler.
		handler = new BaseActivityHandler(this);
		initViews();
		// 设置软键盘模式：默认隐藏，弹出时调整布局大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		avatarMargin = helper.dpToPx(5);
		listOffset = helper.dpToPx(150);
		// Runs after initViews because its offline path touches refreshList and emptyText.
		loadUserHome(userId);
		rootLayout.setOnResizeListener(new UserCenterResizeListener(this));
	}

	// 加载顶部信息栏
	private void initViews() {
		TextView backView = (TextView) findViewById(R.id.textview_back);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		backText = (TextView) findViewById(R.id.textview_back_1);
		backSecondView = findViewById(R.id.textview_back_2);
		refreshList = (PullToRefreshListView) findViewById(R.id.listview_chat_list);
		// Inner ListView of the pull-to-refresh wrapper; the header, adapter and touch listener
		// all go on this view.
		messageList = refreshList.getRefreshableView();
		faceLayout = (FaceRelativeLayout) findViewById(R.id.chat_layout);
		sendText = (TextView) findViewById(R.id.send_texts);
		contentEdit = (EditText) findViewById(R.id.send_content_edits);
		// Hidden until showUserHome gets a successful response, so nothing can be posted before
		// the page loads.
		faceLayout.setVisibility(View.GONE);
		helper.scaleText(sendText);
		helper.scaleText(backView);
		helper.scaleText(titleView);
		helper.scaleText(backText);
		contentEdit.setHint("发一条留言");
		titleView.setText("个人主页");
		forwardView.setVisibility(View.GONE);

		// 初始化列表空白布局
		View emptyView = getLayoutInflater().inflate(
				R.layout.listview_game_emptyview, null);
		emptyText = (TextView) emptyView.findViewById(R.id.textview_empty);
		emptyText.setText("努力加载中...");
		loadingDrawable = emptyText.getCompoundDrawables()[1];
		if (loadingDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) loadingDrawable).start();
		}
		helper.scaleText(emptyText);
		refreshList.setEmptyView(emptyView);
		// Needs messageList from above, and runs before any adapter is set on it.
		initHeader();
		// Paging stays off until a loaded page is full; see showMessageList and showUserHome.
		refreshList.setMode(Mode.DISABLED);

		// 设置监听器
		backView.setOnClickListener(clickListener);
		backText.setOnClickListener(clickListener);
		sendText.setOnClickListener(clickListener);
		backSecondView.setOnClickListener(clickListener);
		faceLayout.setContentClickListener(clickListener);
		refreshList.setOnRefreshListener(new UserCenterRefreshListener(this));// 设置上下刷新监听器
		refreshList.setOnScrollListener(new UserCenterScrollListener(this));// 设置滚动监听器
		messageList.setOnTouchListener(new UserCenterTouchListener(this));// 设置触摸监听器
	}

	// 加载头布局
	private void initHeader() {
		View headView = getLayoutInflater().inflate(
				R.layout.activity_user_center_top, null);
		TextView gameMyView = (TextView) headView
				.findViewById(R.id.textview_game_my);
		TextView messageView = (TextView) headView
				.findViewById(R.id.textview_message);
		sexImage = (ImageView) headView.findViewById(R.id.sex_img);
		headImage = (AsyncImageView) headView
				.findViewById(R.id.imageview_head_icon);
		usernameText = (TextView) headView.findViewById(R.id.username_text);
		myGameLayout = (LinearLayout) headView
				.findViewById(R.id.mygame_linearlayout);
		headBgLayout = (LinearLayout) headView
				.findViewById(R.id.person_headbg_linear);
		myGameList = (HorizontalListView) headView
				.findViewById(R.id.horizontal_listview_mygame);
		helper.scaleText(gameMyView);
		helper.scaleText(messageView);
		helper.scaleText(usernameText);
		myGameList.setOnItemClickListener(this);
		messageList.addHeaderView(headView);
	}

	// 加载错误状态处理
	private void showErrorState() {
		// Swaps the top back control for a second back view. Both share clickListener, so the page
		// can still be closed.
		backText.setVisibility(View.GONE);
		backSecondView.setVisibility(View.VISIBLE);
	}

	// 加载用户留言信息
	public void loadMessages(int userId, int msgId) {
		// Results come back as MSG_MESSAGES_LOAD. For example, pageSize 10, userId 7 and msgId 42
		// give a query ending ?pagesize=10&userid=7&msgid=42.
		if (HttpUtil.isNetworkConnected(this)) {
			String url = HttpUtil.baseUrl + HttpUtil.apiPath
					+ "user_messages_j.ss?pagesize=" + HttpUtil.pageSize;
			url += "&userid=" + userId + "&msgid=" + msgId;
			HttpUtil.getAsync(url, handler, MSG_MESSAGES_LOAD, 0);
		} else {
			// When offline, an active pull is closed as failed and the flag cleared; otherwise the
			// empty view switches to its failed state. The toast shows in both cases.
			if (isRefreshing) {
				refreshList.completeRefresh(false);
				isRefreshing = false;
			} else {
				showLoadFailed();
			}
			showToastRes(R.string.http_no_connect);
		}
	}

	// 加载个人留言主页信息
	public void loadUserHome(int userId) {
		// Results come back as MSG_HOME_LOAD. Offline handling matches loadMessages, except that a
		// non-refresh load also switches to the error back control.
		if (HttpUtil.isNetworkConnected(this)) {
			String url = HttpUtil.baseUrl + HttpUtil.apiPath
					+ "user_home_j.ss?platform=1";
			// Page size is HttpUtil.pageSize. showUserHome compares against the same value to
			// decide whether more pages exist.
			url += "&pagesize=" + HttpUtil.pageSize;
			url += "&userid=" + userId;
			HttpUtil.getAsync(url, handler, MSG_HOME_LOAD, 0);
		} else { // 网络不可用
			if (isRefreshing) {
				refreshList.completeRefresh(false);
				isRefreshing = false;
			} else {
				showLoadFailed();
				showErrorState();
			}
			showToastRes(R.string.http_no_connect);
		}
	}

	// 发送留言
	final void sendMessage(String content, int messageType, int toId, int msgId) {
		// When the user is not logged in, the call does nothing, and the input is left as it was.
		if (UserSession.isLoggedIn()) {
			if (HttpUtil.isNetworkConnected(this)) {
				// The send count serves as the cache key and travels back in the reply's arg2, so
				// each send keeps its own Reply.
				int key = ++sendCount;

				// cache new message
				Reply m = new Reply();
				m.setToId(toId);
				m.setToName(replyName);
				m.setFromId(UserSession.currentUser.getId());
				m.setFromName(UserSession.currentUser.getNickname());
				m.setMessage(content);
				m.setGender(UserSession.currentUser.getGender());
				m.setNickname(UserSession.currentUser.getNickname());
				m.setToMsgId(msgId);
				m.setHeadImg(UserSession.currentUser.getHeadImg());
				m.setAddTime(new Date());
				pendingMessages.put(key, m);

				// 提交数据
				String url = HttpUtil.baseUrl + HttpUtil.apiPath
						+ "user_message_j.ss";
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("uv", UserSession.sessionToken));
				// Type 1 sends action add, and type 2 sends action reply plus the parent msgid;
				// any other type sends neither field.
				if (messageType == 1) { // 发布新留言
					data.add(new BasicNameValuePair("action", "add"));
				} else if (messageType == 2) { // 发布回复
					data.add(new BasicNameValuePair("action", "reply"));
					data.add(new BasicNameValuePair("msgid", msgId + ""));
				}
				data.add(new BasicNameValuePair("content", content));
				data.add(new BasicNameValuePair("toid", toId + ""));
				HttpUtil.postAsync(url, data, handler, MSG_POST_MESSAGE, key);
			} else { // 网络不可用
				showToastRes(R.string.http_no_connect);
				// Returning here keeps the typed text, keyboard and face panel, so the user can
				// send again.
				return;
			}
			// The input is cleared as soon as the request is queued, before any answer from the
			// server.
			contentEdit.setText("");
			KeyboardUtil.hideKeyboard(contentEdit, this);
			faceLayout.hideFacePanel();
		}
	}

	// 加载失败的状态处理
	private void showLoadFailed() {
		// Acts only while the loading animation is in place. onMessage calls this on every load
		// result, success included, so the animation stops whenever any response arrives.
		if (loadingDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) loadingDrawable).stop();
			loadingDrawable = getResources().getDrawable(
					R.drawable.img_game_emptyview);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
					loadingDrawable, null, null);
			emptyText.setText("加载失败");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.horizontal_listview_mygame: // 我的游戏
			// Nothing happens if showUserHome has not yet created the games adapter.
			if (gameAdapter != null) {
				GameInfo g = gameAdapter.getItem(position);
				Intent i;
				// The detail screen class is chosen from the game's runtime.
				i = new Intent(UserCenterActivity.this,
						GameConfig.getActivityClass(g.getRuntime()));
				i.putExtra("gameinfo", g);
				startActivity(i);
			}
			break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case MSG_HOME_LOAD:
			// A pull in progress is closed with this response's success flag before the result is
			// handled.
			if (isRefreshing) {
				refreshList.completeRefresh(msg.arg1 == HttpUtil.resultSuccess);
			}
			showLoadFailed();
			if (msg.arg1 == HttpUtil.resultSuccess) {
				showUserHome((String) msg.obj, true);
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showErrorState();
				showToastRes(R.string.http_timeout);
			} else {
				showErrorState();
				showToastRes(R.string.http_error);
			}
			break;

		case MSG_MESSAGES_LOAD: // 加载数据留言返回
			if (isRefreshing) {
				refreshList.completeRefresh(msg.arg1 == HttpUtil.resultSuccess);
			}
			showLoadFailed();
			if (msg.arg1 == HttpUtil.resultSuccess) {
				showMessageList((String) msg.obj, true);
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
			// Cleared only after showMessageList has used the flag to choose between appending and
			// replacing.
			isRefreshing = false;
			break;

		case MSG_POST_MESSAGE: // 发送留言的返回
			if (msg.arg1 == HttpUtil.resultSuccess) {
				try {
					// The body is JSON whose "msg" is "ok" on acceptance, with the new id in
					// "msgid"; any other msg text is shown as a toast.
					JSONObject json = new JSONObject(msg.obj.toString());
					String resultMsg = json.optString("msg");
					if ("ok".equals(resultMsg)) {
						int mid = json.optInt("msgid");
						// arg2 echoes the key given to postAsync in sendMessage, so each response
						// finds its own cached Reply. Without one, a Reply is rebuilt from
						// messageText and the current user and addressed to the page owner.
						Reply m = pendingMessages.get(msg.arg2);
						if (m == null) {
							m = new Reply();
							m.setMessage(messageText);
							m.setAddTime(new Date());
							m.setFromId(UserSession.currentUser.getId());
							m.setToId(userId);
							m.setGender(UserSession.currentUser.getGender());
							m.setHeadImg(UserSession.currentUser.getHeadImg());
							m.setNickname(UserSession.currentUser.getNickname());
						}
						m.setMsgId(mid);
						messageAdapter.addReply(m);
					} else {
						showToast(resultMsg);
					}
					// Runs for ok and rejected answers alike. A JSONException skips it, as does a
					// timeout or error result.
					pendingMessages.remove(msg.arg2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
			break;

		case MSG_UPDATE_MESSAGE: // 留言更新的返回
			if (msg.arg1 == HttpUtil.resultSuccess) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					String resultMsg = json.optString("msg");
					if ("ok".equals(resultMsg)) {
						int mid = json.optInt("msgid");
						// The server's msgid and the arg2 value the request was posted with are
						// both passed to the adapter.
						messageAdapter.applyMessageUpdate(mid, msg.arg2);
					} else {
						showToast(resultMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
			break;

		case MSG_REPLY_TARGET: // 回复某条留言
			// arg1 carries the target user id, arg2 the message id and obj the target's name; the
			// input then switches to reply mode.
			inputMode = 2;
			replyUserId = msg.arg1;
			replyMsgId = msg.arg2;
			replyName = (String) msg.obj;
			updateInputHint(); // 更新输入框状态
			break;

		case MSG_LOAD_MORE: // 载入回复信息
			if (msg.arg1 == HttpUtil.resultSuccess) {
				// A page of messages with their replies goes to the existing adapter, and nothing
				// happens if there is none yet.
				appendMessages((String) msg.obj);
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
			break;
		}
	}

	// 显示留言列表
	private void showMessageList(String json, boolean replace) {
		if (json != null) {
			List<Reply> list = new ArrayList<Reply>();
			ResponseParser parser = new ResponseParser();
			boolean success = parser.parseMessages(list, json);
			if (success) {
				if (messageAdapter == null) { // 适配器还没初始化
					messageAdapter = new MessageListAdapter(this, list, handler);
					messageList.setAdapter(messageAdapter);
				} else { // 已经初始化
					// isRefreshing marks a pull from the end, so the new page is added after the
					// current rows.
					if (isRefreshing) { // 上拉加载更多
						messageAdapter.appendItems(list);
					} else { // 替换数据
						messageAdapter.setData(list);
					}
				}
			}
			// Runs even when parsing fails, and the empty list then turns paging off. With
			// pageSize 10, a page of 10 keeps pull-up enabled and a page of 7 ends it.
			if (list.size() < HttpUtil.pageSize) { // 加载完最后一页数据
				refreshList.setMode(Mode.DISABLED);
			} else {
				refreshList.setMode(Mode.PULL_FROM_END);
			}
		}
	}

	// 异步加载完成，载入回复信息
	private void appendMessages(String json) {
		if (json != null) {
			ArrayList<Reply> list = new ArrayList<Reply>();
			ResponseParser parser = new ResponseParser();
			// Unlike showMessageList, this parses replies too and hands them to setReplies; a
			// failed parse is ignored.
			boolean success = parser.parseMessagesWithReplies(list, json);
			if (success) {
				if (messageAdapter != null) {
					messageAdapter.setReplies(list);
				}
			}
		}
	}

	// 显示用户个人信息
	private void showUserHome(String json, boolean replace) {
		if (json != null) {
			ArrayList<GameInfo> games = new ArrayList<GameInfo>();
			List<Reply> messages = new ArrayList<Reply>();
			// A one-element array, so the parser can hand back the profile alongside the two lists
			// it fills.
			UserProfile[] profile = new UserProfile[1];
			ResponseParser parser = new ResponseParser();
			boolean success = parser.parseUserGames(profile, games, messages, json);
			if (success) {
				if (profile[0] != null) {
					userInfo = profile[0];
					headImage.setUrl(userInfo.getHeadImg());
					// Gender 0 selects the woman icon and background. Any other value selects the
					// man ones.
					if (userInfo.getGender() == 0) { // 性别为0 显示为女生
						sexImage.setImageResource(R.drawable.woman_icon);
						headBgLayout.setBackgroundResource(R.drawable.woman_info_bg);
					} else {
						sexImage.setImageResource(R.drawable.man_icon);
						headBgLayout.setBackgroundResource(R.drawable.man_info_bg);
					}
					usernameText.setText(userInfo.getNickname());
				}

				if (gameAdapter == null) { // 适配器还没初始化
					gameAdapter = new GameListAdapter(games, this, 1);
					myGameList.setAdapter(gameAdapter);
				} else { // 更新数据
					gameAdapter.setData(games);
				}
				if (messageAdapter == null) { // 获取留言信息 重新加入适配器
					messageAdapter = new MessageListAdapter(this, messages,
							handler);
					messageList.setAdapter(messageAdapter);
				} else { // 更新留言数据
					messageAdapter.setData(messages);
				}
				if (gameAdapter.getCount() < 1) { // 如果没有游戏数据 隐藏游戏布局
					myGameLayout.setVisibility(View.GONE);
				} else {
					myGameLayout.setVisibility(View.VISIBLE);
				}
				// The input panel is shown only after a successful home load.
				faceLayout.setVisibility(View.VISIBLE);

				// Applies the same full-page test as showMessageList to the messages bundled in
				// the home response.
				if (messages.size() < HttpUtil.pageSize) { // 最后一页数据
					refreshList.setMode(Mode.DISABLED);
				} else {
					refreshList.setMode(Mode.PULL_FROM_END);
				}
			} else {
				// A parse failure switches to the error back control without a toast.
				showErrorState();
			}
		}
	}

	// 根据输入模式更新输入框
	final void updateInputHint() {
		// Mode 1 leaves the keyboard as it is, while mode 2 opens it and focuses the field. Any
		// other value changes nothing.
		if (inputMode == 1) {
			contentEdit.setHint("发一条留言");
			contentEdit.setFilters(contentFilters);
		} else if (inputMode == 2) {
			contentEdit.setHint("回复@" + replyName + ":");
			contentEdit.setFilters(replyFilters);
			KeyboardUtil.showKeyboard(contentEdit, this);
			contentEdit.requestFocus();
		}
	}

	@Override
	public void finish() {
		// Closes the panel and keyboard first, so neither is left open as the activity closes.
		faceLayout.hideFacePanel();
		KeyboardUtil.hideKeyboard(contentEdit, this);
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void showReloginDialog() {
		super.showReloginDialog();
		// Requires messageAdapter to be set, which first happens on a successful load.
		messageAdapter.notifyDataSetChanged();
	}
}

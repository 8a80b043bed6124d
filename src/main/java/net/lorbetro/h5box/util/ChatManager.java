/*
 * Coordinates the chat room session as a process-wide singleton: it sends login, reconnect, logout
 * and speak commands through ChatClient, turns server replies passed to handleCommand into
 * messages on a ChatMessageHandler bound to the main looper, and that handler fans them out to the
 * registered ChatCallback listeners. Connecting comes before logging in: with no live channel,
 * login, reconnect and ensureLoggedIn fall back to requestServerList, which either schedules a
 * ChatClient reconnect or starts a ServerListLoader through fetchServers, and onConnectSuccess
 * calls login once a connection is reported. The loggedIn flag is set by onLoggedIn and cleared by
 * onLoggedOut and onConnectionChanged.
 */
package net.lorbetro.h5box.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.MyApplication;
import net.lorbetro.h5box.activity.BaseActivity;
import net.lorbetro.h5box.activity.BaseFragmentActivity;
import net.lorbetro.h5box.activity.ChatActivity;
import net.lorbetro.h5box.callback.ChatCallback;
import net.lorbetro.h5box.callback.ChatClient;
import net.lorbetro.h5box.command.JsonCommand;
import net.lorbetro.h5box.model.UserProfile;
import net.lorbetro.h5box.push.PushManager;

/**
 * 聊天室管理
 */
public class ChatManager
{

	/**
	 * The message codes ChatMessageHandler handles.
	 */
	static final int MSG_LOGIN = 100;
	static final int MSG_LOGOUT = 101;
	static final int MSG_CONNECT_SUCCESS = 102;
	static final int MSG_CONNECT_FAILED = 103;
	static final int MSG_MESSAGE_RECEIVED = 104;
	static final int MSG_SPEAK = 105;
	static final int MSG_CONNECTING = 106;
	private static final int MSG_RECONNECT = 107;
	private static ChatManager instance;

	// 当前用户，如果未登录，则为空
	UserProfile currentUser;
	// 用于执行登进或者退出操作的Activity
	Activity activity;

	// chat回调
	List<ChatCallback> listeners = new ArrayList<ChatCallback>();
	// 聊天是否已经开启
	public static boolean chatEnabled = true;

	// 是否已经登进
	private volatile boolean loggedIn = false;
	// 是否正在取服务器列表
	volatile boolean fetchingServers = false;
	/**
	 * Bound to the main looper, so listener callbacks posted through it run on the UI thread
	 * whatever thread called handleCommand or the connection callbacks.
	 */
	private Handler handler = new ChatMessageHandler(this, Looper.getMainLooper());

	public static ChatManager getInstance()
	{
		if (instance == null)
		{
			instance = new ChatManager();
		}
		return instance;
	}

	/**
	 * The device token is always sent, and user fields only when a session exists, so a guest
	 * joins chat without a profile. With no live channel nothing is sent and the server list is
	 * requested instead; onConnectSuccess later calls login again.
	 */
	public void login()
	{
		if (UserSession.isLoggedIn())
		{
			currentUser = UserSession.currentUser;
		}
		else
		{
			currentUser = null;
		}
		if (ChatClient.getInstance().isChannelActive())
		{
			// A server reply carrying the same command name reaches handleCommand, which sets
			// loggedIn through onLoggedIn.
			JsonCommand jc = new JsonCommand("RegCmd_Login");
			jc.put("devId", PushManager.getToken(activity));
			if (currentUser != null)
			{// 如果用户登进，那么进行聊天室登录
				jc.put("userId", currentUser.getId());
				jc.put("name", currentUser.getNickname());
				jc.put("head", currentUser.getHeadImg());
				jc.put("gender", currentUser.getGender());
			}
			sendCommand(jc);
		}
		else
		{
			// 在没有连接到服务器的情况下，取服务器列表
			requestServerList();
		}
	}

	/**
	 * Same payload as login but under RegCmd_ReConnect; handleCommand calls this again whenever
	 * the reply's msg is non-zero, so it repeats until the server answers 0 or the channel drops
	 * and requestServerList takes over.
	 */
	public void reconnect()
	{
		if (UserSession.isLoggedIn())
		{
			currentUser = UserSession.currentUser;
		}
		else
		{
			currentUser = null;
		}
		if (ChatClient.getInstance().isChannelActive())
		{
			JsonCommand jc = new JsonCommand("RegCmd_ReConnect");
			jc.put("devId", PushManager.getToken(activity));
			if (currentUser != null)
			{// 如果用户登进，那么进行聊天室登录
				jc.put("userId", currentUser.getId());
				jc.put("name", currentUser.getNickname());
				jc.put("head", currentUser.getHeadImg());
				jc.put("gender", currentUser.getGender());
			}
			sendCommand(jc);
		}
		else
		{
			// 在没有连接到服务器的情况下，取服务器列表
			requestServerList();
		}
	}
	public void logout()
	{
		// The local user is dropped even when the channel is down and nothing is sent; loggedIn
		// keeps its value until a UserCmd_LogOut reply reaches onLoggedOut.
		currentUser = null;
		if (ChatClient.getInstance().isChannelActive())
		{
			JsonCommand jc = new JsonCommand(
					"UserCmd_LogOut");
			jc.put("type", 0);
			// Goes straight to ChatClient instead of sendCommand; only speak commands get special
			// handling there.
			ChatClient.getInstance().send(jc);
		}
	}

	/**
	 * Acts on the current flag: while logged in it only sends logout, and if the server answers
	 * with UserCmd_LogOut the handler logs in again unless msg is 403; otherwise it logs in
	 * directly.
	 */
	public void restoreSession() {
		if (chatEnabled) {
			if (loggedIn) {
				logout();
			}
			else {
				login();
			}
		}
	}
	/**
	 * 设置监听者要通知的activity
	 */
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 通知activity显示重新登录对话框
	 */
	public void notifyActivity()
	{
		// Only the two base activity types can show the relogin dialog; any other activity, or
		// null, is ignored.
		if (activity instanceof BaseActivity)
		{
			BaseActivity ba = (BaseActivity) activity;
			ba.showReloginDialog();
		}
		else
		{
			if (activity instanceof BaseFragmentActivity)
			{
				BaseFragmentActivity ba = (BaseFragmentActivity) activity;
				ba.showReloginDialog();
			}
		}
	}

	/**
	 * 发送命令给服务器
	 */
	public boolean sendCommand(JsonCommand command)
	{
		boolean send = ChatClient.getInstance().send(command);
		// A speak command is echoed to listeners at once with the sender's profile added, and arg1
		// carries whether the send succeeded; ChatMessageHandler then skips the server's copy for
		// the same user id. Guests get no local echo.
		if ("ChatCmd_Speak".equals(command.getCmd()))
		{
			if (currentUser != null)
			{
				JsonCommand jc = new JsonCommand(command.getJson());
				jc.put("userId", currentUser.getId());
				jc.put("name", currentUser.getNickname());
				jc.put("head", currentUser.getHeadImg());
				jc.put("gender", currentUser.getGender());
				dispatchReceivedMessage(jc, send);
			}
		}
		return send;
	}

	/**
	 * 处理从服务器返回的命令
	 */
	public void handleCommand(JsonCommand command)
	{
		String action = command.getCmd();
		if ("RegCmd_Login".equals(action))
		{
			onLoggedIn();
		}
		else if ("UserCmd_LogOut".equals(action))
		{
			onLoggedOut(command);// 被踢
		}
		else if ("ChatCmd_Speak".equals(action))
		{
			// Server speak messages go to MSG_SPEAK rather than MSG_MESSAGE_RECEIVED so the
			// handler can drop the user's own messages already echoed by sendCommand.
			handler.obtainMessage(MSG_SPEAK, command).sendToTarget();

		}
		else if ("RegCmd_ReConnect".equals(action))
		{
			// Any non-zero msg triggers another reconnect attempt straight away.
			if (command.getInt("msg") != 0) {
				reconnect();
			}
		}
	}

	public void dispatchReceivedMessage(JsonCommand chatMessage, boolean local)
	{
		handler.obtainMessage(MSG_MESSAGE_RECEIVED, local ? 1 : 0,
				1, chatMessage).sendToTarget();
	}

	/**
	 * 连接成功回调
	 */
	public void onConnectSuccess()
	{
		// The notification is only queued on the main looper, so it is not guaranteed to reach
		// listeners before login below sends its command.
		handler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();
		login();
	}

	/**
	 * 连接变更回调
	 * 
	 * @param reconnect
	 *            是否为实时重连
	 */
	public void onConnectionChanged(boolean reconnect)

	{
		// Any connection change invalidates the chat login; arg1 is 1 for a real-time reconnect
		// and reaches listeners as onConnectFailed(true).
		loggedIn = false;
		handler.obtainMessage(MSG_CONNECT_FAILED, reconnect ? 1 : 0,
				1).sendToTarget();
	}

	public void onLoggedIn()
	{
		loggedIn = true;
		ChatActivity.joinRoom();
		handler.obtainMessage(MSG_LOGIN).sendToTarget();
	}

	public void onLoggedOut(JsonCommand chatMessage)
	{
		loggedIn = false;
		handler.obtainMessage(MSG_LOGOUT, chatMessage).sendToTarget();
	}

	public void addListener(ChatCallback callback)
	{
		if (listeners != null)
		{
			listeners.add(callback);
		}
	}

	public void removeListener(ChatCallback callback)
	{
		if (listeners != null)
		{
			listeners.remove(callback);
		}
	}

	public void clearListeners() {
		if (listeners != null)
		{
			listeners.clear();
		}
	}

	public boolean isLoggedIn()
	{
		// Needs both a live channel and a confirmed login, since the flag alone can outlast a
		// dropped channel until onConnectionChanged runs.
		return ChatClient.getInstance().isChannelActive() && loggedIn;
	}

	public void requestServerList()
	{
		if (ChatClient.getInstance().hasServers())
		{
			handler.obtainMessage(MSG_CONNECTING).sendToTarget();
			// With servers already known only a reconnect is scheduled and no HTTP request is
			// made.
			ChatClient.getInstance().scheduleReconnect(false);
		}
		else
		{
			fetchServers(false);
		}
	}

	public String getDevId()
	{
		return PushManager.getToken(activity);
	}

	public void ensureLoggedIn()
	{
		// No channel means connect first; a live channel without login sends login; when already
		// logged in nothing happens.
		if (!ChatClient.getInstance().isChannelActive())
		{// 不存在连接
			requestServerList();
		}
		else if (!loggedIn)
		{// 连接，但未登录
			login();
		}
	}

	public void onResume()
	{
		if (ChatManager.chatEnabled)
		{
			ChatClient.getInstance().resume();
			ensureLoggedIn();
		}
	}

	public void onPause()
	{
		if (ChatManager.chatEnabled)
		{
			ChatClient.getInstance().pause();
		}
	}

	public void fetchServers(boolean reconnect)
	{
		// The flag is tested and set under the lock so concurrent callers start at most one
		// ServerListLoader; the loader clears it in its finally block, and calls made meanwhile
		// are dropped, not queued.
		synchronized (this)
		{
			if (fetchingServers)
			{
				return;
			}
			fetchingServers = true;
		}
		// Listeners see onConnecting only for fetches that are not reconnects; reconnect fetches
		// stay silent.
		if (!reconnect)
		{
			handler.obtainMessage(MSG_CONNECTING).sendToTarget();
		}
		MyApplication.executor.execute(new ServerListLoader(this, reconnect));
	}

	public String getServersInfo()
	{
		return ChatClient.getInstance().getServersInfo();
	}

	public String getConnectedServerInfo()
	{
		return ChatClient.getInstance().getConnectedServerInfo();
	}

}

/*
 * Delivers ChatManager's events on the looper it is built with, turning each message code into
 * ChatCallback notifications and, for chat traffic, into entries added through
 * ChatActivity.addChatMessage. It reads the manager's listeners, currentUser and activity fields
 * directly, so that state is shared with ChatManager. Codes without a case in the switch are
 * ignored.
 */
package net.lorbetro.h5box.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.lorbetro.h5box.activity.ChatActivity;
import net.lorbetro.h5box.command.JsonCommand;
import net.lorbetro.h5box.model.Subscription;

class ChatMessageHandler extends Handler
{
	final ChatManager manager;

	ChatMessageHandler(ChatManager manager, Looper looper)
	{
		super(looper);
		this.manager = manager;
	}

	/**
	 * Runs on the main looper.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case ChatManager.MSG_LOGIN:
				if (manager.listeners != null)
				{
					// Listeners are notified in registration order.
					for (int i = 0; i < manager.listeners.size(); i++)
					{
						manager.listeners.get(i).onLoginSuccess();
					}
				}

				break;
			case ChatManager.MSG_LOGOUT:
				JsonCommand jc = (JsonCommand) msg.obj;
				// Status 403 ends the app session and prompts a relogin; any other status triggers
				// a fresh chat login, as a guest if no session remains. Listeners get onLoggedOut
				// in both cases.
				if (jc.getInt("msg") == 403)
				{
					// 账号在其它设备登进
					UserSession.logout(manager.activity, false);
					manager.notifyActivity();
				}
				else
				{
					manager.login();
				}
				if (manager.listeners != null)
				{
					for (int i = 0; i < manager.listeners.size(); i++)
					{
						manager.listeners.get(i).onLoggedOut();
					}
				}
				break;
				
			case ChatManager.MSG_CONNECT_SUCCESS:
				if (manager.listeners != null)
				{
					for (int i = 0; i < manager.listeners.size(); i++)
					{
						manager.listeners.get(i).onConnectSuccess();
					}
				}
				break;
				
			case ChatManager.MSG_CONNECT_FAILED:
				if (manager.listeners != null)
				{
					for (int i = 0; i < manager.listeners.size(); i++)
					{
						// arg1 is 1 when onConnectionChanged was called with reconnect true.
						manager.listeners.get(i).onConnectFailed(msg.arg1 == 1);
					}
				}
				break;
				
			case ChatManager.MSG_MESSAGE_RECEIVED:
				JsonCommand command = (JsonCommand) msg.obj;
				// A payload ResponseParser cannot turn into a Subscription is dropped without
				// notifying anyone.
				Subscription subscription = new ResponseParser().parseChatUser(command.toString());
				if (subscription != null)
				{
					ChatActivity.addChatMessage(subscription);
					if (manager.listeners != null)
					{
						for (int i = 0; i < manager.listeners.size(); i++)
						{
							manager.listeners.get(i).onMessageReceived(subscription, msg.arg1 == 1);
						}
					}
				}
				break;
				
			case ChatManager.MSG_SPEAK:
				command = (JsonCommand) msg.obj;
				subscription = new ResponseParser().parseChatUser(command.toString());
				if (subscription != null)
				{
					// 如果是自己发送的消息，在sendCommand中已经添加了
					if (manager.currentUser == null || subscription.getUserId() != manager.currentUser.getId())
					{
						ChatActivity.addChatMessage(subscription);
					}
					if (manager.listeners != null)
					{
						for (int i = 0; i < manager.listeners.size(); i++)
						{
							manager.listeners.get(i).onSpeak(subscription);
						}
					}
				}
				break;
				
			case ChatManager.MSG_CONNECTING:
				if (manager.listeners != null)
				{
					for (int i = 0; i < manager.listeners.size(); i++)
					{
						manager.listeners.get(i).onConnecting();
					}
				}
				break;
		}
	}

}

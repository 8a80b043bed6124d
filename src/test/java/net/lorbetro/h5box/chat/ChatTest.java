/*
 * Exercises chat through the floating head: world room messages, sending with emoji, the speaking
 * limit, games shared as messages, game rooms, recycled rows and reconnects. setUp clears
 * ChatActivity's static game and ChatManager's listeners, which outlive a test in the same
 * process, launches MainActivity and waits until ChatManager is logged in to the stub ChatServer.
 * A Peer opens a raw socket to the first chat port as user 2 and exchanges newline-delimited JSON
 * commands, so a test can both speak to the app and read what the app sends. Rows are read by
 * position counted from the end of the list.
 */
package net.lorbetro.h5box.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.ChatActivity;
import net.lorbetro.h5box.activity.GameActivity;
import net.lorbetro.h5box.activity.LoginActivity;
import net.lorbetro.h5box.activity.MainActivity;
import net.lorbetro.h5box.adapter.ChatAdapter;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.server.ChatServer;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat through the floating head against the chat server, with another user on a second connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private AppHost host;
	private ChatServer chat;
	private Peer peer;

	@Before
	public void setUp() throws Exception {
		// a new process starts with no game room and no chat screen listening
		ChatActivity.setCurrentGame(null, 1);
		ChatManager.getInstance().clearListeners();
		host = AppHost.start();
		chat = host.server().chat;
		chat.reconnectTime2 = 1;
		PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
		prefs.putBoolean("show_home_guide", false);
		prefs.putBoolean("show_game_guide", false);
		host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertTrue(host.waitUntil(() -> ChatManager.getInstance().isLoggedIn()));
		// The peer is user 2, so its messages come from someone else, whether the app is logged
		// out or logged in as player1, who is online as user 1.
		peer = new Peer(chat.ports().get(0), 2);
	}

	@After
	public void tearDown() throws Exception {
		// The socket closes before the host stops, and listeners are cleared again so none reach
		// the next test.
		peer.socket.close();
		host.stop();
		ChatManager.getInstance().clearListeners();
	}

	/** Another user's connection, speaking the chat protocol. */
	private static class Peer {
		final Socket socket;
		final BufferedReader in;

		Peer(int port, int userId) throws Exception {
			socket = new Socket("127.0.0.1", port);
			// With the read timeout, next fails with an exception after five seconds instead of
			// hanging when the awaited command never comes.
			socket.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			send("RegCmd_Login", "devId", "peer", "userId", userId, "name", "小红");
			// The constructor blocks until the server answers the login, so the peer is online
			// before a test uses it.
			next("RegCmd_Login");
		}

		/**
		 * Arguments alternate key and value, e.g. send("X", "room", "", "type", 1) writes one
		 * object with cmd, room and type, ended by a newline, one JSON object per line.
		 */
		void send(String cmd, Object... keyValues) throws Exception {
			JSONObject json = new JSONObject().put("cmd", cmd);
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
			OutputStream out = socket.getOutputStream();
			out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/**
		 * Every line with another cmd is skipped, so broadcasts the test does not await are
		 * dropped.
		 */
		JSONObject next(String cmd) throws Exception {
			while (true) {
				JSONObject json = new JSONObject(in.readLine());
				if (cmd.equals(json.optString("cmd"))) {
					return json;
				}
			}
		}
	}

	/** A finger's tap on the floating chat head of the top screen (a hidden head takes none). */
	private void tapHead() {
		host.run("tap framelayout_chat_menu");
		host.run("wait 300");
	}

	/** Clicks the shared game of the row at that position from the end of the list on screen. */
	private void openShared(int fromEnd) {
		// count - fromEnd is the adapter position: with 5 rows, fromEnd 1 gives position 4, the
		// last row.
		host.run("click content_bg_layout " + (((ListView) host.view("listview_chat")).getCount() - fromEnd));
		host.run("wait 300");
	}

	/** The row at that position from the end of the list on screen: 1 is the last. */
	private View row(int fromEnd) {
		ListView list = (ListView) host.view("listview_chat");
		return list.getAdapter().getView(list.getCount() - fromEnd, null, list);
	}

	/** The row at position fromEnd, drawn in the recycled view of the row at position was, as a scrolled list does. */
	private View rebound(int was, int fromEnd) {
		// Passing the earlier row as convertView makes the adapter rebind a used view, so values
		// it fails to reset would stay visible.
		ListView list = (ListView) host.view("listview_chat");
		return list.getAdapter().getView(list.getCount() - fromEnd, row(was), list);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void login() {
		host.run("text autocomplete_textview_name player1");
		host.run("text edittext_password 123456");
		host.run("click button_login");
		assertTrue(host.waitUntil(() -> chat.online().contains(1)));
	}

	@Test
	public void chatInTheWorldRoom() throws Exception {
		// unreadCount is static and can carry over from other tests, so the badge is compared with
		// one more than its starting value.
		int unread = ChatActivity.unreadCount;
		peer.send("ChatCmd_Speak", "room", "", "type", 1, "content", "有人吗");
		host.run("wait 500");
		assertEquals(String.valueOf(unread + 1), ((TextView) host.view("chat_num_text")).getText().toString());
		tapHead();
		assertTrue(host.top() instanceof ChatActivity);
		assertEquals("有人吗", text(row(1), R.id.chat_content_text));
		host.run("text send_content_edits 大家好");
		host.run("click send_texts");
		// Sending while logged out opens the login screen; after login the app comes back to the
		// chat screen.
		assertTrue(host.top() instanceof LoginActivity);
		login();
		assertTrue(host.top() instanceof ChatActivity);
		host.run("click iv_face");
		assertEquals(View.VISIBLE, host.view("ll_facechooses").getVisibility());
		// The first emoji cell adds a bracketed tag to the typed text, which the peer receives
		// with it.
		host.run("item gridview 0");
		host.run("click send_texts");
		// Sending hides the emoji panel.
		assertEquals(View.GONE, host.view("ll_facechooses").getVisibility());
		JSONObject heard = peer.next("ChatCmd_Speak");
		assertEquals("大家好[微笑]", heard.getString("content"));
		assertEquals("小明", heard.getString("name"));
		host.run("click send_texts");
		// An empty message is refused; a second message right after the first is refused by the
		// speaking limit.
		assertEquals("发言不能为空!", host.toast());
		host.run("text send_content_edits 再见");
		host.run("click send_texts");
		assertEquals(" 别激动，请慢慢说", host.toast());
		peer.send("ChatCmd_Speak", "room", "", "type", 1, "content", "你好小明");
		host.run("wait 500");
		ListView list = (ListView) host.view("listview_chat");
		assertEquals("大家好[微笑]", text(row(2), R.id.chat_content_text));
		// The user's own message uses the right-hand text type, the peer's message the left-hand
		// one.
		assertEquals(ChatAdapter.VIEW_TYPE_RIGHT_TEXT, list.getAdapter().getItemViewType(list.getCount() - 2));
		assertEquals("你好小明", text(row(1), R.id.chat_content_text));
		assertEquals(ChatAdapter.VIEW_TYPE_LEFT_TEXT, list.getAdapter().getItemViewType(list.getCount() - 1));
	}

	@Test
	public void aGameSharedInChatOpensAndHasItsRoom() throws Exception {
		// gameJson gives the share payload; a type 2 speak carries it as content, and the row
		// shows the game's users count.
		JSONObject game1 = host.server().store.gameJson(host.server().store.games.get(1));
		peer.send("ChatCmd_Speak", "room", "", "type", 2, "content", game1);
		host.run("wait 500");
		tapHead();
		assertEquals("人气:" + game1.getInt("users") + "人", text(row(1), R.id.textview_game_online_number));
		openShared(1);
		host.run("wait 200");
		assertTrue(host.top() instanceof GameActivity);
		tapHead();
		// Inside a game, the chat screen's room tab is labelled with the game's name.
		assertEquals("开心消消乐", text(host.top().getWindow().getDecorView(), R.id.radiobutton_paopao_btn));
		// The peer joins room 1 and speaks there, then shares another game in the world room; the
		// room tab shows the room message and the world tab's marker shows the unseen one.
		peer.send("ChatCmd_JoinRoom", "room", 1);
		peer.send("ChatCmd_Speak", "room", "1", "type", 1, "content", "一起玩");
		peer.send("ChatCmd_Speak", "room", "", "type", 2, "content", host.server().store.gameJson(host.server().store.games.get(2)));
		host.run("wait 500");
		assertEquals("一起玩", text(row(1), R.id.chat_content_text));
		assertEquals(View.VISIBLE, host.view("world_msg_img").getVisibility());
		host.run("click radiobutton_world_btn");
		assertEquals("疯狂射手", text(row(1), R.id.textview_game_name));
		openShared(1);
		// Opening a shared game while one is running asks first; cancelling must not keep the
		// cancelled game, so confirming the later share opens game 3.
		assertTrue(host.texts().contains("确定要退出当前游戏？"));
		host.run("click textview_negative");
		peer.send("ChatCmd_Speak", "room", "", "type", 2, "content", host.server().store.gameJson(host.server().store.games.get(3)));
		host.run("wait 500");
		openShared(1);
		host.run("click textview_positive");
		host.run("wait 500");
		assertEquals("the game confirmed, not the one cancelled before", 3,
				((GameInfo) host.top().getIntent().getSerializableExtra("gameinfo")).getId());
	}

	@Test
	public void aRecycledShareRowWithoutAGameKeepsNoneOfTheEarlierGame() throws Exception {
		peer.send("ChatCmd_Speak", "room", "", "type", 2, "content", host.server().store.gameJson(host.server().store.games.get(1)));
		// A type 2 message whose content is plain text makes a share row with no game.
		peer.send("ChatCmd_Speak", "room", "", "type", 2, "content", "来玩吧");
		host.run("wait 500");
		tapHead();
		// rebound(2, 1) draws that row in the view used for the game share above it, so a leftover
		// name or click target would show.
		View left = rebound(2, 1);
		assertEquals("", text(left, R.id.textview_game_name));
		left.findViewById(R.id.content_bg_layout).performClick();
		host.run("wait 300");
		assertTrue("no game opens", host.top() instanceof ChatActivity);
		// Logging in as the peer's user makes its rows the user's own, drawn on the right.
		host.login(host.server().store.findUser("player2")); // the sender's own rows are on the right
		ListView list = (ListView) host.view("listview_chat");
		assertEquals(ChatAdapter.VIEW_TYPE_RIGHT_SHARE, list.getAdapter().getItemViewType(list.getCount() - 1));
		View right = rebound(2, 1);
		assertEquals("", text(right, R.id.textview_game_name));
		right.findViewById(R.id.content_bg_layout).performClick();
		host.run("wait 300");
		assertTrue("no game opens", host.top() instanceof ChatActivity);
	}

	@Test
	public void aReopenedChatSpeaksInTheRoomOfTheTabItShows() throws Exception {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login();
		peer.send("ChatCmd_Speak", "room", "", "type", 2, "content", host.server().store.gameJson(host.server().store.games.get(1)));
		host.run("wait 500");
		tapHead();
		openShared(1);
		tapHead();
		// Switching to the world tab and going back, then reopening, must show the game room tab
		// again.
		host.run("click radiobutton_world_btn");
		host.run("back");
		tapHead();
		assertTrue(((android.widget.RadioButton) host.view("radiobutton_paopao_btn")).isChecked());
		host.run("text send_content_edits 一起玩吗");
		host.run("click send_texts");
		host.run("wait 500");
		// The server's last recorded line must carry the game room, not the world room.
		assertEquals("1|1|一起玩吗", chat.said.get(chat.said.size() - 1));
	}

	@Test
	public void chatStaysConnectedUntilTheUserLogsInElsewhere() throws Exception {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login();
		// The connected server info names the port, showing the app is on the first chat port.
		assertTrue(ChatManager.getInstance().getConnectedServerInfo().contains("port:" + chat.ports().get(0)));
		// A one-second heartbeat, then every connection dropped: the user must first go offline
		// and then come back.
		chat.heartSeconds = 1;
		chat.dropAll();
		assertTrue(host.waitUntil(() -> !chat.online().contains(1)));
		assertTrue(host.waitUntil(() -> chat.online().contains(1)));
		assertTrue("a lost server is followed by the next one",
				ChatManager.getInstance().getConnectedServerInfo().contains("port:" + chat.ports().get(1)));
		host.run("wait 4000");
		// Four seconds spans several one-second heartbeat periods, so staying online shows the
		// app's heartbeats are answered.
		assertTrue("heartbeats keep it", chat.online().contains(1));
		// A new connection logging in as user 1 makes the app log out and show the offline notice;
		// the negative button dismisses it.
		new Peer(chat.ports().get(0), 1);
		host.run("wait 500");
		assertFalse(UserSession.isLoggedIn());
		assertTrue(host.texts().contains("下线通知"));
		host.run("click textview_negative");
	}
}

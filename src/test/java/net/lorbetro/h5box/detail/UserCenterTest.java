/*
 * Exercises the user centre of user 1 as seen by player2, whom setUp logs in before launching
 * UserCenterActivity with "userid" 1. Position 0 of the list is the profile header and board
 * messages follow it. row() lays the list out at a fixed size so positions map to child views, and
 * texts() flattens a view's visible text views, each followed by "|". Server-side checks go
 * through board(), which fetches user 1's messages with GameDetailTest.api, so both the screen and
 * the stored board are verified after each post, reply or delete.
 */
package net.lorbetro.h5box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.UserCenterActivity;
import net.lorbetro.h5box.adapter.MessageListAdapter;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user centre: profile, games, message board with replies; posting, replying, deleting. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private AppHost host;
	// a background thread's failure is printed, not ended in MyApplication's CrashHandler System.exit
	static { Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); }

	@Before
	public void setUp() throws Exception {
		UserSession.currentUser = null;
		UserSession.sessionToken = null;
		host = AppHost.start();
		// player2 is the visitor: allowed to post and reply on this board, and refused when
		// deleting the owner's message.
		host.login(host.server().store.findUser("player2"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class);
		intent.putExtra("userid", 1);
		host.launch(intent);
		host.run("wait 800");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private ListView list() {
		return ((PullToRefreshListView) host.view("listview_chat_list")).getRefreshableView();
	}

	/** The board row of that list position (0 is the profile header). */
	private View row(int position) {
		ListView list = list();
		// An exact measure and layout of 480 by 4000 make the list build child views for every row
		// that fits; the child index is then offset by the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of a view and all its children. */
	private static String texts(View view) {
		if (view instanceof android.view.ViewGroup) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View child = ((android.view.ViewGroup) view).getChildAt(i);
				// Hidden children add nothing, so a collapsed or gone view never shows in the
				// result.
				b.append(child.getVisibility() == View.VISIBLE ? texts(child) : "");
			}
			return b.toString();
		}
		// The "|" after each text marks where one text view ends, so an assert such as "今晚八点|"
		// matches a whole reply line and not a longer one.
		return view instanceof TextView ? ((TextView) view).getText() + "|" : "";
	}

	private String board() throws Exception {
		// Only the first 10 messages are fetched, so the server checks see just the newest page of
		// the board.
		return GameDetailTest.api("user_messages_j.ss?userid=1&pagesize=10");
	}

	@Test
	public void boardShowsProfileMessagesAndRemainingReplies() {
		assertEquals("小明", ((TextView) host.view("username_text")).getText().toString());
		assertTrue(texts(row(1)), texts(row(1)).contains("欢迎来我的主页留言|"));
		assertTrue(texts(row(2)), texts(row(2)).contains("小红回复小明: 今晚八点|"));
		TextView more = (TextView) row(2).findViewById(R.id.textview_more_reply);
		// Row 2 shows one reply and offers the remaining one; clicking that link on row 2 loads it
		// into the same row.
		assertEquals("加载剩余1条回复", more.getText().toString());
		host.run("click textview_more_reply 2");
		host.run("wait 800");
		assertTrue(texts(row(2)), texts(row(2)).contains("小红回复小明: 不见不散|"));
	}

	@Test
	public void postReplyAndDeleteOwnMessage() throws Exception {
		// a face from the emoji panel goes into the message as its key
		host.run("click iv_face");
		assertEquals(View.VISIBLE, host.view("ll_facechooses").getVisibility());
		host.run("item gridview 0");
		// The chosen face goes into the edit box as its bracketed key text.
		assertEquals("[微笑]", ((TextView) host.view("send_content_edits")).getText().toString());

		host.run("text send_content_edits 你好小明");
		host.run("click send_texts");
		host.run("wait 800");
		// The new message lands in row 1, directly under the header and ahead of the older ones.
		assertEquals("你好小明", ((TextView) row(1).findViewById(R.id.textview_message)).getText().toString());
		assertTrue(board().contains("你好小明"));

		// reply to the owner's own message (row 2)
		host.run("click imageview_reply 2");
		host.run("wait 1");
		// Replying sets the edit box's hint to name the message's author, and the next send is
		// added under that message, labelled with the sender's nickname.
		assertEquals("回复@小明:", ((TextView) host.view("send_content_edits")).getHint().toString());
		host.run("text send_content_edits 我来啦");
		host.run("click send_texts");
		host.run("wait 800");
		assertTrue(texts(row(2)), texts(row(2)).contains("小红: 我来啦|"));
		assertTrue(board().contains("我来啦"));

		// A long press on player2's own message in row 1 offers delete; afterwards both the list
		// and the server board lose the text.
		host.run("press textview_message 1");
		host.run("wait 1");
		host.run("click delete_msg_text");
		host.run("wait 800");
		assertFalse(texts(list()).contains("你好小明"));
		assertFalse(board().contains("你好小明"));
	}

	/** The reply line of a row holding that text. */
	private static TextView line(View view, String text) {
		// Depth-first: the first TextView whose text contains the given text is returned, or null
		// when no view in the tree holds it.
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TextView found = line(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return view instanceof TextView && ((TextView) view).getText().toString().contains(text) ? (TextView) view : null;
	}

	@Test
	public void nameInAReplyOpensThatUsersCentre() {
		TextView reply = line(row(2), "今晚八点");
		// The reply line is a Spanned; its first ClickableSpan is the leading name, and calling
		// onClick directly opens that user's centre.
		android.text.style.ClickableSpan[] names = ((android.text.Spanned) reply.getText())
				.getSpans(0, reply.getText().length(), android.text.style.ClickableSpan.class);
		names[0].onClick(reply);
		host.run("wait 800");
		assertEquals("小红", ((TextView) host.view("username_text")).getText().toString());
	}

	@Test
	public void postingLoggedOutGoesToLoginFirst() throws Exception {
		// Only the current user is cleared while the session token stays, so the missing user
		// alone is what sends the post to the login screen.
		UserSession.currentUser = null;
		host.run("text send_content_edits 路过");
		host.run("click send_texts");
		assertTrue(host.top() instanceof net.lorbetro.h5box.activity.LoginActivity);
		assertFalse(board().contains("路过"));
	}

	@Test
	public void offlineTheTypedMessageStays() throws Exception {
		// Offline, the send is refused with the network toast, and the typed text stays in the box
		// for another try.
		AppHost.offline();
		host.run("text send_content_edits 你好小明");
		host.run("click send_texts");
		assertEquals("网络未连接，请检查网络设置", host.toast());
		assertEquals("你好小明", ((TextView) host.view("send_content_edits")).getText().toString());
		assertFalse(board().contains("你好小明"));
	}

	@Test
	public void emptyMessageAndStrangersDeleteAreRefused() throws Exception {
		host.run("click send_texts");
		assertEquals("发言不能为空!", host.toast());

		// the owner's own message: the app offers no delete to a stranger, and the server refuses it
		MessageListAdapter adapter = (MessageListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
		// Called on the adapter directly because the screen offers no delete for this message; the
		// server's refusal comes back as the toast and the message remains on the board.
		adapter.deleteMessage(6, 0);
		host.run("wait 800");
		assertEquals("不能删除别人的留言", host.toast());
		assertTrue(board().contains("欢迎来我的主页留言"));
	}
}

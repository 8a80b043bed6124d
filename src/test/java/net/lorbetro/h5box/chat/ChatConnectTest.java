/*
 * Checks that a chat screen opened after the chat server is gone shows a connecting dialog that
 * closes with a failure toast. The test waits for ChatManager to log in, stops the chat server,
 * waits until the login has dropped, then taps the floating head. The guide flag is written before
 * MainActivity launches.
 */
package net.lorbetro.h5box.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.ChatActivity;
import net.lorbetro.h5box.activity.MainActivity;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The chat screen while its server is gone (a class of its own: the app keeps the dead servers for its process). */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void theChatScreenSaysItIsConnectingUntilTheLostServerFails() {
		host = AppHost.start();
		new PrefsStore(RuntimeEnvironment.getApplication()).putBoolean("show_home_guide", false);
		host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Waiting for the login first means the stop cuts an established connection.
		assertTrue(host.waitUntil(() -> ChatManager.getInstance().isLoggedIn()));
		host.server().chat.stop();
		assertTrue(host.waitUntil(() -> !ChatManager.getInstance().isLoggedIn()));

		host.run("tap framelayout_chat_menu");
		host.run("wait 300");
		assertTrue(host.top() instanceof ChatActivity);
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertEquals("连接中", ((TextView) connecting.findViewById(R.id.loading_msg)).getText().toString());
		// The dialog is read once it shows; the wait then covers the failed connection attempts.
		assertTrue(host.waitUntil(() -> !connecting.isShowing()));
		assertEquals("连接失败", host.toast());
	}
}

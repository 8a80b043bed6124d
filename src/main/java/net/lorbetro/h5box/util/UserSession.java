/*
 * Holds the signed-in user and session token in static fields that the whole app shares, and
 * mirrors them to disk. At start-up, loadUser fills the fields from the preferences and from the
 * serialized profile file. login and logout change them in memory and set pendingSave. saveUser
 * writes only while that flag is set, so calling it with no change before does nothing. A stored
 * profile is read back only when a token was saved as well, so a profile file with no token counts
 * as logged out.
 */
package net.lorbetro.h5box.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.lorbetro.h5box.model.UserProfile;

/**
 * The signed-in user and the session token (uv) the server gave at login. Kept in prefs file
 * 68wan_h5box_user (token, last login name and password) and in files/user (the profile), and
 * restored at start-up.
 */
public class UserSession {

	private static final String PREFS_NAME = "68wan_h5box_user";
	private static final String USER_FILE = "user";

	public static UserProfile currentUser;

	/**
	 * The server's uv, sent back with every request that needs the user.
	 */
	public static String sessionToken;

	/**
	 * Set when the user or the token changed; saveUser writes only then.
	 */
	public static boolean pendingSave = false;

	/**
	 * Set when the profile changed in a way the home screen must reload for.
	 */
	public static boolean sessionReady = false;

	public static String lastLoginUserName;
	public static String lastLoginPassword;

	/**
	 * Logged in means a profile is held; a token on its own does not count.
	 */
	public static boolean isLoggedIn() {
		return currentUser != null;
	}

	/**
	 * Nothing is written here. Because pendingSave is set, the next saveUser call stores the new
	 * token and profile.
	 */
	public static void login(String uv, UserProfile user) {
		sessionToken = uv;
		currentUser = user;
		pendingSave = true;
		ChatManager.getInstance().restoreSession();
	}

	/**
	 * Clears the session and saves the cleared state. With relogin the chat session follows the
	 * change; a session ended by the server (kicked) leaves the chat alone.
	 */
	public static void logout(Context context, boolean relogin) {
		currentUser = null;
		sessionToken = null;
		// The flag must be set before saveUser, or saveUser returns at once and the old token and
		// profile file stay on disk.
		pendingSave = true;
		saveUser(context);
		if (relogin) {
			ChatManager.getInstance().restoreSession();
		}
	}

	public static void loadUser(Context context) {
		PrefsStore prefs = new PrefsStore(context, PREFS_NAME);
		lastLoginUserName = prefs.getString("lastLoginUserName", null);
		lastLoginPassword = prefs.getString("lastLoginUserPassword", null);
		sessionToken = prefs.getString("uv", null);
		// Reset first, so a missing token, a missing file or a failed read leaves the user logged
		// out instead of keeping an earlier profile.
		currentUser = null;
		File file = new File(context.getFilesDir(), USER_FILE);
		if (sessionToken != null && file.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				// A read or cast failure is only printed, and currentUser stays null.
				currentUser = (UserProfile) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static synchronized void saveUser(Context context) {
		if (!pendingSave) {
			return;
		}
		// The flag is cleared before writing, so a later call writes again only after another
		// change.
		pendingSave = false;
		PrefsStore prefs = new PrefsStore(context, PREFS_NAME);
		File file = new File(context.getFilesDir(), USER_FILE);
		// With no user, the stored token is cleared and the profile file deleted, which is the
		// state loadUser reads as logged out.
		if (currentUser == null) {
			prefs.putString("uv", null);
			file.delete();
			return;
		}
		prefs.putString("uv", sessionToken);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(currentUser);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

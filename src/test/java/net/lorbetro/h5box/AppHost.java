/*
 * Drives the app inside Robolectric. start() brings up ApiServer and points HttpUtil.baseUrl at
 * it. launch() builds activities and keeps its own back stack. Each run(line) performs one command
 * on the windows found through WindowManagerGlobal, then idles the main looper. Next, follow()
 * builds activities the app started and closes finished ones. Finally, pending Nest results, Laya
 * answers and any new toast are gathered into the returned text. The fields stack, outside, nests,
 * answers and toastsShown carry state between commands. Call start, then launch, then run, then
 * stop, in that order.
 */
package net.lorbetro.h5box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renvirel.sdk.LayaSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.lorbetro.h5box.activity.LaunchActivity;
import net.lorbetro.h5box.server.ApiServer;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;

import org.egret.egretframeworknative.engine.EgretRuntime;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of running the app: starts the replacement server, launches activities in
 * Robolectric as the system would, and runs commands (one a line) the way a user touches the app.
 * The start runs it from main(); tests use it from Java.
 */
public class AppHost {

	/** Launch, then the first screens: the first-run guide, the home guide, the home tab. */
	private static final String DEFAULT_SCRIPT = "wait 1000\nshot guide\nclick button_skip\nwait 500\nshow\n"
			+ "click framelayout_home_guide\nclick framelayout_home_guide\nwait 3000\nshot start";

	/** One activity on the stack, with the request that started it. */
	private static class Entry {
		/**
		 * Kept for the lifetime of the entry; open() pauses, stops and resumes through it.
		 */
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		/**
		 * This is -1 for activities started by launch(). finish() delivers a result only when the
		 * value is zero or more.
		 */
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final ApiServer server;
	/**
	 * The back stack, bottom first; the last entry is the top activity.
	 */
	private final List<Entry> stack = new ArrayList<>();
	/**
	 * Holds the last URL each WebView was reported as loading, so loadPages fires a page's
	 * callbacks once per new URL. Weak keys let discarded WebViews drop out.
	 */
	private final Map<WebView, String> pages = new WeakHashMap<>();
	/**
	 * The single external intent-for-result awaiting an "answer" command. A newer one replaces it.
	 */
	private IntentForResult outside;
	private Activity outsideCaller;
	/**
	 * The toast count at the end of the previous command. A toast is printed only when the count
	 * has risen since then.
	 */
	private int toastsShown;
	/** Nest calls of the running Egret game that await the app's answer, with what was called. */
	private final Map<EgretRuntime.NestProxy, String> nests = new LinkedHashMap<>();
	/** What the app told a game since the last command. */
	private final List<String> answers = new ArrayList<>();
	/**
	 * The last activity after the stack has emptied, so that top() and windows() still see its
	 * screen.
	 */
	private Activity ended;
	/**
	 * Created on first use by bridge().
	 */
	private Handler bridge;

	private AppHost(ApiServer server) {
		this.server = server;
	}

	/** Starts the replacement server and points the app at it. */
	public static AppHost start() {
		try {
			ApiServer server = ApiServer.start();
			// Set here, before any activity exists, so the app's requests all go to the
			// replacement server.
			HttpUtil.baseUrl = server.baseUrl();
			return new AppHost(server);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the manifest's launcher activity. */
	public AppHost launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The class is set explicitly so open() can resolve it through getComponent().
		intent.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
		return launch(intent);
	}

	/** Launches the activity of the given intent, as the system would. */
	public AppHost launch(Intent intent) {
		// The request code -1 means that no result is delivered when this activity finishes.
		open(intent, -1);
		// Picks up activities that the new one started or finished while being built.
		follow();
		return this;
	}

	public ApiServer server() {
		return server;
	}

	/** Stops the server; the app's activities end with the process, as on a device. */
	public void stop() {
		server.stop();
	}

	/** Runs the app until the condition holds, for 30 s at the most (the server's replies take their time); tells whether it holds. */
	public boolean waitUntil(BooleanSupplier done) {
		// Runs at most 300 rounds of 100 ms, about 30 s. Each round runs a full command, but the
		// text it prints is discarded.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			run("wait 100");
		}
		// Checked once more, so a condition that became true in the last round is still reported.
		return done.getAsBoolean();
	}

	/** Logs the user in on the server and in the app, as a login screen does with the server's reply. */
	public void login(Store.User user) throws JSONException {
		// Builds the reply the server would send: status "ok", the "uv" value from store.login and
		// the user's JSON. The app parses that reply, so the server's store and the app agree on
		// the login.
		new ResponseParser().parseLogin(Store.reply("ok", "uv", server.store.login(user), "user", server.store.userJson(user)).toString());
	}

	/** Every network of the device reports itself disconnected, as with no connection. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Only NetworkInfo objects returned by getAllNetworkInfo are changed.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
	}

	/** Runs the commands; returns the rest of the first printed line that starts with PREFIX (what a game was told), or null. */
	public String printed(String prefix, String... commands) {
		// Output from all the commands is joined before searching, so the match can come from any
		// of them. The first match wins. For example, with prefix "laya login: ", the line "laya
		// login: {...}" yields "{...}".
		StringBuilder out = new StringBuilder();
		for (String command : commands) {
			out.append(run(command));
		}
		for (String line : out.toString().split("\n")) {
			if (line.startsWith(prefix)) {
				return line.substring(prefix.length());
			}
		}
		return null;
	}

	/** The top activity; once the last one has finished, that one. */
	public Activity top() {
		// Returns null before launch.
		return stack.isEmpty() ? ended : stack.get(stack.size() - 1).controller.get();
	}

	/** The newest toast's text, or null. */
	public String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	/** The view of that R.id name, looked up in the topmost window first. */
	public View view(String idName) {
		int id = idOf(idName);
		List<View> roots = windows();
		// Searches from the topmost window down, so a dialog's view wins over an activity view
		// with the same id.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = roots.get(i).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts shown in the topmost window. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		List<View> roots = windows();
		if (!roots.isEmpty()) {
			collectTexts(roots.get(roots.size() - 1), texts);
		}
		return texts;
	}

	/** Runs one command and returns what it prints. */
	public String run(String line) {
		// The split is limited to four words, so the fourth keeps everything after it, spaces
		// included. "nest P m {\"a\": 1}" gives words[3] = "{\"a\": 1}".
		String[] words = line.trim().split("\\s+", 4);
		String command = words[0];
		StringBuilder out = new StringBuilder();
		switch (command) {
		case "wait":
			waitFor(words.length > 1 ? Long.parseLong(words[1]) : 1000);
			break;
		case "click":
			// performClick calls the listener directly and ignores any window lying over the view,
			// unlike "tap".
			target(words).performClick();
			break;
		case "tap":
			touch(target(words), 0);
			break;
		case "press":
			// Held for twice the long-press timeout, so the long-press callback has fired before
			// the finger lifts.
			touch(target(words), 2 * ViewConfiguration.getLongPressTimeout());
			break;
		case "drag":
			drag(require(words[1]), words[2]);
			break;
		case "text":
			// Split into three so the text keeps its spaces: "text name hello world" sets "hello
			// world". With no text, the field is emptied.
			String text = line.trim().split("\\s+", 3).length > 2 ? line.trim().split("\\s+", 3)[2] : "";
			TextView field = (TextView) require(words[1]);
			field.setText(text);
			if (field instanceof EditText) {
				((EditText) field).setSelection(field.length()); // the cursor ends where typing ends
			}
			break;
		case "item":
			// "-" means the first list in the topmost window.
			clickItem("-".equals(words[1]) ? firstList() : require(words[1]), Integer.parseInt(words[2]));
			break;
		case "check":
			View box = require(words[1]);
			// Clicks only an unchecked CompoundButton, so repeating the command does not untick
			// it. Other views are left alone.
			if (box instanceof CompoundButton && !((CompoundButton) box).isChecked()) {
				box.performClick();
			}
			break;
		case "back":
			// The key goes to the topmost root, so a shown dialog gets it before the activity
			// does.
			View root = windows().get(windows().size() - 1);
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "js":
			// Split without a limit, so every argument is one word and cannot contain spaces.
			callScript(line.trim().split("\\s+"));
			break;
		case "answer":
			answer(words[1], words.length > 2 ? words[2] : null);
			break;
		case "nest":
			nest(words[1], words[2], words.length > 3 ? words[3] : "{}");
			break;
		case "laya":
			laya(line.trim().split("\\s+"));
			break;
		case "show":
			out.append(describe());
			break;
		case "shot":
			out.append(describe());
			out.append("saved ").append(shot(words[1])).append('\n');
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + line);
		}
		// Runs the tasks the command queued, then builds or closes activities that those tasks
		// started or finished.
		idle();
		follow();
		// Polls each pending Nest call in call order. A call is printed and dropped once its
		// result is non-null, so each result appears once.
		for (Iterator<Map.Entry<EgretRuntime.NestProxy, String>> it = nests.entrySet().iterator(); it.hasNext();) {
			Map.Entry<EgretRuntime.NestProxy, String> call = it.next();
			if (call.getKey().getResult() != null) {
				answers.add("nest " + call.getValue() + ": " + call.getKey().getResult());
				it.remove();
			}
		}
		for (String answer : answers) {
			out.append(answer).append('\n');
		}
		answers.clear();
		// Only the newest toast's text is printed, even if several were shown during the command.
		if (ShadowToast.shownToastCount() > toastsShown) {
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		toastsShown = ShadowToast.shownToastCount();
		return out.toString();
	}

	/** The view ID, or with a row number, the view ID inside that row (adapter position) of the list that holds it. */
	private View target(String[] words) {
		// A view name with no row number falls back to a plain lookup.
		if (words.length < 3) {
			return require(words[1]);
		}
		int id = idOf(words[1]);
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			// Takes the first AdapterView, depth-first, that contains a view with this id anywhere
			// below it.
			AdapterView<?> list = (AdapterView<?>) find(roots.get(i), v -> v instanceof AdapterView && v.findViewById(id) != null);
			if (list != null) {
				int position = Integer.parseInt(words[2]);
				// A row off screen is first scrolled to; the 100 ms idle lets the list lay out its
				// rows.
				if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
					// scrolled to, as a finger would
					list.setSelection(position);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
				// Children cover only the visible rows, so the index is relative. With first
				// visible position 5, position 7 is child 2.
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				if (row != null && row.findViewById(id) != null) {
					return row.findViewById(id);
				}
				throw new IllegalArgumentException("no " + words[1] + " in row " + position);
			}
		}
		throw new IllegalArgumentException("no list holds " + words[1] + " on " + describe());
	}

	/** The first list of the topmost window. */
	private View firstList() {
		List<View> roots = windows();
		// Because find is depth-first, this is the first AdapterView in that order.
		View list = roots.isEmpty() ? null : find(roots.get(roots.size() - 1), v -> v instanceof AdapterView);
		if (list == null) {
			throw new IllegalArgumentException("no list on " + describe());
		}
		return list;
	}

	/**
	 * Depth-first search that tests a view before its children and returns the first match, or
	 * null.
	 */
	private static View find(View view, Predicate<View> wanted) {
		if (wanted.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The root of the topmost window at that point of the screen; the point becomes the window's. */
	private View windowAt(float[] point) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			int[] origin = new int[2];
			root.getLocationOnScreen(origin);
			float x = point[0] - origin[0], y = point[1] - origin[1];
			if (x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight()) {
				point[0] = x;
				point[1] = y;
				return root;
			}
		}
		throw new IllegalArgumentException("no window at " + point[0] + "," + point[1]);
	}

	/** The point of the screen at that fraction of the view's width and height. */
	private static float[] pointOf(View view, float across, float down) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// For a view at (100, 200) sized 400 by 100, across 0.5 and down 0.5 give (300, 250).
		return new float[] {at[0] + view.getWidth() * across, at[1] + view.getHeight() * down};
	}

	/** A finger on the centre of the view, held for that long: whatever window and view lie on top there get it. */
	private void touch(View view, long hold) {
		float[] at = pointOf(view, 0.5f, 0.5f);
		// The touch goes to whatever window is on top at that point, not necessarily to the view's
		// own window.
		View root = windowAt(at);
		float x = at[0], y = at[1];
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The hold is 0 for "tap". For "press", idling during the hold lets the long-press
		// callback posted on DOWN run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// a list's row takes its click once the pressed state has shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	/** A finger swipe across the view (seven tenths of it) in that direction, in ten steps of 10 ms. */
	private void drag(View view, String direction) {
		float fx = 0, fy = 0; // the swipe, in fractions of the view's width and height
		switch (direction) {
		case "up":
			fy = -0.7f;
			break;
		case "down":
			fy = 0.7f;
			break;
		case "left":
			fx = -0.7f;
			break;
		case "right":
			fx = 0.7f;
			break;
		default:
			throw new IllegalArgumentException("no direction " + direction);
		}
		float dx = fx * view.getWidth(), dy = fy * view.getHeight();
		// The start point sits opposite the direction, so the swipe is centred on the view. For
		// "up" on a view 1000 high, it starts at 850 and moves up 70 per step to 150.
		float[] at = pointOf(view, 0.5f - fx / 2, 0.5f - fy / 2);
		View root = windowAt(at);
		float x = at[0], y = at[1];
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// Nine MOVE events are sent, then an UP at the full distance.
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x + dx * i / 10, y + dy * i / 10, 0));
		}
	}

	/** What an Egret game's code does: calls a Nest plug-in of the running runtime; the answer is printed once it comes. */
	private void nest(String plugin, String method, String json) {
		EgretRuntime runtime = EgretRuntime.getRunning();
		// There is no Egret runtime to call until a game has started.
		if (runtime == null) {
			throw new IllegalStateException("no Egret game is running");
		}
		try {
			// Each returned proxy is recorded with "plugin method" as its label. run() prints it
			// once the proxy has a result. Bad JSON or a failing call ends the command with an
			// exception.
			nests.put(runtime.callPlugin(plugin, method, new JSONObject(json)), plugin + " " + method);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** What a Laya game's code does: calls the game side's LayaSdk; what the game is told is printed. */
	private void laya(String[] words) {
		String call = "laya " + words[1] + ": ";
		// Shared callback for pay and testPay; it records the answer with the call's label.
		LayaSdk.LayaPayback payback = suc -> answers.add(call + suc);
		switch (words[1]) {
		case "checkLogin":
			// checkLogin answers at once, so its result is printed by this same command.
			answers.add(call + LayaSdk.getInstance().checkLogin());
			break;
		case "login":
			LayaSdk.getInstance().login(info -> answers.add(call + info));
			break;
		case "pay":
			// Takes words[2] to words[6] as a string, two ints and two strings. Missing words
			// throw.
			LayaSdk.getInstance().pay(words[2], Integer.parseInt(words[3]), Integer.parseInt(words[4]), words[5], words[6], payback);
			break;
		case "testPay":
			LayaSdk.getInstance().testPay(words[2], Integer.parseInt(words[3]), Integer.parseInt(words[4]), words[5], words[6], payback);
			break;
		default:
			throw new IllegalArgumentException("no LayaSdk call " + words[1]);
		}
	}

	private View require(String idName) {
		View view = view(idName);
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + describe());
		}
		return view;
	}

	private static int idOf(String idName) {
		try {
			// Reads the static int field of R.id with that name, so only names compiled into the
			// app resolve.
			return R.id.class.getField(idName).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no R.id." + idName);
		}
	}

	/** Runs the main looper while background work ends, moving the clock on as time passes. */
	private void waitFor(long millis) {
		// Bounded by wall-clock time. Each 20 ms slice moves the looper clock 20 ms and then
		// really sleeps 20 ms, giving background threads such as server replies real time. The
		// looper's clock therefore moves no further than the real clock does.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			follow();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag and ends the wait early.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void idle() {
		// Runs only the tasks due now; it does not move the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickItem(View view, int position) {
		AdapterView<?> list = view instanceof AdapterView ? (AdapterView<?>) view : null;
		if (list == null) {
			// a pull-to-refresh wrapper holds its list as the refreshable view
			try {
				list = (AdapterView<?>) view.getClass().getMethod("getRefreshableView").invoke(view);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("not a list: " + view);
			}
		}
		View row = null;
		int first = list.getFirstVisiblePosition();
		// The row view is passed only when it is on screen; otherwise the item listener receives
		// null as the view.
		if (position >= first && position - first < list.getChildCount()) {
			row = list.getChildAt(position - first);
		}
		// The item id comes from the list's adapter for that position.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** What a page's script does: calls the JavaScript interface that the top WebView registered. */
	private void callScript(String[] words) {
		WebView web = findWebView();
		if (web == null) {
			throw new IllegalArgumentException("no WebView on " + describe());
		}
		Object target = shadowOf(web).getJavascriptInterface(words[1]);
		if (target == null) {
			throw new IllegalArgumentException("no JavaScript interface " + words[1]);
		}
		// Arguments start at word 3: "js NAME METHOD a b" passes a and b.
		String[] args = Arrays.copyOfRange(words, 3, words.length);
		for (Method method : target.getClass().getMethods()) {
			// Picks the first public method with the same name and number of parameters.
			if (method.getName().equals(words[2]) && method.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				Class<?>[] types = method.getParameterTypes();
				for (int i = 0; i < args.length; i++) {
					values[i] = convert(args[i], types[i]);
				}
				Throwable[] failure = new Throwable[1];
				CountDownLatch done = new CountDownLatch(1);
				// a page's calls arrive on the JavaScript thread, not the main thread
				bridge().post(() -> {
					try {
						method.invoke(target, values);
					} catch (Throwable t) {
						failure[0] = t;
					}
					done.countDown();
				});
				try {
					done.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (failure[0] != null) {
					// A failure inside the method arrives wrapped by Method.invoke and is thrown
					// again here.
					throw new IllegalStateException(failure[0]);
				}
				return;
			}
		}
		throw new IllegalArgumentException("no method " + words[2] + " with " + args.length + " arguments");
	}

	private Handler bridge() {
		if (bridge == null) {
			// A single JavaBridge thread is made once and reused for every later call.
			HandlerThread thread = new HandlerThread("JavaBridge");
			thread.start();
			bridge = new Handler(thread.getLooper());
		}
		return bridge;
	}

	/**
	 * Handles primitives and their boxed types; any other type gets the string itself. Boolean
	 * parsing turns every word but "true" (any case) into false.
	 */
	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(value);
		} else if (type == long.class || type == Long.class) {
			return Long.parseLong(value);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(value);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(value);
		}
		return value;
	}

	private WebView findWebView() {
		List<View> roots = windows();
		// Searches the topmost window first and takes its first WebView in tree order.
		for (int i = roots.size() - 1; i >= 0; i--) {
			List<WebView> views = new ArrayList<>();
			collectWebViews(roots.get(i), views);
			if (!views.isEmpty()) {
				return views.get(0);
			}
		}
		return null;
	}

	/** What the system does for an intent outside the app, such as picking a photo. */
	private void answer(String code, String uri) {
		if (outside == null) {
			throw new IllegalStateException("no intent outside the app is waiting");
		}
		// Only "OK", in exactly that case, is RESULT_OK; any other word cancels.
		int resultCode = "OK".equals(code) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		Intent data = uri == null ? null : new Intent().setData(Uri.parse(uri));
		// When the request asked for "return-data", the file at the URI's path is read from the
		// host's file system and decoded into the "data" extra.
		if (data != null && outside.intent.getBooleanExtra("return-data", false)) {
			// the system's crop screen hands back the picture itself
			try {
				byte[] picture = Files.readAllBytes(Paths.get(Uri.parse(uri).getPath()));
				data.putExtra("data", BitmapFactory.decodeByteArray(picture, 0, picture.length));
			} catch (java.io.IOException e) {
				throw new IllegalArgumentException("no picture at " + uri);
			}
		}
		Activity caller = outsideCaller;
		int requestCode = outside.requestCode;
		// Cleared before delivery, so a new outside intent started from onActivityResult can be
		// captured by the next follow().
		outside = null;
		// Delivered straight to the caller, with no pause or resume around it.
		deliver(caller, requestCode, resultCode, data);
	}

	/** Builds the activities the app started, and closes the top one when it finishes. */
	private void follow() {
		loadPages();
		boolean changed = true;
		// Repeats until a round changes nothing. A new activity may start another while it is
		// built, and closing one may reveal another finished beneath it.
		while (changed) {
			changed = false;
			Activity top = top();
			IntentForResult next = top == null ? null
					: shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				changed = true;
				// An intent naming a class in the app's package is built here. Any other intent,
				// including one with no component, is held for "answer".
				if (isOurs(next.intent)) {
					open(next.intent, next.requestCode);
				} else {
					outside = next;
					outsideCaller = top;
				}
				continue;
			}
			// Closes one finished entry per round, searching from the top, then checks again.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				if (entry.controller.get().isFinishing()) {
					changed = true;
					finish(i);
					break;
				}
			}
		}
	}

	/** What the system's WebView does when a page loads: tells the page's clients it started and finished. */
	private void loadPages() {
		List<WebView> views = new ArrayList<>();
		for (View root : windows()) {
			collectWebViews(root, views);
		}
		for (WebView web : views) {
			String url = shadowOf(web).getLastLoadedUrl();
			// Only URLs starting with "http" are handled, and only when the URL differs from the
			// one last reported for that WebView.
			if (url == null || !url.startsWith("http") || url.equals(pages.get(web))) {
				continue;
			}
			pages.put(web, url);
			WebViewClient client = shadowOf(web).getWebViewClient();
			WebChromeClient chrome = shadowOf(web).getWebChromeClient();
			// The callbacks run in this order: page started, progress 100, page finished.
			if (client != null) {
				client.onPageStarted(web, url, null);
			}
			if (chrome != null) {
				chrome.onProgressChanged(web, 100);
			}
			if (client != null) {
				client.onPageFinished(web, url);
			}
		}
	}

	private static void collectWebViews(View view, List<WebView> views) {
		// A WebView's own children are not searched.
		if (view instanceof WebView) {
			views.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectWebViews(group.getChildAt(i), views);
			}
		}
	}

	private static boolean isOurs(Intent intent) {
		return intent.getComponent() != null
				&& intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		Class<? extends Activity> type;
		try {
			// The intent must name its component. launch(intent) with an implicit intent fails
			// here with a NullPointerException.
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int flags = intent.getFlags();
		// Searches down from the top for an activity of the same class. With stack A, B, C and
		// CLEAR_TOP for A, C and B are closed and A gets the new intent. With SINGLE_TOP alone, a
		// match that is not on top is skipped and a new instance is pushed.
		if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass() == type) {
					if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
						while (stack.size() > i + 1) {
							close(stack.remove(stack.size() - 1));
						}
					}
					// When the match is the top entry, no new instance is made; it receives the
					// intent and is resumed.
					if (i == stack.size() - 1) {
						stack.get(i).controller.newIntent(intent).resume();
						return;
					}
					break;
				}
			}
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			// The lower activity is paused before the new one is built and stopped after, as on a
			// device. It is not stopped if it finished meanwhile, since follow() closes it.
			below.controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.stop();
		}
		stack.add(new Entry(controller, intent, requestCode));
	}

	private void finish(int index) {
		// The last activity is paused and stopped but not destroyed and not given a result. It
		// stays in "ended" so its screen can still be inspected.
		if (stack.size() == 1) {
			// the last screen closes: on a device the process ends here
			stack.get(0).controller.pause().stop();
			ended = stack.remove(0).controller.get();
			return;
		}
		Entry entry = stack.remove(index);
		Activity done = entry.controller.get();
		// The result is read before close() destroys the activity.
		int resultCode = shadowOf(done).getResultCode();
		Intent data = shadowOf(done).getResultIntent();
		close(entry);
		// Only when the removed entry was the top is the one beneath restarted, given the result
		// and resumed. For stack A, B with B finishing at index 1, the size becomes 1, which
		// equals the index. A finished entry in the middle is only closed.
		if (index > 0 && index == stack.size()) {
			ActivityController<? extends Activity> caller = stack.get(index - 1).controller;
			caller.restart();
			if (entry.requestCode >= 0) {
				deliver(caller.get(), entry.requestCode, resultCode, data);
			}
			caller.resume();
		}
	}

	private static void close(Entry entry) {
		try {
			// If pause or stop throws, the activity is only destroyed.
			entry.controller.pause().stop().destroy();
		} catch (RuntimeException e) {
			// an activity that is already paused or stopped
			entry.controller.destroy();
		}
	}

	private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
		try {
			// Called by reflection because onActivityResult is protected in Activity.
			Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			method.setAccessible(true);
			method.invoke(caller, requestCode, resultCode, data);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The root views of all windows, bottom first: each activity of the stack with its dialogs and
	 * popups above it, then windows that no activity owns.
	 */
	@SuppressWarnings("unchecked")
	private List<View> windows() {
		List<View> all = new ArrayList<>();
		try {
			// The root views come from WindowManagerGlobal's mViews list. Only roots that are
			// visible and attached are kept.
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			java.lang.reflect.Field field = global.getDeclaredField("mViews");
			field.setAccessible(true);
			for (View view : (List<View>) field.get(instance)) {
				if (view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) {
					all.add(view);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		List<View> ordered = new ArrayList<>();
		List<Activity> activities = new ArrayList<>();
		for (Entry entry : stack) {
			activities.add(entry.controller.get());
		}
		// Once the stack is empty, the ended activity stands in so its windows stay ordered under
		// it.
		if (stack.isEmpty() && ended != null) {
			activities.add(ended);
		}
		for (Activity activity : activities) {
			View decor = activity.getWindow().getDecorView();
			if (all.contains(decor)) {
				ordered.add(decor);
			}
			for (View view : all) {
				// After an activity's decor come the other roots it owns, such as dialogs, in
				// WindowManagerGlobal's order.
				if (view != decor && owner(view) == activity) {
					ordered.add(view);
				}
			}
		}
		for (View view : all) {
			// Roots that no activity owns go last, so they count as topmost.
			if (owner(view) == null && !ordered.contains(view)) {
				ordered.add(view);
			}
		}
		return ordered;
	}

	private static Activity owner(View view) {
		Context context = view.getContext();
		try {
			// an activity's or a dialog's root: its window knows the context it was made for
			java.lang.reflect.Field window = view.getClass().getDeclaredField("mWindow");
			window.setAccessible(true);
			context = ((android.view.Window) window.get(view)).getContext();
		} catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
			// not a window's root: the view's own context
		}
		// Unwraps ContextWrapper layers until an Activity is found. It returns null when the chain
		// reaches a context that is neither.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown is false if the view or any ancestor is hidden, so such whole subtrees are
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Texts are trimmed and blank ones are dropped.
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private String describe() {
		Activity top = top();
		List<View> roots = windows();
		String window = top == null ? "(none)" : top.getClass().getSimpleName();
		// When the top root is not the top activity's decor, such as a dialog, its class is
		// appended after a " + ".
		if (!roots.isEmpty() && top != null && roots.get(roots.size() - 1) != top.getWindow().getDecorView()) {
			window += " + " + roots.get(roots.size() - 1).getClass().getSimpleName();
		}
		StringBuilder out = new StringBuilder("== ").append(window).append('\n');
		for (String text : texts()) {
			out.append("  ").append(text.replace('\n', ' ')).append('\n');
		}
		return out.toString();
	}

	/** Draws all windows into target/screens/NAME.png. */
	private String shot(String name) {
		List<View> roots = windows();
		// The bitmap takes the size of the top activity's window, or of the bottom root once no
		// activity remains.
		View base = top() != null ? top().getWindow().getDecorView() : roots.get(0);
		// At least 1 by 1, since a bitmap cannot have zero width or height.
		int width = Math.max(1, base.getWidth());
		int height = Math.max(1, base.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawn bottom first, so upper windows such as dialogs cover lower ones.
		for (View root : roots) {
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			root.draw(canvas);
			canvas.restore();
		}
		// The path is relative to the working directory.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return file.getPath();
	}

	/** The start: runs SCRIPT (or the default: launch, wait, show the first screens). */
	public static void main(String[] args) throws Exception {
		// Set before JUnitCore starts the Robolectric runner, which reads these properties.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// frames are drawn as on a device (scrolls and slides that run in computeScroll end)
		System.setProperty("robolectric.useRealDrawTraversals", "true");
		// JUnit builds Start itself, so the script path reaches it through a system property.
		System.setProperty("apphost.script", args.length > 0 ? args[0] : "");
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exits with 0 on success and 1 if the script failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the start's script inside Robolectric. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "xhdpi")
	public static class Start {
		@Test
		public void run() throws Exception {
			String path = System.getProperty("apphost.script", "");
			// "-": the commands come from standard input, each run as it arrives
			BufferedReader script = path.equals("-") ? new BufferedReader(new InputStreamReader(System.in, "UTF-8"))
					: new BufferedReader(new StringReader(path.isEmpty() ? DEFAULT_SCRIPT : new String(Files.readAllBytes(Paths.get(path)), "UTF-8")));
			AppHost host = AppHost.start().launch();
			// The first screen is printed before the script's first command.
			System.out.print(host.run("show"));
			for (String line = script.readLine(); line != null; line = script.readLine()) {
				// Blank lines and lines starting with "#" are skipped.
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				System.out.println("> " + line.trim());
				System.out.print(host.run(line));
				// Flushed after each command, so a caller feeding standard input sees each reply
				// as it arrives.
				System.out.flush();
			}
			host.stop();
		}
	}
}

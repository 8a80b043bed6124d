/*
 * Abstract base for the app's fragments. onCreate builds a ScreenAdapter that subclasses use to
 * scale text. showToast keeps at most one toast on screen, and openActivity starts an activity
 * with optional extras. MessageHandler forwards messages to the overridable onMessage hook.
 * Because onCreate runs before onCreateView in the fragment lifecycle, subclasses can rely on
 * helper being set when they build their views.
 */
package net.lorbetro.h5box.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import net.lorbetro.h5box.util.ScreenAdapter;

/**
 * 基础Fragment，有Toast、Handler和自动适应屏幕的类
 */
public abstract class BaseFragment extends Fragment {
	private Toast toast;
	protected ScreenAdapter helper;

	protected MessageHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is attached during onCreate, so the adapter gets a live context.
		helper = new ScreenAdapter(getActivity());
	}

	/**
	 * The previous toast is cancelled so a new message replaces it instead of waiting in a queue.
	 */
	public void showToast(String message) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * This overload takes a string resource id instead of text.
	 */
	public void showToast(int message) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 打开指定Activity
	 */
	public void openActivity(Class<?> className) {
		openActivity(className, null);
	}

	/**
	 * A null bundle starts the activity with no extras.
	 */
	public void openActivity(Class<?> className, Bundle bundle) {
		Intent intent = new Intent(getActivity(), className);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Subclasses override this hook. It gets each handler message while the fragment is still
	 * reachable.
	 */
	protected void onMessage(Message msg) {

	}

	/**
	 * The handler holds the fragment weakly, so messages that arrive after it is collected are
	 * dropped.
	 */
	static class MessageHandler extends Handler {

		/**
		 * A static nested class holds no hidden reference to the fragment, so this weak reference
		 * is the only link and queued messages do not keep the fragment alive.
		 */
		private WeakReference<BaseFragment> fragment;

		public MessageHandler(BaseFragment fragment) {
			this.fragment = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// get returns null once the fragment has been collected, and the message is then
			// ignored.
			BaseFragment _fragment = fragment.get();
			if (_fragment != null) {
				_fragment.onMessage(msg);
			}
		}

	}
}

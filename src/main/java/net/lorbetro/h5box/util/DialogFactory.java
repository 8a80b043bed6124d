/*
 * Builds loading, prompt and pay dialogs, setting message, button texts and how each may be
 * cancelled. The factory never calls show, so callers must. A noCancel flag installs a key
 * listener that consumes the back key, and touch-outside cancelling is set separately by each
 * method.
 */
package net.lorbetro.h5box.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.PayDialog;
import net.lorbetro.h5box.view.PromptDialog;

public class DialogFactory {
	
	/**
	 * With noCancel true the back key no longer closes the dialog; isOutsideCancel alone decides
	 * whether a touch outside does.
	 */
	public static LoadingDialog createDialog(Context context, String title, boolean noCancel, boolean isOutsideCancel){
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setMessage(title);
		if (noCancel) {
			dialog.setOnKeyListener(new BackKeyListener());
		}
		dialog.setCanceledOnTouchOutside(isOutsideCancel);
		return dialog;
	}
	
	/**
	 * A touch outside the dialog never cancels it. A click on the positive button goes to the
	 * given listener; the negative button only dismisses.
	 */
	public static PromptDialog createConfirmDialog(Context context, String positiveText, String negativeText, CharSequence message, View.OnClickListener listener){
		PromptDialog dialog = new PromptDialog(context);
		dialog.setMessage(message);
		dialog.setPositiveBtnText(positiveText);
		dialog.setNegativeBtnText(negativeText);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPositiveListener(listener);
		return dialog;
	}
	
	/**
	 * 创建等待框
	 * @param activity
	 * @param handler
	 * @return
	 */
	public static PayDialog createPayDialog(Activity activity, Handler handler){
		// No key listener is installed here, so back-key handling is whatever PayDialog itself
		// sets up.
		PayDialog dialog = new PayDialog(activity, handler);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	public static PromptDialog createAlertDialog(Context context, String positiveText, String negativeText, CharSequence message, boolean noCancel, boolean isOutsideCancel){
		PromptDialog dialog = new PromptDialog(context);
		dialog.setMessage(message);
		dialog.setPositiveBtnText(positiveText);
		dialog.setNegativeBtnText(negativeText);
		// Same back-key rule as createDialog, using a listener of its own class.
		if (noCancel) {
			dialog.setOnKeyListener(new BackKeyDismissListener());
		}
		dialog.setCanceledOnTouchOutside(isOutsideCancel);
		return dialog;
	}
	
}

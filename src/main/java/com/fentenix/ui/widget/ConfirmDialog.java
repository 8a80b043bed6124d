/*
 * Builds a dialog with no title from a layout found by name and keeps its message and button
 * views; callers then set the text, the button background and the click action.
 */
package com.fentenix.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentenix.ui.util.ResourceUtil;

/**
 * A message with one confirm button (layout aipay_comfirm_dialog_view: message tv_text, button tv_confirm_aipay).
 */
public class ConfirmDialog extends Dialog {
    private final TextView messageText;
    private final TextView confirmButton;

    public ConfirmDialog(Activity activity) {
        super(activity);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(activity, "aipay_comfirm_dialog_view"));
        // These views can be found only after setContentView has inflated the layout.
        this.messageText = (TextView) findViewById(ResourceUtil.getId(activity, "tv_text"));
        this.confirmButton = (TextView) findViewById(ResourceUtil.getId(activity, "tv_confirm_aipay"));
    }

    public void setConfirmBackground(int drawableId) {
        this.confirmButton.setBackgroundResource(drawableId);
    }

    public void setMessage(String message) {
        this.messageText.setText(message);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmButton.setOnClickListener(listener);
    }
}

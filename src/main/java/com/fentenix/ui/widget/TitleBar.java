/*
 * Wraps a title view that is already inflated, finding its back button and title text by resource
 * name in the app's package.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentenix.ui.util.ResourceUtil;

/**
 * The pay screens' title bar (layout aipay_title_bar): a back button and the title.
 */
public class TitleBar {
    private final View backView;
    private final TextView titleText;

    public TitleBar(Context context, View titleView) {
        // Both views are looked up once, here, and the setters reuse them, so titleView must
        // contain both ids.
        this.backView = titleView.findViewById(ResourceUtil.getId(context, "iv_leftbutton_aipay"));
        this.titleText = (TextView) titleView.findViewById(ResourceUtil.getId(context, "tv_title_aipay"));
    }

    public void setOnBackListener(View.OnClickListener listener) {
        this.backView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }
}

package com.fentenix.ui;

import android.app.Activity;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.IPayResultCallback;

/**
 * The card payment's result: shows its description; a paid order (1001) closes the pay screen.
 */
final class PayResultCallback implements IPayResultCallback {
    final NoCardPayView view;

    PayResultCallback(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void onPayResult(int code, String signValue, String resultInfo) {
        Toast.makeText(this.view.context, resultInfo, Toast.LENGTH_SHORT).show();
        if (code == 1001) {
            ((Activity) this.view.context).finish();
        }
    }
}

/*
 * Stores the result code and message, then runs a step task with itself as the callback; it picks
 * the refreshing task only for code 1001, and onStep later reads the stored values.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.IPayResultCallback;
import com.fentenix.ui.widget.StepCallback;

/**
 * The card payment's result, the pay flow's last step: shows its description; a paid order (1001) closes the pay
 * screen and, as it may change the pay account's balance, refreshes that account.
 */
final class PayResultCallback implements IPayResultCallback, StepCallback {
    final NoCardPayView view;
    private int code;
    private String resultInfo;

    PayResultCallback(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void onPayResult(int code, String signValue, String resultInfo) {
        this.code = code;
        // Both fields are set before the task starts, because onStep reads them rather than taking
        // arguments.
        this.resultInfo = resultInfo;
        (code == 1001 ? new StepWithRefreshTask(this.view, this) : new StepTask(this.view, this)).execute();
    }

    @Override
    public final void onStep() {
        Toast.makeText(this.view.context, this.resultInfo, Toast.LENGTH_SHORT).show();
        // Any code other than 1001 shows the message and leaves the pay screen open.
        if (this.code == 1001) {
            ((Activity) this.view.context).finish();
        }
    }
}

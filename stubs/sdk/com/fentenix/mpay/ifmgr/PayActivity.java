/*
 * Stand-in for the pay SDK's pay screen, opened by SDKApi.startPay: prepaid phone card payment
 * (com.fentenix.ui.NoCardPayView, the order's price checked) and bank card payment with an SMS code
 * (com.zenbevio.pay.sdk.CardPayment; layout fentenix_oneclickpay_layout_smsverify). Neither provider pays. Closing
 * the screen reports the result to the caller of startPay.
 */
package com.fentenix.mpay.ifmgr;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fentenix.pay.mobile.model.entity.PayParams;
import com.fentenix.ui.NoCardPayView;
import com.fentenix.ui.util.ResourceUtil;
import com.zenbevio.pay.sdk.CardPayment;

public class PayActivity extends Activity implements CardPayment.Listener, View.OnClickListener {

    private CardPayment cardPayment;
    private EditText cardNoEdit;
    private EditText smsCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayParams params = new PayParams();
        params.title = "充值卡支付";
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(new NoCardPayView(this, params, false, true, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View bank = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "fentenix_oneclickpay_layout_smsverify"), content, false);
        content.addView(bank);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
        cardNoEdit = (EditText) bank.findViewById(ResourceUtil.getId(this, "card_no"));
        smsCodeEdit = (EditText) bank.findViewById(ResourceUtil.getId(this, "oneclickpay_smscode"));
        bank.findViewById(ResourceUtil.getId(this, "oneclickpay_timecounter")).setOnClickListener(this);
        bank.findViewById(ResourceUtil.getId(this, "onclickpay_confirm")).setOnClickListener(this);
        cardPayment = new CardPayment(this, SDKApi.payOrder, SDKApi.payToken, this);
    }

    @Override
    public void onClick(View v) {
        String cardNo = cardNoEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cardNo)) {
            Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == ResourceUtil.getId(this, "oneclickpay_timecounter")) {
            cardPayment.sendSms(SDKApi.payOrder, cardNo);
        } else if (TextUtils.isEmpty(smsCodeEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            cardPayment.pay(cardNo, smsCodeEdit.getText().toString().trim());
        }
    }

    @Override
    public void onPaid(boolean paid) {
        SDKApi.setResult(paid ? 1001 : 1002, null, paid ? "支付成功" : "未支付");
        Toast.makeText(this, paid ? "支付成功" : "未支付", Toast.LENGTH_SHORT).show();
        if (paid) {
            finish();
        }
    }

    @Override
    public void onSmsSent(boolean sent) {
        Toast.makeText(this, sent ? "验证码已发送" : "验证码发送失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        SDKApi.closePay();
        super.onDestroy();
    }
}

/*
 * Shows the password-recovery screen, starting with FindPasswordBeginFragment.
 * requestPasswordReset posts the username asynchronously and shows a loading dialog. The reply
 * comes back through handler as MSG_FIND_PASSWORD to onMessage. There a "msg" of "ok" swaps in
 * FindPasswordEndFragment with the returned username and email; any other text refreshes the
 * captcha and is shown as a toast.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.fragment.FindPasswordBeginFragment;
import net.lorbetro.h5box.fragment.FindPasswordEndFragment;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.view.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseFragmentActivity {

    /**
     * The message what-code that postAsync uses to deliver the reset reply to onMessage.
     */
    private static final int MSG_FIND_PASSWORD = 101;

    private TextView backView;
    /**
     * Always the begin fragment; the end fragment is never stored here.
     */
    private Fragment currentFragment;
    private LoadingDialog loadingDialog;

    private View.OnClickListener backClickListener = new FindPasswordBackClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        // Must be assigned before any request, because postAsync delivers its reply through this
        // handler.
        handler = new BaseFragmentActivityHandler(this);
        initViews();
    }

    private void initViews() {
        backView = (TextView) findViewById(R.id.textview_back);
        TextView forwardView = (TextView) findViewById(R.id.textview_forward);
        TextView titleView = (TextView) findViewById(R.id.textview_title);
        helper.scaleText(backView);
        helper.scaleText(titleView);
        titleView.setText("找回密码");
        forwardView.setVisibility(View.GONE);
        backView.setOnClickListener(backClickListener);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        currentFragment = new FindPasswordBeginFragment();
        transaction.replace(R.id.fragment_container, currentFragment);
        transaction.commit();
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
        case MSG_FIND_PASSWORD:
            // The dialog is dismissed first, whatever the outcome.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (msg.arg1 == HttpUtil.resultSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // A missing "msg" yields "", which is not "ok", so it is treated as a failure.
                    String info = jsonObject.optString("msg");
                    if ("ok".equals(info)) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        FindPasswordEndFragment endFragment = new FindPasswordEndFragment();
                        Bundle arguments = new Bundle();
                        // Missing fields default to "" rather than null in the end fragment's
                        // arguments.
                        arguments.putString("username", jsonObject.optString("username", ""));
                        arguments.putString("email", jsonObject.optString("email", ""));
                        endFragment.setArguments(arguments);
                        transaction.replace(R.id.fragment_container, endFragment);
                        transaction.commit();
                    } else {
                        // A failed attempt refreshes the captcha before the server's text is shown
                        // as a toast.
                        if (currentFragment instanceof FindPasswordBeginFragment) {
                            ((FindPasswordBeginFragment) currentFragment).refreshCaptcha();
                        }
                        showToast(info);
                    }
                } catch (JSONException e) {
                    // On unparsable JSON the dialog is already closed and nothing is shown.
                    e.printStackTrace();
                }
            } else if (msg.arg1 == HttpUtil.resultTimeout) {
                showToastRes(R.string.http_timeout);
            } else {
                showToastRes(R.string.http_error);
            }
            break;
        }
    }

    public void requestPasswordReset(String username) {
        // Without a network connection nothing is sent and no dialog appears.
        if (HttpUtil.isNetworkConnected(this)) {
            String url = HttpUtil.baseUrl + HttpUtil.apiPath + "findpassword_j.ss";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            HttpUtil.postAsync(url, params, handler, MSG_FIND_PASSWORD, 0);
            // The dialog is created once and reused by later requests.
            if (loadingDialog == null) {
                loadingDialog = DialogFactory.createDialog(this, "正在发送请求", true, false);
            }
            loadingDialog.show();
        }
    }
}

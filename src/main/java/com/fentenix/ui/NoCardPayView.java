/*
 * Builds the screen for paying or recharging with a prepaid card. When payType is 2 the user picks
 * an operator and a face value from lists; otherwise a stored operator is picked and the card
 * value is typed in. The constructor runs loadOperators to fill the parallel
 * operatorKeys/operatorLabels lists and faceValues, and onClick later reads them through the
 * selectedOperator and selectedFaceValue indices. The constructor also needs MyApplication's
 * pricing response to be present. On submit the input is checked, and the payment goes either
 * straight to PayLauncher or through a confirm dialog when the face value exceeds the price.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.model.entity.PayParams;
import com.fentenix.pay.mobile.iapppaysecservice.price.PriceCalculator;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayLauncher;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayPluginRegistry;
import com.fentenix.pay.mobile.iapppaysecservice.utils.MoneyFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.SharedPrefs;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.util.ResourceUtil;
import com.fentenix.ui.widget.ConfirmDialog;
import com.fentenix.ui.widget.TitleBar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoCardPayView
        extends LinearLayout
        implements View.OnClickListener, PayHostView {
    static final String TAG = NoCardPayView.class.getSimpleName();
    /**
     * Starts at 2 but is replaced by payParams.getPayType() in the constructor. The value 2
     * selects the operator/face-value flow, and any other value selects the typed game-card flow.
     */
    int payType;
    /**
     * Index into operatorKeys and operatorLabels, and the preselected row of the operator dialog;
     * it starts at 0.
     */
    int selectedOperator;
    /**
     * Index into faceValues, and the preselected row of the face-value dialog.
     */
    int selectedFaceValue;
    Context context;
    ViewGroup predictLayout;
    TextView keyTypeText;
    EditText cardNumberEdit;
    EditText passwordEdit;
    SharedPrefs prefs;
    boolean isRecharge;
    /**
     * Kept parallel to operatorLabels: entry i of one describes the same operator as entry i of
     * the other.
     */
    List<String> operatorKeys;
    List<String> operatorLabels;
    /**
     * Integer strings in hundredths of the shown unit, taken only from the first operator that had
     * any allowed values.
     */
    List<String> faceValues;
    /**
     * Maps an operator key to the code passed to PayLauncher. It is created only when payType is 2
     * and stays null otherwise, so onClick reads it only in that branch.
     */
    private Map<String, String> operatorCodeMap;
    /**
     * Together with balanceCheck, decides which face values filterFaceValues keeps and whether
     * submit may need the confirm dialog.
     */
    private boolean priceCheck;
    private boolean balanceCheck;
    private PayParams payParams;
    private TitleBar titleBar;
    private ViewGroup operatorLayout;
    private ViewGroup faceValueLayout;
    private ViewGroup gameCardLayout;
    private EditText gameCardValue;
    private TextView faceValueText;
    private TextView predictValueText;
    private Button submitButton;
    private TextWatcher cardValueWatcher = new CardValueWatcher(this);

    /**
     * The steps must run in this order: payParams and prefs are set before loadOperators, because
     * it reads payType, payParams and prefs, and the lists it fills are read further down.
     */
    public NoCardPayView(Context context, PayParams payParams, boolean isRecharge, boolean priceCheck, boolean balanceCheck) {
        super(context);
        this.faceValues = new ArrayList<>();
        this.payType = 2;
        this.selectedOperator = 0;
        this.selectedFaceValue = 0;
        this.context = context;
        this.priceCheck = priceCheck;
        this.balanceCheck = balanceCheck;
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Screen type 0 inflates the layout ending in "_h"; every other value inflates the one
        // ending in "_v".
        if (SDKApi.mScreenType == 0) {
            LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "aipay_no_card_pay_h"), this);
        } else {
            LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "aipay_no_card_pay_v"), this);
        }
        this.payParams = payParams;
        this.isRecharge = isRecharge;
        this.payType = this.payParams.getPayType();
        this.prefs = new SharedPrefs(context);
        // Must come after payType is read from payParams; otherwise loadOperators would always
        // take the payType 2 branch.
        this.loadOperators();
        this.titleBar = new TitleBar(context, this.findViewById(ResourceUtil.getId(context, "v_title_aipay")));
        this.titleBar.setOnBackListener(new BackClickListener(this));
        this.titleBar.setTitle(payParams.title);
        this.operatorLayout = (ViewGroup) this.findViewById(ResourceUtil.getId(context, "operatorLayout"));
        this.faceValueLayout = (ViewGroup) this.findViewById(ResourceUtil.getId(context, "faceValueLayout"));
        this.gameCardLayout = (ViewGroup) this.findViewById(ResourceUtil.getId(context, "game_card_layout"));
        this.predictLayout = (ViewGroup) this.findViewById(ResourceUtil.getId(this.getContext(), "v_predict_layout"));
        this.gameCardValue = (EditText) this.findViewById(ResourceUtil.getId(context, "game_card_value"));
        this.keyTypeText = (TextView) this.findViewById(ResourceUtil.getId(context, "keyType"));
        this.faceValueText = (TextView) this.findViewById(ResourceUtil.getId(context, "faceValue"));
        this.predictValueText = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_predict_value"));
        this.cardNumberEdit = (EditText) this.findViewById(ResourceUtil.getId(context, "pay_no"));
        this.cardNumberEdit.addTextChangedListener(new CardNumberWatcher(this));
        this.passwordEdit = (EditText) this.findViewById(ResourceUtil.getId(context, "pay_pass"));
        this.submitButton = (Button) this.findViewById(ResourceUtil.getId(context, "btn_submit"));
        this.cardNumberEdit.setOnEditorActionListener(new CardNumberActionListener(this));
        this.passwordEdit.setOnEditorActionListener(new PasswordActionListener(this));
        // Skipped when no operator qualified, which leaves the operator label at its layout
        // default.
        if (this.operatorLabels.size() > 0) {
            this.keyTypeText.setText(this.operatorLabels.get(0));
        }
        // The button shows one of two fixed labels, chosen by whether this is a recharge.
        if (this.isRecharge) {
            this.submitButton.setText("\u5145\u503c");
        } else {
            this.submitButton.setText("\u652f\u4ed8");
        }
        // For payType 2 the first face value is shown, matching selectedFaceValue 0. Other types
        // hide the face-value picker and show the typed game-card value field instead.
        if (this.payType == 2) {
            if (this.faceValues.size() > 0) {
                this.faceValueText.setText(this.faceValues.get(0));
                this.showFaceValue(this.faceValues.get(0));
                if (this.isRecharge) {
                    this.showPredictValue(this.faceValues.get(0));
                }
            }
        } else {
            this.faceValueLayout.setVisibility(View.GONE);
            this.gameCardLayout.setVisibility(View.VISIBLE);
        }
        // Outside a recharge, the total is always based on the original price, whatever the face
        // value.
        if (!this.isRecharge) {
            this.showPredictValue(Integer.toString(PriceCalculator.getOriginalPrice(MyApplication.getInstance().mPricingMessageResponse.getPriceInfo())));
        }
        // The length limit counts any spaces typed in the number, because submit strips spaces
        // only afterwards.
        if (this.payType == 2) {
            this.cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
        } else {
            this.cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        }
        this.submitButton.setOnClickListener(this);
        this.operatorLayout.setOnClickListener(this);
        this.faceValueLayout.setOnClickListener(this);
        this.gameCardValue.addTextChangedListener(this.cardValueWatcher);
        if (this.payType == 2) {
            this.cardNumberEdit.setKeyListener(new CardNumberKeyListener(this));
        } else {
            this.cardNumberEdit.setKeyListener(new GameCardKeyListener(this));
        }
        this.passwordEdit.setKeyListener(new PasswordKeyListener(this));
    }

    // Face values of the operator that are allowed for the amount to pay
    final List<String> filterFaceValues(String operatorKey) {
        ArrayList<String> filterList = new ArrayList<String>();
        int price = PriceCalculator.getPayPrice(this.payParams, MyApplication.getInstance().mPricingMessageResponse.getPriceInfo());
        // The shortfall the card must cover once the account balance is used. For example, price
        // 1000 and balance 600 give 400.
        int differ = price - IpayAccountApi.getInstance().mBalance;
        List<String> faceValueList = null;
        // Any key other than the first two falls back to the telecom list.
        if ("shenzhoufu_pay_szx".equalsIgnoreCase(operatorKey)) {
            faceValueList = PayPluginRegistry.getInstance(this.context).getFaceValues("shenzhoufu_pay_szx");
        } else if ("shenzhoufu_pay_unicom".equalsIgnoreCase(operatorKey)) {
            faceValueList = PayPluginRegistry.getInstance(this.context).getFaceValues("shenzhoufu_pay_unicom");
        } else {
            faceValueList = PayPluginRegistry.getInstance(this.context).getFaceValues("shenzhoufu_pay_telecom");
        }

        // The three conditions exclude each other, so each element is added at most once. With
        // both checks, values of at least differ are kept; with priceCheck alone, values of at
        // least price; with no priceCheck, every value. Example: price 1000, differ 400 and values
        // 500, 1000, 3000 keep all three with both checks, but only 1000 and 3000 with priceCheck
        // alone.
        for (String element : faceValueList) {
            if (this.priceCheck && this.balanceCheck && Integer.parseInt(element) >= differ) {
                filterList.add(element);
            }
            if (this.priceCheck && !this.balanceCheck && Integer.parseInt(element) >= price) {
                filterList.add(element);
            }
            if (this.priceCheck) continue;
            filterList.add(element);
        }

        return filterList;
    }

    /**
     * The face value goes in as the recharge amount only when recharging (0 otherwise), and is
     * always passed again as a string.
     */
    final void startPay(String operatorCode, int faceValue, String cardNumber, String password) {
        PayLauncher.launch((Activity) this.context, this.isRecharge, this.payType, MyApplication.getInstance().mPricingMessageResponse.getPriceInfo(), this.payParams, this.isRecharge ? faceValue : 0, new PayResultCallback(this), cardNumber, password, operatorCode, faceValue + "");
    }

    private void loadOperators() {
        this.operatorKeys = new ArrayList<>();
        this.operatorLabels = new ArrayList<>();
        // For payType 2 the three operators are fixed, and each is listed only if filterFaceValues
        // leaves it at least one value.
        if (this.payType == 2) {
            this.operatorCodeMap = new HashMap<>();
            this.operatorCodeMap.put("shenzhoufu_pay_szx", "0");
            this.operatorCodeMap.put("shenzhoufu_pay_unicom", "1");
            this.operatorCodeMap.put("shenzhoufu_pay_telecom", "2");

            List<String> szxFaceValues = this.filterFaceValues("shenzhoufu_pay_szx");

            if (szxFaceValues.size() > 0) {
                // faceValues is filled from the first listed operator only, so at start it matches
                // selectedOperator 0.
                this.faceValues.addAll(szxFaceValues);
                this.operatorKeys.add("shenzhoufu_pay_szx");
                this.operatorLabels.add(ResourceUtil.getString(this.getContext(), "aipay_op_yidong"));
            }
            List<String> unicomFaceValues = this.filterFaceValues("shenzhoufu_pay_unicom");
            if (unicomFaceValues.size() > 0) {
                if (this.faceValues.size() <= 0)
                    this.faceValues.addAll(unicomFaceValues);
                this.operatorKeys.add("shenzhoufu_pay_unicom");
                this.operatorLabels.add(ResourceUtil.getString(this.getContext(), "aipay_op_liantong"));
            }
            List<String> telecomFaceValues = this.filterFaceValues("shenzhoufu_pay_telecom");
            if (telecomFaceValues.size() > 0) {
                if (this.faceValues.size() <= 0)
                    this.faceValues.addAll(telecomFaceValues);
                this.operatorKeys.add("shenzhoufu_pay_telecom");
                this.operatorLabels.add(ResourceUtil.getString(this.getContext(), "aipay_op_dianxin"));
            }
        } else {
            // Other pay types read a count under "dianka_num" and then entries "dianka_0" and
            // upward. Each entry has the form key#label, so it must contain '#'; empty entries are
            // skipped.
            int entrys = Integer.parseInt(this.prefs.getString("dianka_num", "0"));
            for (int i = 0; i < entrys; ++i) {
                String entry = this.prefs.getString("dianka_" + i, "");
                if (TextUtils.isEmpty(entry)) continue;
                String[] parts = entry.split("#");
                String key = parts[0];
                String operator = parts[1];
                this.operatorKeys.add(key);
                this.operatorLabels.add(operator);
            }
        }
    }

    final void showFaceValue(String faceValue) {
        // Divides hundredths by 100 and truncates to whole units. For example, "2550" becomes
        // 25.5, which is shown as 25.
        BigDecimal bigDecimal = new BigDecimal(faceValue).divide(new BigDecimal(100));
        this.faceValueText.setText(String.format(ResourceUtil.getString(this.context, "aipay_balance_yuan"), bigDecimal.intValue()));
    }

    private void showFaceValueDialog() {
        String[] items = new String[this.faceValues.size()];
        for (int i = 0; i < this.faceValues.size(); ++i) {
            // Unlike showFaceValue, this keeps the fraction: "5000" is listed as 50 and "2550" as
            // 25.5.
            items[i] = new BigDecimal(this.faceValues.get(i)).divide(new BigDecimal(100)).toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setSingleChoiceItems(items, this.selectedFaceValue, new FaceValueSelectListener(this));
        builder.show();
    }

    /**
     * Sets the text at once, but the layout is shown or hidden through posted runnables, so the
     * visibility changes only when the layout's message queue runs them.
     */
    final void showPredictValue(String amountValue) {
        String text;
        BigDecimal amount;
        BigDecimal decimal;
        if (this.isRecharge) {
            if (TextUtils.isEmpty(amountValue)) {
                this.predictLayout.post(new HidePredictRunnable(this));
            } else {
                this.predictLayout.post(new ShowPredictRunnable(this));
                decimal = new BigDecimal(0);
                amount = new BigDecimal(amountValue);
                // feeRate is a percentage. The fee is the amount times the rate over 100,
                // truncated to an integer.
                if (Float.parseFloat(this.payParams.feeRate) > 0.0f) {
                    BigDecimal feeAmount = amount.multiply(new BigDecimal(Float.parseFloat(this.payParams.feeRate)).divide(new BigDecimal(100)));
                    decimal = new BigDecimal(feeAmount.intValue());
                }
                // Worked example: amount 1000 with feeRate "5" gives a fee of 50, and (1000 - 50)
                // / 100 * 10 = 95, shown as "95.0". The fee part is then appended as 0.5.
                BigDecimal predictValue = amount.subtract(decimal).divide(new BigDecimal(100)).multiply(new BigDecimal(10));
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                text = String.format(ResourceUtil.getString(this.context, "aipay_predict_value"), decimalFormat.format(predictValue));
                if (decimal.intValue() > 0) {
                    String addValue = decimal.divide(new BigDecimal(100)).toString();
                    text = text + String.format(ResourceUtil.getString(this.getContext(), "aipay_predict_add"), addValue);
                }
                this.predictValueText.setText(text);
            }
        } else {
            this.predictLayout.post(new ShowTotalRunnable(this));
            amount = new BigDecimal(amountValue);
            decimal = new BigDecimal(0);
            // A priceRate above 100 adds a surcharge of amount * (priceRate - 100) / 100,
            // truncated. For example, 1000 at rate 120 gives 200 extra, a total of "12" and
            // charges of "2".
            if (this.payParams.priceRate > 100) {
                BigDecimal chargeAmount = amount.multiply(new BigDecimal(this.payParams.priceRate - 100).divide(new BigDecimal(100)));
                decimal = new BigDecimal(chargeAmount.intValue());
            } else if (this.payParams.priceRate < 100) {
                // A priceRate below 100 scales the amount itself, for example 1000 at rate 80
                // becomes 800. If the result truncates to 0 it is raised to 1, so a total is never
                // shown as zero.
                amount = amount.multiply(new BigDecimal(this.payParams.priceRate)).divide(new BigDecimal(100));
                if (amount.intValue() == 0) {
                    amount = new BigDecimal(1);
                }
            }
            text = String.format(ResourceUtil.getString(this.context, "aipay_total_price"), amount.add(decimal).divide(new BigDecimal(100)).toString());
            if (decimal.intValue() > 0) {
                String chargeValue = decimal.divide(new BigDecimal(100)).toString();
                text = text + String.format(ResourceUtil.getString(this.context, "aipay_total_charges"), chargeValue);
            }
            this.predictValueText.setText(text);
        }
    }

    private void showToast(String text) {
        Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches on the clicked view's id: the operator row opens a single-choice dialog, the
     * face-value row opens the face-value dialog, and the submit button validates the input and
     * pays.
     */
    @Override
    public void onClick(View v) {
        String operatorCode;
        int faceValue;
        if (v.getId() == ResourceUtil.getId(this.getContext(), "operatorLayout")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setSingleChoiceItems(this.operatorLabels.toArray(new String[this.operatorLabels.size()]), this.selectedOperator, new OperatorSelectListener(this));
            builder.show();
        } else if (v.getId() == ResourceUtil.getId(this.getContext(), "faceValueLayout")) {
            this.showFaceValueDialog();
        } else if (v.getId() == ResourceUtil.getId(this.getContext(), "btn_submit")) {
            // Checks run in this order: card number (after trimming and removing spaces), then
            // password present, then password at least 6 characters. The first check that fails
            // shows a toast and stops.
            String cardNumberValue = this.cardNumberEdit.getText().toString().trim();
            String passwordValue = this.passwordEdit.getText().toString().trim();
            cardNumberValue = cardNumberValue.replaceAll(" ", "");
            if (TextUtils.isEmpty(cardNumberValue)) {
                this.showToast(ResourceUtil.getString(this.context, "aipay_card_not_empty"));
            } else if (TextUtils.isEmpty(passwordValue)) {
                this.showToast(ResourceUtil.getString(this.context, "aipay_pwd_not_empty"));
            } else if (passwordValue.length() < 6) {
                this.showToast(ResourceUtil.getString(this.context, "aipay_pwd_invalid"));
            } else {
                int price = PriceCalculator.getPayPrice(this.payParams, MyApplication.getInstance().mPricingMessageResponse.getPriceInfo());
                if (this.payType == 2) {
                    // Relies on operatorCodeMap, which exists only in this pay type, and on both
                    // selected indices being in range.
                    operatorCode = this.operatorCodeMap.get(this.operatorKeys.get(this.selectedOperator));
                    faceValue = Integer.parseInt(this.faceValues.get(this.selectedFaceValue));
                } else {
                    String gameCardValueStr = this.gameCardValue.getText().toString().trim();
                    if (TextUtils.isEmpty(gameCardValueStr)) {
                        this.showToast(ResourceUtil.getString(this.context, "aipay_value_not_empty"));
                        return;
                    }
                    // For typed card values the checks are: required, at most 1000, and, when not
                    // recharging, worth at least the price (the value is in whole units, hence *
                    // 100).
                    if (Integer.parseInt(gameCardValueStr) > 1000) {
                        this.showToast(ResourceUtil.getString(this.context, "aipay_gamecard_value_strict"));
                        return;
                    }
                    if (!this.isRecharge && Integer.parseInt(gameCardValueStr) * 100 < price) {
                        this.showToast(ResourceUtil.getString(this.context, "aipay_value_not_enough"));
                        return;
                    }
                    operatorCode = this.operatorKeys.get(this.selectedOperator);
                    int value = Integer.parseInt(gameCardValueStr);
                    if (value <= 0 || value > 99999) {
                        this.showToast(ResourceUtil.getString(this.getContext(), "aipay_value_invalid"));
                        return;
                    }
                    // Converts whole units to the hundredths used everywhere else; for example, 50
                    // becomes 5000.
                    faceValue = new BigDecimal(value).multiply(new BigDecimal(100)).intValue();
                }
                // Only when priceCheck is on and balanceCheck is off does a mismatch need
                // handling. A face value below the price shows a fixed notice and does nothing
                // more.
                if (this.priceCheck && !this.balanceCheck && faceValue != price) {
                    boolean tipsToContinue = false;
                    if (price > faceValue) {
                        Toast.makeText(this.context, "\u6240\u9009\u9762\u989d\u5c0f\u4e8e\u652f\u4ed8\u91d1\u989d.", 0).show();
                        tipsToContinue = false;
                    } else if (price < faceValue) {
                        tipsToContinue = true;
                    }
                    if (tipsToContinue) {
                        // A surplus is allowed only when the wallet is supported and walletMode is
                        // 1; otherwise a fixed notice is shown and submit stops.
                        if (!MyApplication.getInstance().isSupportWallet || this.payParams.walletMode != 1) {
                            Toast.makeText(this.context, "\u9762\u989d\u4e0e\u652f\u4ed8\u91d1\u989d\u4e0d\u4e00\u81f4\uff0c\u4e0d\u80fd\u8fdb\u884c\u652f\u4ed8\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u9762\u989d\u6216\u5176\u5b83\u652f\u4ed8\u65b9\u5f0f", 0).show();
                            return;
                        }
                        String chargeString = "";
                        // The surplus, less any fee. For example, face 5000, price 3000 and
                        // feeRate "10" give charges of 2000, a fee of 200, and 1800 remaining.
                        int charges = faceValue - price;
                        if (Float.parseFloat(this.payParams.feeRate) > 0.0f) {
                            BigDecimal bigDecimal = new BigDecimal(charges);
                            BigDecimal multiply = new BigDecimal(this.payParams.feeRate);
                            charges = bigDecimal
                                    .multiply(multiply.divide(new BigDecimal(100)))
                                    .intValue();
                            chargeString = this.context.getString(ResourceUtil.getStringId(this.context, "aipay_cardpay_charge_fee"), MoneyFormatter.format(charges, ""));
                            charges = faceValue - price - charges;
                        }
                        String chargeValue = MoneyFormatter.format(charges, "");
                        // The message joins the tips text (face value, price, remaining surplus),
                        // the optional fee text and the continue prompt.
                        String payWaysNotice = this.context.getString(ResourceUtil.getStringId(this.context, "aipay_cardpay_tips"), MoneyFormatter.format(faceValue, ""), MoneyFormatter.format(price, ""), chargeValue) + chargeString + this.context.getString(ResourceUtil.getStringId(this.context, "aipay_cardpay_continue"));
                        ConfirmDialog dialog = new ConfirmDialog((Activity) this.context);
                        dialog.setConfirmBackground(ResourceUtil.getDrawableId((Activity) this.context, "aipay_bt_confirm_bg_normal"));
                        dialog.setMessage(payWaysNotice);
                        dialog.setOnConfirmListener(
                                new ConfirmPayListener(this, dialog, operatorCode, faceValue, cardNumberValue, passwordValue));
                        dialog.show();
                    }
                } else {
                    // Reached when priceCheck is off, balanceCheck is on, or the face value equals
                    // the price.
                    this.startPay(operatorCode, faceValue, cardNumberValue, passwordValue);
                }
            }
        }
    }
}

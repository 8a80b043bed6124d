/*
 * Purchase dialog that shows an item, lets the user pick a quantity, prices it in gold and reports
 * the outcome to a Handler as messages. setPayInfo loads the item and balance, and the plus and
 * minus buttons change the quantity through clampQuantity. That method ends in refreshPrice, which
 * sets the cost and decides between paying and topping up. The pay button goes to submitPayment,
 * which sends message 103 when the balance covers the cost or test mode is on, and 102 with the
 * shortfall otherwise; cancel sends 104.
 */
package net.lorbetro.h5box.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.GameActivity;
import net.lorbetro.h5box.util.ScreenAdapter;

public class PayDialog extends Dialog {
    private View rootView;
    private TextView titleText;
    private TextView goodsText;
    private TextView goldText;
    private TextView hintText;
    private EditText amountEdit;
    private Button minusButton;
    private Button plusButton;
    private Button payButton;
    private Button cancelButton;
    private String goodsName;
    private String productId;
    /**
     * Package-private so PayDialogClickListener can step it; clampQuantity pulls it back into
     * 0..999999.
     */
    int quantity;
    private int unitPrice;
    private int goldOwned;
    private int cost;
    /**
     * True when the balance covers the cost or test mode is on; set only by refreshPrice.
     */
    private boolean payable;
    private String extraData;
    private boolean testMode;
    private boolean goldLoaded;
    private View.OnClickListener clickListener = new PayDialogClickListener(this);
    /**
     * Receives the dialog's outcomes as messages 102, 103 and 104.
     */
    Handler handler;
    Activity activity;
    DialogInterface.OnShowListener showListener;

    DialogInterface.OnDismissListener dismissListener;
    public PayDialog(Activity activity, Handler handler) {
        super(activity, R.style.MyDialogTheme);
        this.activity = activity;
        this.handler = handler;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay, null);
        titleText = (TextView) this.rootView.findViewById(R.id.textview_title);
        goodsText = (TextView) this.rootView.findViewById(R.id.textview_goods);
        goldText = (TextView) this.rootView.findViewById(R.id.textview_gold);
        hintText = (TextView) this.rootView.findViewById(R.id.textview_hint);
        amountEdit = (EditText) this.rootView.findViewById(R.id.edittext_amount);
        minusButton = (Button) this.rootView.findViewById(R.id.button_minus);
        plusButton = (Button) this.rootView.findViewById(R.id.button_plus);
        payButton = (Button) this.rootView.findViewById(R.id.button_pay);
        cancelButton = (Button) this.rootView.findViewById(R.id.button_pay_cancel);
        TextView label1=(TextView)this.rootView.findViewById(R.id.textview_1);
        TextView label2=(TextView)this.rootView.findViewById(R.id.textview_2);
        ScreenAdapter screenAdapter=new ScreenAdapter(activity);
        screenAdapter.scaleText(titleText);
        screenAdapter.scaleText(goodsText);
        screenAdapter.scaleText(goldText);
        screenAdapter.scaleText(hintText);
        screenAdapter.scaleText(amountEdit);
        screenAdapter.scaleText(payButton);
        screenAdapter.scaleText(cancelButton);
        screenAdapter.scaleText(label1);
        screenAdapter.scaleText(label2);
        this.setContentView(rootView);
        super.setOnShowListener(new PayDialogShowListener(this));
        super.setOnDismissListener(new PayDialogDismissListener(this));
        // Registered before the setText calls that follow, so the watcher also sees the initial
        // "0" and each later text set by this class.
        amountEdit.addTextChangedListener(new QuantityWatcher(this));
        label1.setText("物品：");
        label2.setText("金额：");
        this.payButton.setText("确定");
        this.cancelButton.setText("取消");
        this.amountEdit.setText("0");

        minusButton.setOnClickListener(this.clickListener);
        plusButton.setOnClickListener(this.clickListener);
        payButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);
    }

    public int getProductPrice() {
        return unitPrice;
    }

    public String getProductName() {
        return goodsName;
    }

    public String getProductId() {
        return productId;
    }

    public int getProductNum() {
        return quantity;
    }

    /**
     * Reprices at once, so the pay button and shortage hint follow a balance that arrives after
     * the dialog is filled.
     */
    public void setGoldOwned(int gold) {
        this.goldOwned = gold;
        refreshPrice();
    }

    public void setGoldLoaded(boolean loaded) {
        this.goldLoaded = loaded;
    }

    /**
     * 注意：quantity的改变，必须在UI线程中调用。
     */
    final void clampQuantity(boolean refreshText) {
        // 超过最大数量
        if (quantity > 999999) {
            quantity = 999999;
            // An over-limit value such as 1000000 is cut to 999999 and written back so the box
            // matches.
            amountEdit.setText(quantity + "");
            // 最小数量不能小于0
        } else if (quantity < 0) {
            quantity = 0;
            amountEdit.setText(quantity + "");
        } else if (refreshText) {
            // With refreshText false and an in-range quantity, the box keeps its text as it is;
            // writing it again would fire the text watcher once more.
            amountEdit.setText(quantity + "");
        }
        refreshPrice();
    }

    private void refreshPrice() {
        // 注意要用ceil，而不能用floor
        cost = (int) Math.ceil((double) quantity * (double) unitPrice * 0.1);
        // 余额不足
        if (goldOwned < cost&&!testMode) {
            // Cost is a tenth of the price total, rounded up: quantity 3 at unit price 15 gives
            // 4.5, so 5; with 2 gold owned, the button reads 充值 and the hint asks for 3 more.
            payable = false;
            payButton.setText("充值");
            // 设置提示文字的颜色
            String costStr=String.valueOf(cost-goldOwned);
            SpannableString ss = new SpannableString("您的金豆不足，还需"+costStr+"金豆");
            ForegroundColorSpan span = new ForegroundColorSpan((activity
                    .getResources().getColor(R.color.custom_yellow_ffb004)));
            // The fixed prefix is 9 characters long, so the span colours exactly the shortfall
            // digits.
            ss.setSpan(span, 9, 9 + costStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setText(ss);
            hintText.setVisibility(View.VISIBLE);
            // 余额充足
        } else {
            payable = true;
            payButton.setText("确定");
            hintText.setVisibility(View.INVISIBLE);
        }
        // Test mode never reaches the shortage branch, since the condition above requires it off,
        // and it replaces the button text and hint afterwards.
        if(testMode){
            payButton.setText("确定支付");
            hintText.setText("支付测试");
            hintText.setVisibility(View.VISIBLE);
        }
        // The gold line shows the cost of the order, not the balance.
        goldText.setText(cost + "");
    }

    /**
     * 提交支付
     */
    public void submitPayment(boolean inactive) {
        // 可以直接支付
        if (payable) {
            // A payable order with quantity 0 only shows a toast, which needs the activity to be a
            // GameActivity.
            if (quantity > 0) {
                if(testMode){
                    // Message 103 carries 203 in both arguments in test mode and 202 otherwise.
                    handler.obtainMessage(103, 203,
                            203).sendToTarget();
                }else{
                    handler.obtainMessage(103, 202,
                            202).sendToTarget();
                }
            } else {
                ((GameActivity)activity).showToast("数量必须大于0个");
            }
            // 金豆不足
        } else if (!inactive) {
            // The shortfall goes in arg1: cost 5 and 2 gold owned send 3. An inactive call sends
            // nothing when the balance is short.
            handler.obtainMessage(102, cost - goldOwned, 0)
                    .sendToTarget();
        }
    }

    public String getExtra() {
        return extraData;
    }

    /**
     * Sets all fields, writes the quantity into the amount box (whose watcher clamps it to
     * 0..999999), then prices. goodsText keeps name x quantity from this call even after the
     * buttons change the quantity.
     */
    public void setPayInfo(String title, String name, String productId, int quantity,
                          int unitPrice, int goldOwned, String extraData, boolean testMode) {
        this.goodsName = name;
        this.productId = productId;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.extraData = extraData;
        this.goldOwned = goldOwned;
        // Stored before refreshPrice runs, so pricing skips the shortage check in test mode.
        this.testMode=testMode;
        if(testMode){
            payButton.setText("确定支付");
            cancelButton.setText("测试失败");
        }else{
            payButton.setText("确定");
            cancelButton.setText("取消");
        }
        // This setText passes through the amount box's text watcher before the final pricing
        // below.
        amountEdit.setText(this.quantity + "");
        if (this.goodsName != null) {
            goodsText.setText(name + "x" + this.quantity);
        }
        if (title != null) {
            titleText.setText(title);
        }
        // Prices with the final quantity, balance and test flag.
        refreshPrice();
    }
}

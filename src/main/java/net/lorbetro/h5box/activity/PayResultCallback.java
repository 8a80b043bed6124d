/*
 * Turns the payment library's result code into a toast on the account screen: 1001 success, 1003
 * cancelled, 1004 result pending, anything else failure.
 */
package net.lorbetro.h5box.activity;

import com.fentenix.mpay.ifmgr.IPayResultCallback;
import com.fentenix.mpay.tools.PayRequest;

class PayResultCallback implements IPayResultCallback {
	final AccountActivity owner;
	
	PayResultCallback(AccountActivity activity){
		owner = activity;
	}
	
	@Override
	public void onPayResult(int code, String signValue, String resultInfo) { 
		// 支付结果code
		// 签名信息signValue
		// 支付结果描述resultInfo
		if (1001 == code) {
			// A success without a signature closes the account screen instead of refreshing the
			// balance.
			if (null == signValue) {
				owner.showToast("莫得签名值！");
				owner.finish();
				return;
			}
			// 验证签名
			if (!PayRequest.isLegalSign(signValue, "QzAzNDMzMDlBQTZDQTRDOTM0QTFDQzYxMTM5OURGRDA4NkRFNDg3Qk1UUXdOakU1T1RVMk1UUTNPVFUyTXpNeU1qTXJNVFEwT0RVNE1qQXhORFl6TmpRNE9USXpOVFE0TURZd01EVTRNemN6TVRNMU9EWXdNams1")) {
				owner.showToast("支付成功,但签名验证失败!");
			} else {
				owner.requestGoldBalance();//重新查询余额
				owner.showToast("支付成功！");
			}
		} else if (1003 == code) {
			owner.showToast("取消支付！");
		} else if (1004 == code) {
			owner.showToast("稍后返回支付结果!");
		} else {
			owner.showToast("支付失败！");
		}
	}
}

/*
 * Stand-in for the pay SDK's state holder com.fentenix.plat.MyApplication: the pricing reply of the current order and
 * whether the wallet may take the change of a card. No pay provider: price 0, no wallet.
 */
package com.fentenix.plat;

import com.fentenix.pay.mobile.model.entity.PricingMessageResponse;

public class MyApplication {
    private static MyApplication instance;
    public PricingMessageResponse mPricingMessageResponse = new PricingMessageResponse();
    public boolean isSupportWallet;

    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }
}

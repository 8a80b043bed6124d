/*
 * Stand-in for the pay SDK's pricing reply from the pay server. There is no pay server: the price is 0.
 */
package com.fentenix.pay.mobile.model.entity;

public class PricingMessageResponse {
    private final PriceInfo priceInfo = new PriceInfo();

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }
}

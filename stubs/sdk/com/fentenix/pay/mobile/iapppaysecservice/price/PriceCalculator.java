/*
 * Stand-in for the pay SDK's com.fentenix.pay.mobile.iapppaysecservice.price.PriceCalculator: prices in fen.
 */
package com.fentenix.pay.mobile.iapppaysecservice.price;

import com.fentenix.pay.mobile.model.entity.PayParams;
import com.fentenix.pay.mobile.model.entity.PriceInfo;

public class PriceCalculator {
    /** The order's price. */
    public static int getOriginalPrice(PriceInfo priceInfo) {
        return priceInfo.price;
    }

    /** The price to pay with this pay type: the stand-in's pay types add nothing to the order's price. */
    public static int getPayPrice(PayParams payParams, PriceInfo priceInfo) {
        return priceInfo.price;
    }
}

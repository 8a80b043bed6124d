/*
 * Stand-in for the pay SDK's com.fentenix.pay.mobile.iapppaysecservice.utils.MoneyFormatter: fen as yuan text.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import java.math.BigDecimal;

public class MoneyFormatter {
    /** E.g. format(1550, "元") gives "15.50元". */
    public static String format(int fen, String unit) {
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString() + unit;
    }
}

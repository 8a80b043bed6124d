/*
 * Stand-in for the pay SDK's price of the order being paid, in fen.
 */
package com.fentenix.pay.mobile.model.entity;

public class PriceInfo {
    public int price;
}

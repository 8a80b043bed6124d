/*
 * Stand-in for the card pay SDK's com.zenbevio.pay.sdk.model.CardInfo: the bank card a payment is made with.
 */
package com.zenbevio.pay.sdk.model;

public class CardInfo {
    public final String cardNo;

    public CardInfo(String cardNo) {
        this.cardNo = cardNo;
    }
}

package com.zenbevio.pay.sdk;

import com.zenbevio.pay.sdk.model.CardInfo;

/**
 * Carries out a payment's requests: paying with a card and asking for the SMS code.
 */
interface PaymentHandler {
    void pay(CardInfo cardInfo, String smsCode);

    void sendSms(String orderNo, String cardNo);
}

/*
 * Stand-in for the pay SDK's account com.fentenix.openid.IpayAccountApi: the user's wallet balance in fen. There is
 * no pay provider, so the balance is 0 and refreshing finds no other.
 */
package com.fentenix.openid;

public class IpayAccountApi {
    private static IpayAccountApi instance;
    public int mBalance;

    public static synchronized IpayAccountApi getInstance() {
        if (instance == null) {
            instance = new IpayAccountApi();
        }
        return instance;
    }

    /** Reloads the balance from the provider. */
    public void refresh() {
        mBalance = 0;
    }
}

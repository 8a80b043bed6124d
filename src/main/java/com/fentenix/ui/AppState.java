/*
 * Keeps one AppState, created on the first getInstance call; the synchronized getter stops two
 * threads from building two of them, and the account object is fetched once, when it is built.
 */
package com.fentenix.ui;

import com.fentenix.openid.IpayAccountApi;

/**
 * The pay screens' shared state: the user's pay account, refreshed after a step that may change its balance.
 */
final class AppState {
    private static AppState instance;
    final IpayAccountApi state = IpayAccountApi.getInstance();

    static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
}

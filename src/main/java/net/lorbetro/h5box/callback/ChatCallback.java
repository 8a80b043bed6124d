/*
 * Callbacks for connection and login lifecycle events and for messages received or spoken on a
 * Subscription.
 */
package net.lorbetro.h5box.callback;

import net.lorbetro.h5box.model.Subscription;

public interface ChatCallback {
    void onConnectSuccess();

    void onConnectFailed(boolean isReconnect);

    void onLoginSuccess();

    void onLoggedOut();

    void onConnecting();

    void onMessageReceived(Subscription subscription, boolean scroll);

    void onSpeak(Subscription subscription);

}

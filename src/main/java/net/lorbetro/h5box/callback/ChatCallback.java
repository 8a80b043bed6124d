package net.lorbetro.h5box.callback;

import net.lorbetro.h5box.model.Subscription;

/**
 * Listener for connection and subscription state changes.
 */
public interface ChatCallback {
    void onConnected();

    void onConnectionChanged(boolean loggingIn);

    void onLoggedIn();

    void onDisconnected();

    void onReconnecting();

    void onSubscriptionChanged(Subscription subscription, boolean changed);

    void onSubscriptionRemoved(Subscription subscription);

}

/*
 * Timer task that, unless ChatClient's pending task has been cleared, clears it under LOCK and
 * starts a new connection with reconnect(true).
 */
package net.lorbetro.h5box.callback;

import java.util.TimerTask;

class ReconnectTask extends TimerTask {

    final ConnectTask connectTask;

    ReconnectTask(ConnectTask connectTask) {
        this.connectTask = connectTask;
    }

    @Override
    public void run() {
        synchronized (ChatClient.LOCK) {
            if (connectTask.client.pendingTask == null)
                return;
            connectTask.client.pendingTask = null;
        }

        // 重连
        connectTask.client.reconnect(true);
    }

}

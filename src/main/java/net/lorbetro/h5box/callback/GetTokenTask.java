/*
 * Timer task that waits for ChatManager to have a device id. While the id is empty it schedules
 * itself again through scheduleGetToken, and once the id is set it connects through
 * scheduleReconnect.
 */
package net.lorbetro.h5box.callback;

import android.text.TextUtils;

import java.util.TimerTask;

import net.lorbetro.h5box.util.ChatManager;

class GetTokenTask extends TimerTask {

    private final boolean autoReconnect;
    final ChatClient client;


    GetTokenTask(ChatClient client, boolean autoReconnect) {
        this.client = client;
        this.autoReconnect = autoReconnect;
    }

    @Override
    public void run() {
        // A null field means cancelPending ran after this task was scheduled.
        synchronized (ChatClient.LOCK) {
            if (client.pendingTask == null) {
                return;
            }
            client.pendingTask = null;
        }

        // 刷新Token
        if (TextUtils.isEmpty(ChatManager.getInstance().getDevId())) {
            client.scheduleGetToken(autoReconnect);
        } else {
            client.scheduleReconnect(autoReconnect);
        }
    }

}

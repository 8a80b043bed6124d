/*
 * Timer task that, unless ChatClient's pending task has been cleared, clears it under LOCK and
 * asks ChatManager to fetch the server list again.
 */
package net.lorbetro.h5box.callback;

import java.util.TimerTask;

import net.lorbetro.h5box.util.ChatManager;

class GetServersTask extends TimerTask {

    final ChatClient client;

    GetServersTask(ChatClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        synchronized (ChatClient.LOCK) {
            if (client.pendingTask == null) {
                return;
            }
            client.pendingTask = null;
        }
        //获取聊天服务
        ChatManager.getInstance().fetchServers(true);
    }

}

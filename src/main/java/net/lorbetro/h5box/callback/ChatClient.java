/*
 * Singleton that holds the chat server list, the current Netty channel context and at most one
 * pending timer task, and drives the connect and retry cycle. handleServers parses a server list
 * and then either waits for a device id or connects, while reconnect hands a ConnectTask to the
 * shared executor. The connecting flag is checked and set under LOCK, so only one ConnectTask is
 * started until that flag is cleared. ChatHandler reports channel events back through setChannel,
 * onChannelActive and onChannelRemoved, and ConnectTask calls onChannelInactive when its
 * connection ends. Each timer task returns early if pendingTask is already null when it fires,
 * which is how cancelPending stops them.
 */
package net.lorbetro.h5box.callback;

import io.netty.channel.ChannelHandlerContext;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lorbetro.h5box.MyApplication;
import net.lorbetro.h5box.command.JsonCommand;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatClient {

    private static ChatClient instance;
    public static String TAG = "chat_client";
    /**
     * Delay in ms used when offline; replaced by reconnectTime1 seconds from the server list, so
     * reconnectTime1 = 30 gives 30000.
     */
    static long reconnectDelay = 60 * 1000;//1分钟
    /**
     * Delay in ms used when online before refetching servers or reconnecting to the next server;
     * replaced by reconnectTime2 seconds.
     */
    static long heartbeatDelay = 20 * 1000;
    /**
     * Wait before checking the device id again, used while online.
     */
    private static long tokenDelay = 10 * 1000;//token刷新时间
    /**
     * Guards the connecting/closed check in reconnect and every read or write of pendingTask by
     * the timer tasks.
     */
    static Object LOCK = new Object();
    io.netty.bootstrap.Bootstrap bootstrap = null;
    private ChannelHandlerContext channel;
    /**
     * The one timer task waiting to fire; each task sets it to null when it runs, and
     * cancelPending clears it.
     */
    TimerTask pendingTask;
    List<ServerAddress> servers = new ArrayList<ChatClient.ServerAddress>();
    /**
     * True from reconnect until the channel becomes active or is removed, or until ConnectTask
     * ends; while true, reconnect does nothing.
     */
    boolean connecting = false;
    private boolean closed = false;
    /**
     * Index into servers for the next connection; reset to 0 on a new list and advanced by
     * ConnectTask after each connection ends.
     */
    int serverIndex = 0;
    /**
     * Set by resume and pause; ConnectTask reads it to decide whether to schedule another attempt.
     */
    boolean autoReconnect = false;

    private Timer timer = new Timer("client_timer");

    public static ChatClient getInstance() {
        if (instance == null) {
            instance = new ChatClient();
        }
        return instance;
    }

    private ChatClient() {

    }

    /**
     * The argument is passed only to ConnectTask, which forwards it to onChannelInactive; retry
     * after a connection ends depends on the autoReconnect field instead.
     */
    public void reconnect(boolean autoReconnect) {
        synchronized (LOCK) {
            if (connecting || closed)
                return;
            connecting = true;
        }
        Logger.log(TAG, "reconnect: " + autoReconnect + " |mPosition: "
                + serverIndex);
        MyApplication.executor.execute(new ConnectTask(this, autoReconnect));
    }

    /**
     * 设置通信channel
     */
    public void setChannel(ChannelHandlerContext channel) {
        this.channel = channel;
    }

    /**
     * 清除channel
     */
    public void onChannelRemoved() {
        this.channel = null;
        this.connecting = false;
    }

    /**
     * Clearing connecting here lets a later reconnect start even while this channel is open.
     */
    public void onChannelActive(ChannelHandlerContext channel) {
        this.channel = channel;
        this.connecting = false;
        ChatManager.getInstance().onConnectSuccess();
    }

    /**
     * channel 不在活动状态时调用此方法
     */
    public void onChannelInactive(boolean reconnect) {
        this.channel = null;
        this.connecting = false;
        ChatManager.getInstance().onConnectionChanged(reconnect);
    }

    /**
     * Connects right away in both cases; connectNow only decides whether the pending timer task is
     * cancelled first and is passed on as the reconnect flag.
     */
    public void scheduleReconnect(boolean connectNow) {
        if (!connectNow) {
            cancelPending();
        }
        reconnect(connectNow);
    }

    public boolean isChannelActive() {
        return channel != null && channel.channel().isActive();
    }

    /**
     * Identity comparison, so ChatHandler can drop messages arriving on any context other than the
     * latest one.
     */
    public boolean isCurrentChannel(ChannelHandlerContext curChannel) {
        return channel == curChannel;
    }

    private final static boolean send(ChannelHandlerContext channel, JsonCommand command) {
        return command == null ? false : send(channel, command.toString());
    }

    /**
     * True only means the send was queued on the executor. A null message or no channel returns
     * false. The channel is captured now, so a later channel change doesn't redirect it.
     */
    private final static boolean send(ChannelHandlerContext channel, String msg) {
        try {
            if (msg != null && channel != null) {
                MyApplication.executor.execute(new SendTask(msg, channel));
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public boolean send(JsonCommand command) {
        return send(channel, command);
    }

    public boolean send(String msg) {
        return send(channel, msg);
    }

    public boolean hasServers() {
        return servers != null && servers.size() > 0;
    }

    /**
     * purge removes the cancelled task from the timer queue, so it is not kept until its scheduled
     * time.
     */
    private void cancelPending() {
        synchronized (LOCK) {
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
                timer.purge();
            }
        }
    }

    /**
     * A null jsonStr means no list was fetched, so a refetch is scheduled. Otherwise the JSON sets
     * the idle time for channels created afterwards, the two delays and the server list, and the
     * finally block picks the next step from whatever servers holds.
     */
    public boolean handleServers(String jsonStr, boolean connectNow) {
        if (jsonStr == null) {
            // 定时获取
            scheduleGetServers();
            ChatManager.getInstance().onConnectionChanged(connectNow);
        } else {
            try {
                JSONObject json = new JSONObject(jsonStr);// 解析成对象
                ChatInitializer.setIdleTime(json.optInt("readIdleTime", 0));
                int reconnectTime1 = json.optInt("reconnectTime1", 0);
                int reconnectTime2 = json.optInt("reconnectTime2", 0);
                if (reconnectTime1 > 0) {
                    ChatClient.reconnectDelay = reconnectTime1 * 1000;
                }
                if (reconnectTime2 > 0) {
                    ChatClient.heartbeatDelay = reconnectTime2 * 1000;
                }
                // Entries that are not objects are skipped; a missing host becomes "" and a
                // missing port becomes 0.
                if (json != null) {
                    JSONArray msgServers = json.optJSONArray("msgservers");
                    // Without a msgservers array the previous list is kept, and the method returns
                    // true after the finally block runs.
                    if (msgServers != null) {
                        servers.clear();
                        for (int i = 0; i < msgServers.length(); i++) {
                            JSONObject jMsgserver = msgServers.optJSONObject(i);
                            if (jMsgserver != null) {
                                ServerAddress serverAddress = new ServerAddress();
                                serverAddress.host = jMsgserver.optString(
                                        "host", "");
                                serverAddress.port = jMsgserver.optInt("port",
                                        0);
                                servers.add(serverAddress);
                            }
                        }
                        // The finally block still runs before this value is returned.
                        return true;
                    }
                }
            } catch (Exception ex) {
                // A parse failure returns false, but the finally block has already scheduled a
                // connect or a refetch based on the old list.
                ex.printStackTrace();
                return false;
            } finally {
                // A usable list restarts at the first server. If ChatManager has no device id yet,
                // the client polls for one; otherwise it connects.
                if (hasServers()) {
                    // get server list success
                    serverIndex = 0;
                    if (TextUtils.isEmpty(ChatManager.getInstance().getDevId())) {
                        // 定时刷新Token
                        scheduleGetToken(connectNow);
                    } else {
                        // 重连
                        scheduleReconnect(connectNow);
                    }
                } else {
                    // get server list failure
                    // 定时获取
                    scheduleGetServers();
                    ChatManager.getInstance().onConnectionChanged(connectNow);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces pendingTask with a GetTokenTask that fires after tokenDelay (10 s) when online, or
     * after reconnectDelay when offline.
     */
    final void scheduleGetToken(boolean connectNow) {
        Logger.log(TAG, "scheduleGetToken");
        pendingTask = new GetTokenTask(this, connectNow);
        schedule(HttpUtil.isOnline() ? tokenDelay : reconnectDelay);
    }

    /**
     * With the default values a refetch fires after 20 s when online and after 60 s when offline.
     */
    final void scheduleGetServers() {
        Logger.log(TAG, "scheduleGetServers");
        pendingTask = new GetServersTask(this);
        schedule(HttpUtil.isOnline() ? heartbeatDelay : reconnectDelay);
    }

    /**
     * Closing completes the close future that ConnectTask is blocked on, which then runs its retry
     * logic.
     */
    public void closeChannel() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    /**
     * Delay is in ms. Does nothing when pendingTask is null, so callers set pendingTask first.
     */
    void schedule(long delay) {
        synchronized (LOCK) {
            if (pendingTask != null) {
                timer.schedule(pendingTask, delay);
            }
        }
    }

    /**
     * After resume, a finished connection moves on to the next server or a refetch. After pause it
     * doesn't.
     */
    public void resume() {
        cancelPending();
        autoReconnect = true;
    }

    /**
     * Only stops timers and later retries; an open channel stays connected.
     */
    public void pause() {
        cancelPending();
        autoReconnect = false;
    }

    public static class ServerAddress {
        String host;
        int port;
    }

    /**
     * Debug text with one host|port line per non-null entry, or just the header when the list is
     * empty.
     */
    public String getServersInfo() {
        String result = "servers:\n";
        if (hasServers()) {
            for (int i = 0; i < servers.size(); i++) {
                ServerAddress info = servers.get(i);
                if (info != null) {
                    result = result + "host:" + info.host + "|port:"
                            + info.port + "\n";
                }
            }
        }
        return result;
    }

    /**
     * While connected, serverIndex is the server in use. After ConnectTask ends it has moved on,
     * so only the header is returned once it passes the end of the list.
     */
    public String getConnectedServerInfo() {
        ServerAddress info = null;
        if (hasServers() && serverIndex >= 0 && serverIndex < servers.size()) {
            info = servers.get(serverIndex);
        }
        String result = "connecte to server:\n";
        if (info != null) {
            result = result + "host:" + info.host + "|port:" + info.port
                    + "\n";
        }
        return result;
    }

}

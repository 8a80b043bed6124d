/*
 * Runs on the executor and connects to the server at serverIndex with a new event loop group,
 * blocking until that connection closes. Whatever the outcome (no address, failed connect or
 * closed connection), the finally block frees the group, reports the channel inactive and advances
 * serverIndex. If ChatClient's autoReconnect field is set, it then schedules either a reconnect to
 * the next server or, after the last one, a refetch of the list.
 */
package net.lorbetro.h5box.callback;

import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;

import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.Logger;

class ConnectTask implements Runnable {
    final ChatClient client;
    private final boolean autoReconnect;

    ConnectTask(ChatClient chatClient, boolean autoReconnect) {
        this.client = chatClient;
        this.autoReconnect = autoReconnect;
    }

    @Override
    public void run() {

        EventLoopGroup workerGroup = new io.netty.channel.nio.NioEventLoopGroup();
        try {

            ChatClient.ServerAddress serveraddress = null;
            // An out-of-range index leaves the address null, so no connection is made and only the
            // finally block runs.
            if (client.serverIndex >= 0 && client.serverIndex < client.servers.size()) {
                serveraddress = client.servers.get(client.serverIndex);
            }
            if (serveraddress != null) {
                client.bootstrap = new io.netty.bootstrap.Bootstrap();
                client.bootstrap.group(workerGroup);
                client.bootstrap.channel(io.netty.channel.socket.nio.NioSocketChannel.class);
                client.bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                client.bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 20 * 1000);
                client.bootstrap.handler(new ChatInitializer());

                // 连接服务器并阻塞当前线程，直到服务器断开连接
                client.bootstrap.connect(serveraddress.host, serveraddress.port).sync().channel().closeFuture()
                        .sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Logger.log(ChatClient.TAG, "workerGroup shutdownGracefully");
            // 终止 NioEventLoop （不管是被关闭的还是正在运转的）来释放一些资源
            workerGroup.shutdownGracefully();
            // Cleared before onChannelInactive so that a reconnect started from there can proceed.
            client.connecting = false;
            client.onChannelInactive(autoReconnect);
            // 下一个服务器地址
            client.serverIndex += 1;
            // 自动重连
            if (client.autoReconnect) {
                // With two servers, the end of server 0 moves the index to 1 and a reconnect is
                // scheduled; the end of server 1 moves it to 2, which clears the list and
                // schedules a refetch.
                if (client.serverIndex >= client.servers.size()) {
                    client.serverIndex = 0;
                    client.servers.clear();
                    // 定时获取服务器地址
                    client.scheduleGetServers();
                } else {
                    Logger.log(ChatClient.TAG, "scheduleReconnect");
                    // 定时重连
                    client.pendingTask = new ReconnectTask(this);
                    // 重连间隔时间
                    long reconnectDelay = HttpUtil.isOnline() ? ChatClient.heartbeatDelay : ChatClient.reconnectDelay;
                    client.schedule(reconnectDelay);
                }
            }
        }

    }
}

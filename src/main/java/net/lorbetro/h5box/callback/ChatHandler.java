/*
 * Inbound handler shared by every pipeline that receives the decoded text lines. It drops lines
 * from any context other than ChatClient's current one, echoes "ping" lines and UserCmd_Heart
 * commands back, and passes all other JSON commands to ChatManager. Its lifecycle callbacks keep
 * ChatClient's channel reference and connecting flag up to date. A reader-idle event closes the
 * channel, which ends ConnectTask's wait.
 */
package net.lorbetro.h5box.callback;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import net.lorbetro.h5box.command.JsonCommand;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@ChannelHandler.Sharable
public class ChatHandler extends SimpleChannelInboundHandler {

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The cast relies on StringDecoder sitting ahead of this handler in the pipeline.
        handleMessage(ctx, (String) msg);
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
    }

    protected void handleMessage(ChannelHandlerContext ctx, String msg) throws Exception {
        if (msg != null) {
            Logger.log(ChatClient.TAG, "receive: " + ctx.hashCode() + " :" + msg);
        }
        if (ChatClient.getInstance().isCurrentChannel(ctx)) {
            if ("ping".equals(msg)) {
                //回复服务端的 ping
                ChatClient.getInstance().send(msg);
            } else {
                try {
                    // A line that is not valid JSON is logged and dropped; exceptions from
                    // handleCommand go on to exceptionCaught.
                    JSONObject json = new JSONObject(msg);// 解析成对象
                    JsonCommand command = new JsonCommand(json);
                    if (command != null) {
                        if ("UserCmd_Heart".equals(command.getCmd())) {
                            //返回相同的信息至服务端
                            ChatClient.getInstance().send(command);
                        } else {
                            // Hand other commands to the chat manager
                            ChatManager.getInstance().handleCommand(command);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        super.handlerAdded(ctx);
        // The channel is recorded here and again in channelActive, and isCurrentChannel compares against
        // whichever was set last.
        ChatClient.getInstance().setChannel(ctx);
        Logger.log(ChatClient.TAG, "handlerAdded");
    }

    /**
     * Clears the channel without checking that ctx is the current one.
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        super.handlerRemoved(ctx);
        ChatClient.getInstance().onChannelRemoved();
        Logger.log(ChatClient.TAG, "handlerRemoved");
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        ChatClient.getInstance().onChannelActive(ctx);
        Logger.log(ChatClient.TAG, "channelActive");

    }

    /**
     * Only logs; ChatClient learns of the close from ConnectTask once the close future completes.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.log(ChatClient.TAG, "channelInactive");
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        Logger.log(ChatClient.TAG, "userEventTriggered");
        // The IdleStateHandler added by ChatInitializer fires these after idleSeconds with no
        // reads or no writes.
        if (evt instanceof io.netty.handler.timeout.IdleStateEvent) {
            io.netty.handler.timeout.IdleStateEvent event = (io.netty.handler.timeout.IdleStateEvent) evt;
            if (event.state() == io.netty.handler.timeout.IdleState.READER_IDLE) {
                Logger.log(ChatClient.TAG, "userEventTriggered: READER_IDLE");
                ChatClient.getInstance().closeChannel();
                return;
            } else if (event.state() == io.netty.handler.timeout.IdleState.WRITER_IDLE) {
                Logger.log(ChatClient.TAG, "userEventTriggered: WRITER_IDLE");
                return;
            }
        }
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Close the connection when an exception is raised.
        Logger.log(ChatClient.TAG, "exceptionCaught:" + cause.getMessage());
        // Closing here ends ConnectTask's wait, so an error leads to the next server or a refetch.
        ctx.close();
        super.exceptionCaught(ctx, cause);
    }

}

package net.lorbetro.h5box.callback;

import a.a.c.ar;
import a.a.c.at;
import a.a.c.cr;

import net.lorbetro.h5box.command.JsonCommand;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One static instance serves every pipeline, so it keeps no per-connection state.
 */
@ar.a_2
public class ChatHandler extends cr {

    @Override
    protected void c(at ctx, Object msg) throws Exception {
        // The cast assumes the decoder always yields Strings.
        handleMessage(ctx, (String) msg);
    }

    @Override
    public void j(at ctx) throws Exception {
        super.j(ctx);
    }

    protected void handleMessage(at ctx, String msg) throws Exception {
        if (msg != null) {
            Logger.log(ChatClient.TAG, "receive: " + ctx.hashCode() + " :" + msg);
        }
        // Lines from any other channel are dropped, such as late messages from a connection being
        // replaced.
        if (ChatClient.getInstance().isCurrentChannel(ctx)) {
            // The ping is echoed back unchanged.
            if ("ping".equals(msg)) {
                //回复服务端的 ping
                ChatClient.getInstance().send(msg);
            } else {
                try {
                    // Invalid JSON is logged and dropped, and the connection stays open.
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
    public void c(at ctx) throws Exception {
        super.c(ctx);
        // The channel is recorded here and again in g, and isCurrentChannel compares against
        // whichever was set last.
        ChatClient.getInstance().setChannel(ctx);
        Logger.log(ChatClient.TAG, "handlerAdded");
    }

    @Override
    public void d(at ctx) throws Exception {
        super.d(ctx);
        // Clears both the channel and the connecting flag.
        ChatClient.getInstance().onChannelRemoved();
        Logger.log(ChatClient.TAG, "handlerRemoved");
    }

    @Override
    public void g(at ctx) throws Exception {
        super.g(ctx);
        ChatClient.getInstance().onChannelActive(ctx);
        Logger.log(ChatClient.TAG, "channelActive");

    }

    @Override
    public void h(at ctx) throws Exception {
        super.h(ctx);
        Logger.log(ChatClient.TAG, "channelInactive");
    }

    @Override
    public void b(at ctx, Object evt) throws Exception {
        Logger.log(ChatClient.TAG, "userEventTriggered");
        if (evt instanceof a.a.d.e.b_2) {
            a.a.d.e.b_2 event = (a.a.d.e.b_2) evt;
            // Reader idle hands over to closeChannel, which also clears the client's channel.
            // Writer idle is only logged. Neither event is passed further.
            if (event.a() == a.a.d.e.a_2.READER_IDLE) {
                Logger.log(ChatClient.TAG, "userEventTriggered: READER_IDLE");
                ChatClient.getInstance().closeChannel();
                return;
            } else if (event.a() == a.a.d.e.a_2.WRITER_IDLE) {
                Logger.log(ChatClient.TAG, "userEventTriggered: WRITER_IDLE");
                return;
            }
        }
        super.b(ctx, evt);
    }

    @Override
    public void a(at ctx, Throwable cause) throws Exception {
        // Close the connection when an exception is raised.
        Logger.log(ChatClient.TAG, "exceptionCaught:" + cause.getMessage());
        ctx.m();
        super.a(ctx, cause);
    }

}

/*
 * Writes one message to the captured channel on the executor thread, ending it with a newline to
 * match the line-based framing used for reads.
 */
package net.lorbetro.h5box.callback;

import io.netty.channel.ChannelHandlerContext;

import java.nio.charset.Charset;

import net.lorbetro.h5box.util.Logger;

class SendTask implements Runnable {
    private final String message;
    private final ChannelHandlerContext channel;

    SendTask(String message, ChannelHandlerContext channel) {
        this.message = message;
        this.channel = channel;
    }

    @Override
    public void run() {
        String data = message + "\n";
        Logger.log(ChatClient.TAG, "send:" + new String(message.getBytes(), Charset.forName("UTF-8")));
        channel.writeAndFlush(data);
    }

}

/*
 * Builds each connection's pipeline: split input into lines of at most 8 KB, convert between bytes
 * and strings, raise idle events, then pass the strings to one shared ChatHandler.
 */
package net.lorbetro.h5box.callback;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.Delimiters;

public class ChatInitializer extends ChannelInitializer<SocketChannel> {

    /**
     * Read and write idle timeout in seconds; a change applies only to channels initialised
     * afterwards.
     */
    private static int idleSeconds = 120;

    private static final io.netty.handler.codec.string.StringDecoder decoder = new io.netty.handler.codec.string.StringDecoder();
    private static final io.netty.handler.codec.string.StringEncoder encoder = new io.netty.handler.codec.string.StringEncoder();
    private static final ChatHandler handler = new ChatHandler();

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // the encoder and decoder are static as these are sharable
        pipeline.addLast("framer", new io.netty.handler.codec.DelimiterBasedFrameDecoder(8 * 1024, Delimiters.lineDelimiter()));
        pipeline.addLast("decoder", decoder);
        pipeline.addLast("encoder", encoder);
        // An all-idle time of 0 turns off that check.
        pipeline.addLast("idleStateHandler", new io.netty.handler.timeout.IdleStateHandler(idleSeconds, idleSeconds, 0));
        pipeline.addLast(new ChannelHandler[]{handler});
    }

    /**
     * Values of zero or below are ignored and keep the previous timeout.
     */
    public final static void setIdleTime(int idleTime) {
        if (idleTime > 0) {
            idleSeconds = idleTime;
        }
    }
}

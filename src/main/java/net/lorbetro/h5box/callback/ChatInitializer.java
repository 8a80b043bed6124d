package net.lorbetro.h5box.callback;

import a.a.c.ar;
import a.a.c.aw;
import a.a.c.bg;
import a.a.c.g.k;
import a.a.d.a.l;

public class ChatInitializer extends aw<k> {

    /**
     * Read each time a pipeline is built, so a changed value applies only to later connections.
     */
    private static int idleSeconds = 120;

    private static final a.a.d.a.g.a_2 decoder = new a.a.d.a.g.a_2();
    private static final a.a.d.a.g.b_2 encoder = new a.a.d.a.g.b_2();
    private static final ChatHandler handler = new ChatHandler();

    @Override
    protected void a(k ch) throws Exception {
        bg pipeline = ch.c();
        // the encoder and decoder are static as these are sharable
        pipeline.b("framer", new a.a.d.a.k(8 * 1024, l.b()));
        pipeline.b("decoder", decoder);
        pipeline.b("encoder", encoder);
        // Reader and writer idle both use idleSeconds, and the third is 0.
        pipeline.b("idleStateHandler", new a.a.d.e.c_2(idleSeconds, idleSeconds, 0));
        pipeline.b(new ar[]{handler});
    }

    /**
     * Values of zero or less are ignored, keeping 120 or the last accepted value.
     */
    public final static void setIdleTime(int idleTime) {
        if (idleTime > 0) {
            idleSeconds = idleTime;
        }
    }
}

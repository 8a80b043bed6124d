/*
 * Thread factory for the application's fixed pool that names each thread with a number that goes
 * up with every thread it creates.
 */
package net.lorbetro.h5box;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber;

    final MyApplication app;

    NamedThreadFactory(MyApplication application) {
        app = application;
        // Numbering starts at 1, and getAndIncrement gives threads created at the same time
        // distinct numbers, e.g. "h5box thread #1", then "#2".
        threadNumber = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "h5box thread #" + threadNumber.getAndIncrement());
    }
}

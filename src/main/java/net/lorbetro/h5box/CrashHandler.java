/*
 * Uncaught-exception handler that saves the user session first, then passes the crash to the
 * handler installed before it, or ends the process with status 0 when there was none.
 */
package net.lorbetro.h5box;

import net.lorbetro.h5box.util.UserSession;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    final MyApplication app;

    CrashHandler(MyApplication application) {
        this.app = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        UserSession.saveUser(app.getApplicationContext());
        if (app.defaultHandler != null) {
            app.defaultHandler.uncaughtException(thread, ex);
        } else {
            System.exit(0);
        }
    }
}

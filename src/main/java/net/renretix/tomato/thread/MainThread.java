package net.renretix.tomato.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    /**
     * A handler that runs its posts on the main thread.
     */
    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}

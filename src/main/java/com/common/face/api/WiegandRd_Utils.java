/*
 * open starts a background thread that repeatedly calls the native wiegandRead with a 100 ms
 * timeout. For each non-null string, it posts a task to the main looper that hands the string to
 * every registered listener. close only clears the thread field, and the loop notices this on its
 * next check.
 */
package com.common.face.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Reads the TPS970's Wiegand input and hands each card to the listeners on the main thread
public class WiegandRd_Utils {

    static {
        System.loadLibrary("posutil");
    }

    private final Handler handler;

    /**
     * Copy-on-write, so adding or clearing listeners from another thread cannot disturb a delivery
     * loop iterating on the main thread.
     */
    private final List<WiegandRdlistener> listeners = new CopyOnWriteArrayList<>();

    private volatile Thread readThread;

    public WiegandRd_Utils(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    public void open() {
        readThread = new Thread() {
            @Override
            public void run() {
                // The loop runs only while this thread is still the one in readThread. Either
                // close or a second open that replaces the field therefore ends it once the
                // current read returns.
                while (readThread == this) {
                    final String data = wiegandRead(100);
                    if (data != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (WiegandRdlistener listener : listeners) {
                                    listener.onRecv(data);
                                }
                            }
                        });
                    }
                }
            }
        };
        readThread.start();
    }

    public void close() {
        readThread = null;
    }

    public void addListener(WiegandRdlistener listener) {
        listeners.add(listener);
    }

    public void removeListeners() {
        listeners.clear();
    }

    private static native String wiegandRead(int timeout_ms);
}

package com.quanovex.uni_tencent_call.xunfei;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Translates the peer's texts off the main thread, one at a time in the order they were
 * submitted, while started.
 */
public class TransManager {

    /**
     * One shared instance, so start and stop affect every caller.
     */
    private static final TransManager sInstance = new TransManager();

    private ExecutorService mWorker;

    public static TransManager getInstance() {
        return sInstance;
    }

    public synchronized void start() {
        // A running worker is kept, so calling start twice does not reorder or drop queued texts.
        if (mWorker == null) {
            mWorker = Executors.newSingleThreadExecutor();
        }
    }

    /** Queues a text; the listener gets its translation, and nothing when there is none. */
    public synchronized void submit(final String text, final TransListener listener) {
        // Before start or after stop the text is dropped and the listener is never called.
        if (mWorker == null) {
            return;
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                // A failure, including a timeout, is logged and that text skipped; the next queued
                // text still runs.
                try {
                    String dst = TransHelper.translate(text);
                    if (dst != null) {
                        listener.onTransResult(dst);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Ends the worker; texts still queued are dropped. */
    public synchronized void stop() {
        if (mWorker != null) {
            // shutdownNow interrupts the running translation and drops the queue; submit does
            // nothing until start is called again.
            mWorker.shutdownNow();
            mWorker = null;
        }
    }
}

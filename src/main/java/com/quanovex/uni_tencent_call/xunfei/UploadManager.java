package com.quanovex.uni_tencent_call.xunfei;

import org.java_websocket.client.WebSocketClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Streams this side's captured audio to the speech-to-text service, one session at a time. The
 * frames (16 kHz, 16-bit mono, 1280 bytes every 40 ms) are sent in order on the session's own
 * worker thread, once the service has started the session.
 */
public class UploadManager {

    private static final UploadManager sInstance = new UploadManager();

    private Session mSession;

    /**
     * Each session has its own worker, so an old session's queued frames and end marker go only to
     * its own client.
     */
    private static class Session {
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        WebSocketClient client;
    }

    public static UploadManager getInstance() {
        return sInstance;
    }

    public synchronized void start(final RTASRListener listener) {
        // Ends any earlier session first, so only one session streams at a time.
        stop();
        final Session session = new Session();
        // open blocks on this worker, so frames submitted meanwhile queue behind it and are sent
        // only once it has returned.
        session.worker.execute(new Runnable() {
            @Override
            public void run() {
                session.client = RTASRHelper.open(listener);
            }
        });
        mSession = session;
    }

    public synchronized void submitSelf(final byte[] frame) {
        // Frames that arrive before start or after stop are dropped.
        final Session session = mSession;
        if (session == null) {
            return;
        }
        session.worker.execute(new Runnable() {
            @Override
            public void run() {
                // client is written and read only on this worker, so no other locking is needed.
                if (session.client != null && session.client.isOpen()) {
                    session.client.send(frame);
                }
            }
        });
    }

    /** Tells the service the audio has ended; the service closes the session after its last result. */
    public synchronized void stop() {
        final Session session = mSession;
        if (session == null) {
            return;
        }
        // Cleared first so later frames are dropped at once; frames already queued still go ahead
        // of the end marker.
        mSession = null;
        session.worker.execute(new Runnable() {
            @Override
            public void run() {
                if (session.client != null && session.client.isOpen()) {
                    session.client.send("{\"end\": true}");
                }
            }
        });
        // Lets the queued frames and the end marker run, then ends the thread; it does not close
        // the client.
        session.worker.shutdown();
    }
}

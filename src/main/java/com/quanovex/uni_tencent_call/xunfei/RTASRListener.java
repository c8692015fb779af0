package com.quanovex.uni_tencent_call.xunfei;

/**
 * Results of a real-time speech-to-text session. Called on the session's network thread.
 */
public interface RTASRListener {
    /**
     * Runs on the socket's thread, so view updates must be posted to the main thread.
     */
    void onResult(ReadResult result);

    void onFailed(String message);
}

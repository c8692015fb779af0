package com.quanovex.uni_tencent_call.xunfei;

/**
 * The translation of a submitted text. Called on the translation worker's thread.
 */
public interface TransListener {
    /**
     * Gets only non-null translations; a text that fails is never reported.
     */
    void onTransResult(String message);
}

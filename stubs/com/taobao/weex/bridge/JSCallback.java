/*
 * Stand-in for the Weex script callback: invoke replies once, invokeAndKeepAlive keeps it for
 * later replies.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

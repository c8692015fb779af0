/*
 * Stand-in for the Weex hook (com.taobao.weex.common.Destroyable) that the host calls on a
 * page's modules when the page closes.
 */
package com.taobao.weex.common;

public interface Destroyable {

    void destroy();
}

/*
 * Stand-in for the Weex page instance (com.taobao.weex.WXSDKInstance): the page's context.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}

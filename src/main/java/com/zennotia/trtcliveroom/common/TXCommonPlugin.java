/*
 * Registers the beauty module under the JS name "TX-Beauty"; a failure is printed and swallowed so
 * it does not escape app start.
 */
package com.zennotia.trtcliveroom.common;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;

public class TXCommonPlugin {

    public static void initPlugin(Context context) {

        try {
            WXSDKEngine.registerModule("TX-Beauty", TXBeautyModule.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

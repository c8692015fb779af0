/*
 * Registers the live room module as "TRTC-LiveRoom" and its view as the component
 * "trtc_live_room_view" for Weex pages.
 */
package com.zennotia.trtcliveroom.liveroom;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;

public class TXTRTCLiveRoomPlugin {

    public static void initPlugin(Context context) {
        try {
            // Both registrations share one try, so if the module registration throws, the
            // component is not registered and the error is only printed.
            WXSDKEngine.registerModule("TRTC-LiveRoom", TXTRTCLiveRoomModule.class);
            WXSDKEngine.registerComponent("trtc_live_room_view", TXTRTCLiveRoomComponent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

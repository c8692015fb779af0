/*
 * Host app hook that, when the application is created, registers the beauty module and then the
 * live room module and view component with Weex.
 */
package com.zennotia.trtcliveroom;

import android.app.Application;

import com.zennotia.trtcliveroom.common.TXCommonPlugin;
import com.zennotia.trtcliveroom.liveroom.TXTRTCLiveRoomPlugin;

import io.dcloud.weex.AppHookProxy;

public class TRTCAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        TXCommonPlugin.initPlugin(application);
        TXTRTCLiveRoomPlugin.initPlugin(application);
    }
}

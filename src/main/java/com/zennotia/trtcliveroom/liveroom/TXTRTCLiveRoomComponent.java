/*
 * Weex component whose native view is a TXTRTCLiveRoomView filling its parent. Each JS method
 * forwards to that view and relays the SDK result code and message back to the JS callback.
 */
package com.zennotia.trtcliveroom.liveroom;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomCallback;
import com.zennotia.trtcliveroom.common.util.CallbackUtil;

/**
 * 腾讯云直播房间渲染组件
 */
public class TXTRTCLiveRoomComponent extends WXComponent<TXTRTCLiveRoomView> {

    public TXTRTCLiveRoomComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public TXTRTCLiveRoomView initComponentHostView(Context context) {
        TXTRTCLiveRoomView view = new TXTRTCLiveRoomView(context);
        // Match-parent params make the view take the whole size the component is given.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }


    @JSMethod
    public void startCameraPreview(boolean isFront, JSCallback jsCallback) {
        // If the view already shows a preview or a remote stream, it ignores this call, and the JS
        // callback is then never invoked.
        getHostView().startCameraPreview(isFront, actionCallback(jsCallback));
    }

    @JSMethod
    public void stopCameraPreview() {
        getHostView().stopCameraPreview();
    }

    @JSMethod
    public void startPlay(String userId, JSCallback jsCallback) {
        getHostView().startPlay(userId, actionCallback(jsCallback));
    }

    @JSMethod
    public void stopPlay(String userId, JSCallback jsCallback) {
        // Does nothing, callback included, unless the view is currently playing a remote stream.
        getHostView().stopPlay(userId, actionCallback(jsCallback));
    }

    /**
     * Wraps a JS callback so the SDK's code and message reach it through CallbackUtil; each call
     * gets a new wrapper.
     */
    private TRTCLiveRoomCallback.ActionCallback actionCallback(final JSCallback jsCallback) {
        return new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        };
    }
}

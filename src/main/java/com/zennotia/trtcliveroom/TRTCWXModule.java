/*
 * Weex module that exposes a permission check to JS and forwards system permission results to the
 * shared PermissionManager, which resolves the pending check.
 */
package com.zennotia.trtcliveroom;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zennotia.trtcliveroom.common.util.CallbackUtil;

public class TRTCWXModule extends WXModule {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, the stored listener is never called and the JS callback stays
        // pending.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @JSMethod
    public void checkPermission(final JSCallback jsCallback) {
        // When the page context is not an Activity, nothing is requested and the JS callback is
        // never invoked.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            PermissionManager.getInstance().requestPermissions(activity, new PermissionManager.OnPermissionListener() {
                @Override
                public void onCompleted(boolean success, String msg) {
                    // Success becomes code 0 and any denial code -1, along with the denied
                    // permission's message.
                    CallbackUtil.onCallback(success ? 0 : -1, msg, jsCallback);
                }
            });
        }
    }


}

/*
 * A Dialog whose getters return constant video and network parameters. Its one behaviour is
 * calling the listener's onComplete each time the dialog is dismissed.
 */
package com.quanovex.uni_tencent_call;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.trtc.TRTCCloudDef;

/**
 * Video and network settings of the call, with the defaults of a one-to-one video call. It opens
 * only from the demo toolbar, which the call screen hides.
 */
public class TRTCSettingDialog extends Dialog {

    public interface ISettingListener {
        void onComplete();
    }

    /**
     * Public small-stream flags, both false by default, which callers read and write directly
     * rather than through getters.
     */
    public boolean enableSmall = false;
    public boolean priorSmall = false;
    private final ISettingListener mListener;

    public TRTCSettingDialog(Context context, ISettingListener listener) {
        super(context);
        mListener = listener;
        // The listener fires on every dismissal, whatever closed the dialog, so mListener must be
        // non-null by the time the dialog can be dismissed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mListener.onComplete();
            }
        });
    }

    public int getResolution() {
        // Resolution, frame rate and bitrate form one fixed profile: 640x360 at 15 fps with
        // bitrate 800.
        return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
    }

    public int getVideoFps() {
        return 15;
    }

    public int getVideoBitrate() {
        return 800;
    }

    public boolean isVideoVertical() {
        return true;
    }

    public int getQosMode() {
        return TRTCCloudDef.TRTC_QOS_CONTROL_MODE_SERVER;
    }

    public int getQosPreference() {
        return TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR;
    }

    public int getAppScene() {
        return TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
    }
}

/*
 * Holds fixed option values plus one mutable flag. Only the fill mode changes, through
 * updateVideoFillMode, and every other getter returns a constant.
 */
package com.quanovex.uni_tencent_call;

import android.content.Context;

import com.tencent.trtc.TRTCCloudDef;

/**
 * The call's further options, with the defaults of a one-to-one call. No screen shows it; the
 * call screen reads its values and keeps its fill mode up to date.
 */
public class TRTCMoreDialog {

    /**
     * One callback per option. The booleans carry the new on/off state, onMirrorLocalVideo carries
     * an SDK mirror-type constant, and the two click callbacks carry no value.
     */
    public interface IMoreListener {
        void onSwitchCamera(boolean bFront);

        void onFillModeChange(boolean bFillMode);

        void onVideoRotationChange(boolean bVideoRotation);

        void onEnableAudioCapture(boolean bEnableAudioCapture);

        void onEnableAudioHandFree(boolean bEnableAudioHandFree);

        void onMirrorLocalVideo(int mirrorMode);

        void onMirrorRemoteVideo(boolean bMirror);

        void onEnableGSensor(boolean enabled);

        void onEnableAudioVolumeEvaluation(boolean enable);

        void onEnableCloudMixture(boolean enable);

        void onClickButtonGetPlayUrl();

        void onClickButtonLinkMic();
    }

    /**
     * Starts true. updateVideoFillMode is its only writer and isVideoFillMode its only reader, so
     * the value reflects the last update the call screen sent.
     */
    private boolean mVideoFillMode = true;

    public TRTCMoreDialog(Context context, IMoreListener listener) {
    }

    public boolean isVideoFillMode() {
        return mVideoFillMode;
    }

    public void updateVideoFillMode(boolean bFillMode) {
        mVideoFillMode = bFillMode;
    }

    public void updateLinkMicState(boolean linkMic) {
    }

    public boolean isVideoVertical() {
        return true;
    }

    public boolean isEnableGSensorMode() {
        return false;
    }

    public boolean isAudioVolumeEvaluation() {
        return false;
    }

    public boolean isRemoteVideoMirror() {
        return false;
    }

    public int getLocalVideoMirror() {
        // Returns the SDK's auto mirror constant, an int mode unlike the boolean remote mirror
        // flag.
        return TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
    }

    public boolean isCameraFront() {
        return true;
    }

    public boolean isEnableCloudMixture() {
        return false;
    }
}

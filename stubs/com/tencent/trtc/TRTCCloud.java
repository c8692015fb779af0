/*
 * Stand-in for the real-time audio/video SDK (a cloud service with camera and microphone). It lets
 * the call screen run: it keeps the listeners, the room it entered, the local preview, the remote
 * views, mute and audio route, and the custom command messages sent to the room; entering and
 * leaving the room answer the listener on the main thread. Peers joining, leaving or sending
 * commands are the cloud's part: drive the screen's own listener for them.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {

    private static TRTCCloud sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;
    private TRTCCloudListener.TRTCAudioFrameListener mAudioFrameListener;
    private TRTCCloudDef.TRTCParams mRoom;
    private TXCloudVideoView mLocalPreview;
    private boolean mFrontCamera = true;
    private boolean mLocalAudioMuted;
    private int mAudioRoute;
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private final List<String> mSentCmds = new ArrayList<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.mListener = null;
            sInstance.mAudioFrameListener = null;
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public TRTCCloudListener getListener() {
        return mListener;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        mAudioFrameListener = listener;
    }

    public TRTCCloudListener.TRTCAudioFrameListener getAudioFrameListener() {
        return mAudioFrameListener;
    }

    public void setMixedPlayAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
    }

    public void setCapturedRawAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
    }

    public void setLocalProcessedAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
    }

    /**
     * Entry never fails in this stub: it posts onEnterRoom with the elapsed milliseconds, at least
     * 1, while the real SDK reports a negative code when entry fails.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        mRoom = params;
        final long start = System.currentTimeMillis();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onEnterRoom(Math.max(1, System.currentTimeMillis() - start));
                }
            }
        });
    }

    public void exitRoom() {
        if (mRoom == null) {
            return;
        }
        mRoom = null;
        mRemoteViews.clear();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onExitRoom(0);
                }
            }
        });
    }

    public boolean isInRoom() {
        return mRoom != null;
    }

    /**
     * Nothing is sent and true is always returned, even outside a room; the real SDK delivers the
     * data to the room's other users. Here the bytes are only kept as text for getSentCustomCmds.
     */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        mSentCmds.add(new String(data));
        return true;
    }

    public List<String> getSentCustomCmds() {
        return mSentCmds;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mFrontCamera = frontCamera;
        mLocalPreview = view;
    }

    public void stopLocalPreview() {
        mLocalPreview = null;
    }

    public TXCloudVideoView getLocalPreview() {
        return mLocalPreview;
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    /**
     * This does nothing in this stub, while the real SDK starts microphone capture.
     */
    public void startLocalAudio() {
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }

    public void muteLocalAudio(boolean mute) {
        mLocalAudioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return mLocalAudioMuted;
    }

    public void setAudioRoute(int route) {
        mAudioRoute = route;
    }

    public int getAudioRoute() {
        return mAudioRoute;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        mRemoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        mRemoteViews.remove(userId);
    }

    public TXCloudVideoView getRemoteView(String userId) {
        return mRemoteViews.get(userId);
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteSubStreamView(String userId) {
    }

    public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    }

    /**
     * This is ignored in this stub, while the real SDK stops playing that user's audio.
     */
    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setLocalViewMirror(int mirrorType) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setGSensorMode(int mode) {
    }

    /**
     * Encoder settings are dropped in this stub; the real SDK applies them to the outgoing video.
     */
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        return 0;
    }

    public int setPriorRemoteVideoStreamType(int streamType) {
        return 0;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void showDebugView(int showType) {
    }

    public void setDebugViewMargin(String userId, TRTCViewMargin margin) {
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
    }

    public void ConnectOtherRoom(String param) {
    }

    public void DisconnectOtherRoom() {
    }

    public void enableCustomVideoCapture(boolean enable) {
    }

    public int setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
        return 0;
    }

    public static class TRTCViewMargin {
        public float leftMargin;
        public float rightMargin;
        public float topMargin;
        public float bottomMargin;

        public TRTCViewMargin(float leftMargin, float rightMargin, float topMargin, float bottomMargin) {
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            this.topMargin = topMargin;
            this.bottomMargin = bottomMargin;
        }
    }
}

/*
 * Frame layout that shows either the local camera preview or one remote user's stream from the
 * SDK's shared live room, never both. It creates a full-size video view when a stream starts and
 * removes it when that stream stops. The type field records which kind is shown, so each stop call
 * only undoes its own start. Leaving the window stops whichever is running.
 */
package com.zennotia.trtcliveroom.liveroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.liteav.liveroom.model.TRTCLiveRoom;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXTRTCLiveRoomView extends FrameLayout {

    public static final int TYPE_NONE = 0x00;
    public static final int TYPE_LOCAL = 0x01;
    public static final int TYPE_REMOTE = 0x02;

    /**
     * TYPE_LOCAL after a preview starts, TYPE_REMOTE after a play starts, TYPE_NONE otherwise.
     */
    private int mType = TYPE_NONE;

    /**
     * Remembered for the stop done when the view leaves the window.
     */
    private String mUserId;

    private TXCloudVideoView mVideoView = null;

    public TXTRTCLiveRoomView(Context context) {
        this(context, null);
    }

    public TXTRTCLiveRoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXTRTCLiveRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCameraPreview(boolean isFront, TRTCLiveRoomCallback.ActionCallback actionCallback) {
        // A second start while any video view exists is ignored, along with its callback.
        if (mVideoView == null) {
            mVideoView = new TXCloudVideoView(getContext());
            addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TRTCLiveRoom.sharedInstance(getContext()).startCameraPreview(isFront, mVideoView, actionCallback);
            mType = TYPE_LOCAL;
        }
    }

    public void stopCameraPreview() {
        // This guard keeps a preview stop from tearing down a remote stream shown in this view.
        if (mType == TYPE_LOCAL) {
            if (mVideoView != null) {
                TRTCLiveRoom.sharedInstance(getContext()).stopCameraPreview();
                removeView(mVideoView);
                mVideoView = null;
                mType = TYPE_NONE;
            }
        }
    }

    public void startPlay(String userId, TRTCLiveRoomCallback.ActionCallback actionCallback) {
        if (mVideoView == null) {
            mUserId = userId;
            mVideoView = new TXCloudVideoView(getContext());
            addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TRTCLiveRoom.sharedInstance(getContext()).startPlay(userId, mVideoView, actionCallback);
            mType = TYPE_REMOTE;
        }
    }

    public void stopPlay(String userId, TRTCLiveRoomCallback.ActionCallback actionCallback) {
        if (mType == TYPE_REMOTE) {
            if (mVideoView != null) {
                // The SDK stream is stopped before the video view is detached and dropped.
                TRTCLiveRoom.sharedInstance(getContext()).stopPlay(userId, actionCallback);
                removeView(mVideoView);
                mVideoView = null;
                mType = TYPE_NONE;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both stops are guarded by type, so only the running one acts; stopPlay gets no callback
        // because no JS caller waits here.
        stopCameraPreview();
        stopPlay(mUserId, null);
    }

}

package com.quanovex.uni_tencent_call;

import android.view.TextureView;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Custom video capture and render, used only when the screen turns custom capture on (it is off).
 */
public class TestCustomVideo {

    /** Receives the video frames to render; nothing assigns it while custom capture is off. */
    public static class TestRenderVideoFrame implements TRTCCloudListener.TRTCVideoRenderListener {
        /**
         * All methods here do nothing: start and stop keep no state and frames are dropped.
         */
        public void start(TextureView view) {
        }

        public void stop() {
        }

        @Override
        public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        }
    }

    /** Sends frames of its own capture; nothing starts it while custom capture is off. */
    public static class TestSendCustomVideoData {
        /**
         * Does nothing, so calling it when nothing was sent has no effect.
         */
        public void stop() {
        }
    }
}

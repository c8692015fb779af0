package com.quanovex.uni_tencent_call;

/**
 * The call screen Plug opens for a voice call; the one-to-one screen handles voice calls
 * (callType 1 and 3) itself.
 */
public class TRTCMainActivity_OneByOneVoice extends TRTCMainActivity_OneByOneVideo {
}

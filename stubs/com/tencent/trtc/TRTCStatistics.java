/*
 * Stand-in for the real-time audio/video SDK's call statistics.
 */
package com.tencent.trtc;

/**
 * Empty, unlike the SDK's statistics class.
 */
public class TRTCStatistics {
}

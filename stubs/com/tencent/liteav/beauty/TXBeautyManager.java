/*
 * Stand-in for the audio/video SDK's beauty manager (a camera filter): it keeps the levels it is
 * given.
 */
package com.tencent.liteav.beauty;

public class TXBeautyManager {

    private int mStyle;
    private int mBeautyLevel;
    private int mWhitenessLevel;
    private int mRuddyLevel;

    public void setBeautyStyle(int style) {
        mStyle = style;
    }

    public void setBeautyLevel(int level) {
        mBeautyLevel = level;
    }

    public void setWhitenessLevel(int level) {
        mWhitenessLevel = level;
    }

    public void setRuddyLevel(int level) {
        mRuddyLevel = level;
    }

    /** Style, beauty, whiteness and ruddy levels, in that order. */
    public int[] getLevels() {
        return new int[]{mStyle, mBeautyLevel, mWhitenessLevel, mRuddyLevel};
    }
}

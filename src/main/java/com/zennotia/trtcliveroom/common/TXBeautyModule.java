/*
 * Weex module that passes beauty style and level values from JS straight to the live room SDK's
 * beauty manager, which it looks up from TXCommonManager on every call.
 */
package com.zennotia.trtcliveroom.common;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tencent.liteav.beauty.TXBeautyManager;

public class TXBeautyModule extends WXModule {

    /**
     * Returns null until TXTRTCLiveRoomModule.getLiveRoom has stored the manager, so beauty calls
     * made before any live room call do nothing.
     */
    protected TXBeautyManager getBeautyManager() {
        return TXCommonManager.getInstance().getBeautyManager();
    }

    /**
     * 设置美颜风格
     *
     * @param style 美颜风格
     */
    @JSMethod
    public void setBeautyStyle(int style) {
        // The null check turns an early call into a no-op rather than a NullPointerException;
        // values pass through unchanged, with no range check here.
        TXBeautyManager beautyManager = getBeautyManager();
        if (beautyManager != null) {
            beautyManager.setBeautyStyle(style);
        }
    }

    /**
     * 设置磨皮等级
     *
     * @param level 美颜程度
     */
    @JSMethod
    public void setBeautyLevel(int level) {
        TXBeautyManager beautyManager = getBeautyManager();
        if (beautyManager != null) {
            beautyManager.setBeautyLevel(level);
        }
    }

    /**
     * 设置美白等级
     *
     * @param level 美白程度
     */
    @JSMethod
    public void setWhitenessLevel(int level) {
        TXBeautyManager beautyManager = getBeautyManager();
        if (beautyManager != null) {
            beautyManager.setWhitenessLevel(level);
        }
    }

    /**
     * 设置红润等级
     *
     * @param level 红润程度
     */
    @JSMethod
    public void setRuddyLevel(int level) {
        TXBeautyManager beautyManager = getBeautyManager();
        if (beautyManager != null) {
            beautyManager.setRuddyLevel(level);
        }
    }
}

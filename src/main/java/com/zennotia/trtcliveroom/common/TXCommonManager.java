/*
 * Shared holder for the SDK beauty manager, so the beauty module can reach the manager that
 * belongs to the live room. The live room module writes it and the beauty module reads it.
 */
package com.zennotia.trtcliveroom.common;

import com.tencent.liteav.beauty.TXBeautyManager;

public class TXCommonManager {

    private static TXCommonManager sInstance;
    /**
     * Null until the first TXTRTCLiveRoomModule.getLiveRoom call sets it.
     */
    private TXBeautyManager beautyManager = null;

    private TXCommonManager() {

    }

    public static TXCommonManager getInstance() {
        //没有初始化就进行锁定，并初始化
        if (sInstance == null) {
            synchronized (TXCommonManager.class) {
                //防止同步锁之前调用此方法的线程多次进入同步锁，创建重复的实例
                if (sInstance == null) {
                    sInstance = new TXCommonManager();
                }
            }
        }
        return sInstance;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setBeautyManager(TXBeautyManager beautyManager) {
        this.beautyManager = beautyManager;

    }

}

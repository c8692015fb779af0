/*
 * Weex module that exposes the SDK's shared live room to JS: login, room creation and entry,
 * publishing, audio and camera controls, and room messages, each answering through its own JS
 * callback. It is also the room's delegate. It turns every forwarded room event into a keep-alive
 * callback, carrying the event name and a payload, on the one callback given to setDelegate. The
 * room is fetched lazily, and on that first fetch its beauty manager is published to
 * TXCommonManager for the beauty module. Several pages can hold this module at once; the static
 * owner field decides which page's module gets events and which may clear them.
 */
package com.zennotia.trtcliveroom.liveroom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.liveroom.model.TRTCLiveRoom;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomCallback;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomDef;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomDelegate;
import com.zennotia.trtcliveroom.common.TXCommonManager;
import com.zennotia.trtcliveroom.common.util.CallbackUtil;
import com.zennotia.trtcliveroom.common.util.JsonUtil;

import java.util.List;

/**
 * 腾讯云直播小程序组件
 */
public class TXTRTCLiveRoomModule extends WXSDKEngine.DestroyableModule implements TRTCLiveRoomDelegate {

    /**
     * Cached room from sharedInstance, filled by the first call to getLiveRoom.
     */
    private TRTCLiveRoom mTRTCLiveRoom = null;

    /**
     * Event channel for every delegate callback below; it is set by setDelegate, so events reach
     * JS only after that call.
     */
    private JSCallback mEventCallback;

    /**
     * The module whose delegate the shared room holds, so a closing page clears only its own.
     */
    private static TXTRTCLiveRoomModule sDelegateModule;

    /**
     * Every JS method goes through here, so whichever is called first fixes the room and makes the
     * beauty manager available to TXBeautyModule.
     */
    protected TRTCLiveRoom getLiveRoom() {
        if (mTRTCLiveRoom == null) {
            mTRTCLiveRoom = TRTCLiveRoom.sharedInstance(mWXSDKInstance.getContext());
            TXCommonManager.getInstance().setBeautyManager(mTRTCLiveRoom.getBeautyManager());
        }
        return mTRTCLiveRoom;
    }

    /**
     * Adapts an SDK action result to the JS callback by passing the code and message as they are.
     */
    private TRTCLiveRoomCallback.ActionCallback actionCallback(final JSCallback jsCallback) {
        return new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                CallbackUtil.onCallback(code, msg, jsCallback);
            }
        };
    }


    //  前置条件

    /**
     * 设置回调
     */
    @JSMethod
    public void setDelegate(JSCallback jsCallback) {
        // A later call from another module replaces both the room's delegate and the owner field,
        // so only the newest page gets events.
        mEventCallback = jsCallback;
        getLiveRoom().setDelegate(this);
        sDelegateModule = this;
    }

    /**
     * Called by the host when the page closes: the shared room lets go of this page's module.
     */
    @Override
    public void destroy() {
        // Example: page A calls setDelegate, then page B does. When A closes, the owner is B, so
        // nothing changes and B keeps its events; when B closes, the owner matches and the room's
        // delegate is cleared. The room is non-null here because setDelegate went through
        // getLiveRoom.
        if (sDelegateModule == this) {
            sDelegateModule = null;
            mTRTCLiveRoom.setDelegate(null);
        }
    }

    /**
     *  登录
     */
    @JSMethod
    public void login(int sdkAppId, String userId, String userSig, JSONObject config, JSCallback jsCallback) {
        // Missing config keys fall back to false and an empty domain, which are passed in that
        // order to the room config.
        boolean useCDNFirst = JsonUtil.getBooleanValue(config, "useCDNFirst", false);
        String cdnPlayDomain = JsonUtil.getString(config, "cdnPlayDomain", "");
        TRTCLiveRoomDef.TRTCLiveRoomConfig liveConfig = new TRTCLiveRoomDef.TRTCLiveRoomConfig(useCDNFirst, cdnPlayDomain);
        getLiveRoom().login(sdkAppId, userId, userSig, liveConfig, actionCallback(jsCallback));
    }


    /**
     * 登出
     */
    @JSMethod
    public void logout(JSCallback jsCallback) {
        getLiveRoom().logout(actionCallback(jsCallback));
    }

    /**
     * 设置当前用户的信息
     *
     * @param userName  用户昵称
     * @param avatarURL 用户头像地址
     */
    @JSMethod
    public void setSelfProfile(String userName, String avatarURL, JSCallback jsCallback) {
        getLiveRoom().setSelfProfile(userName, avatarURL, actionCallback(jsCallback));
    }

    // 房间管理

    /**
     * 创建直播间
     */
    @JSMethod
    public void createRoom(int roomId, JSONObject roomInfo, JSCallback jsCallback) {
        // fastjson fills the create-room parameter from roomInfo, matching keys to property names.
        TRTCLiveRoomDef.TRTCCreateRoomParam param = JSON.toJavaObject(roomInfo, TRTCLiveRoomDef.TRTCCreateRoomParam.class);
        getLiveRoom().createRoom(roomId, param, actionCallback(jsCallback));
    }

    /**
     * 销毁直播间
     */
    @JSMethod
    public void destroyRoom(JSCallback jsCallback) {
        getLiveRoom().destroyRoom(actionCallback(jsCallback));
    }

    /**
     * 进入直播间
     */
    @JSMethod
    public void enterRoom(int roomId, JSCallback jsCallback) {
        getLiveRoom().enterRoom(roomId, actionCallback(jsCallback));
    }

    /**
     * 退出直播间
     */
    @JSMethod
    public void exitRoom(JSCallback jsCallback) {
        getLiveRoom().exitRoom(actionCallback(jsCallback));
    }

    /**
     * 获取直播间列表信息
     */
    @JSMethod
    public void getRoomInfos(List<Integer> roomIdList, final JSCallback jsCallback) {
        // A zero code is success: the room list is converted to JSON and sent in place of the
        // message. Any other code sends the SDK message text.
        getLiveRoom().getRoomInfos(roomIdList, new TRTCLiveRoomCallback.RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> list) {
                if (code == 0) {
                    CallbackUtil.onCallback(code, JSON.toJSON(list), jsCallback);
                } else {
                    CallbackUtil.onCallback(code, msg, jsCallback);
                }
            }
        });
    }

    // 主播与推流

    /**
     * 获取主播列表
     */
    @JSMethod
    public void getAnchorList(final JSCallback jsCallback) {
        // Same success rule as getRoomInfos, with the anchor user list as the payload.
        getLiveRoom().getAnchorList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> list) {
                if (code == 0) {
                    CallbackUtil.onCallback(code, JSON.toJSON(list), jsCallback);
                } else {
                    CallbackUtil.onCallback(code, msg, jsCallback);
                }
            }
        });
    }

    /**
     * 获取观众列表
     */
    @JSMethod
    public void getAudienceList(final JSCallback jsCallback) {
        // Same success rule, with the audience user list as the payload.
        getLiveRoom().getAudienceList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> list) {
                if (code == 0) {
                    CallbackUtil.onCallback(code, JSON.toJSON(list), jsCallback);
                } else {
                    CallbackUtil.onCallback(code, msg, jsCallback);
                }
            }
        });
    }

    /**
     * 开始推流
     */
    @JSMethod
    public void startPublish(String streamId, JSCallback jsCallback) {
        getLiveRoom().startPublish(streamId, actionCallback(jsCallback));
    }

    /**
     * 停止推流
     */
    @JSMethod
    public void stopPublish(JSCallback jsCallback) {
        getLiveRoom().stopPublish(actionCallback(jsCallback));
    }

    /**
     * 切换摄像头
     */
    @JSMethod
    public void switchCamera() {
        // Camera and audio controls like this one take no JS callback and report nothing back.
        getLiveRoom().switchCamera();
    }

    /**
     * 设置视频图像镜像
     */
    @JSMethod
    public void setMirror(boolean isMirror) {
        getLiveRoom().setMirror(isMirror);
    }

    /**
     * 静音本地声音
     */
    @JSMethod
    public void muteLocalAudio(boolean mute) {
        getLiveRoom().muteLocalAudio(mute);
    }

    /**
     * 静音指定用户的声音
     */
    @JSMethod
    public void muteRemoteAudio(String userId, boolean mute) {
        getLiveRoom().muteRemoteAudio(userId, mute);
    }

    /**
     * 静音所有远端用户的声音
     */
    @JSMethod
    public void muteAllRemoteAudio(boolean mute) {
        getLiveRoom().muteAllRemoteAudio(mute);
    }

    // 直播间信息互动

    /**
     * 发送文本消息
     */
    @JSMethod
    public void sendRoomTextMsg(String message, JSCallback jsCallback) {
        getLiveRoom().sendRoomTextMsg(message, actionCallback(jsCallback));
    }

    /**
     * 发送自定义消息
     */
    @JSMethod
    public void sendRoomCustomMsg(String cmd, String message, JSCallback jsCallback) {
        getLiveRoom().sendRoomCustomMsg(cmd, message, actionCallback(jsCallback));
    }


    // 回调事件

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Error and warning events share one payload shape: an object with code and message.
        JSONObject data = new JSONObject();
        data.put("code", errorCode);
        data.put("message", errorMsg);
        CallbackUtil.onKeepAliveCallback("onError", data, mEventCallback);
    }

    @Override
    public void onWarning(int warningCode, String warningMsg) {
        JSONObject data = new JSONObject();
        data.put("code", warningCode);
        data.put("message", warningMsg);
        CallbackUtil.onKeepAliveCallback("onWarning", data, mEventCallback);
    }

    @Override
    public void onDebugLog(String message) {
        // Plain string events pass their value as the payload with no wrapping object.
        CallbackUtil.onKeepAliveCallback("onDebugLog", message, mEventCallback);
    }

    @Override
    public void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo) {
        // Room and user info objects are converted to JSON before being passed, so JS receives
        // their fields as a JSON object.
        CallbackUtil.onKeepAliveCallback("onRoomInfoChange", JSON.toJSON(roomInfo), mEventCallback);
    }

    @Override
    public void onRoomDestroy(String roomId) {
        CallbackUtil.onKeepAliveCallback("onRoomDestroy", roomId, mEventCallback);
    }

    @Override
    public void onAnchorEnter(String userId) {
        CallbackUtil.onKeepAliveCallback("onAnchorEnter", userId, mEventCallback);
    }

    @Override
    public void onAnchorExit(String userId) {
        CallbackUtil.onKeepAliveCallback("onAnchorExit", userId, mEventCallback);
    }

    @Override
    public void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo trtcLiveUserInfo, String s, int i) {

    }

    @Override
    public void onKickoutJoinAnchor() {

    }

    @Override
    public void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo trtcLiveUserInfo, int i) {

    }

    @Override
    public void onQuitRoomPK() {

    }

    @Override
    public void onAudienceEnter(TRTCLiveRoomDef.TRTCLiveUserInfo trtcLiveUserInfo) {
        CallbackUtil.onKeepAliveCallback("onAudienceEnter", JSON.toJSON(trtcLiveUserInfo), mEventCallback);
    }

    @Override
    public void onAudienceExit(TRTCLiveRoomDef.TRTCLiveUserInfo trtcLiveUserInfo) {
        CallbackUtil.onKeepAliveCallback("onAudienceExit", JSON.toJSON(trtcLiveUserInfo), mEventCallback);
    }

    @Override
    public void onRecvRoomTextMsg(String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        // Carries the text and the sender's user info, converted to JSON, in one object.
        JSONObject data = new JSONObject();
        data.put("message", message);
        data.put("userInfo", JSON.toJSON(userInfo));
        CallbackUtil.onKeepAliveCallback("onRecvRoomTextMsg", data, mEventCallback);
    }

    @Override
    public void onRecvRoomCustomMsg(String cmd, String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        // Like the text event, with the custom command name added under cmd.
        JSONObject data = new JSONObject();
        data.put("cmd", cmd);
        data.put("message", message);
        data.put("userInfo", JSON.toJSON(userInfo));
        CallbackUtil.onKeepAliveCallback("onRecvRoomCustomMsg", data, mEventCallback);
    }
}

/*
 * Stand-in for the live room component of the audio/video cloud (a cloud service with camera and
 * microphone). It keeps what it is given and answers from it: the signed-in user, the rooms created
 * in this process with their owner, who publishes (anchors) and who only watches (audience).
 * Code 0 is success; any failure answers -1 with the reason. Callbacks may be null.
 */
package com.tencent.liteav.liveroom.model;

import android.content.Context;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every room, anchor and audience member exists only in this process, and the delegate is stored
 * but never called, unlike the real component, which learns these from the cloud and reports them
 * as events.
 */
public class TRTCLiveRoom {

    private static TRTCLiveRoom sInstance;

    private final Map<Integer, Room> mRooms = new LinkedHashMap<>();
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private TRTCLiveRoomDelegate mDelegate;
    private TRTCLiveRoomDef.TRTCLiveRoomConfig mConfig;
    private TRTCLiveRoomDef.TRTCLiveUserInfo mSelf;
    private Room mRoom;
    private TXCloudVideoView mPreview;
    private final Map<String, TXCloudVideoView> mPlaying = new LinkedHashMap<>();
    private boolean mFrontCamera = true;
    private boolean mMirror;
    private boolean mLocalMuted;
    private boolean mAllRemoteMuted;
    private final Map<String, Boolean> mRemoteMuted = new LinkedHashMap<>();

    private static class Room {
        final TRTCLiveRoomDef.TRTCLiveRoomInfo info = new TRTCLiveRoomDef.TRTCLiveRoomInfo();
        final Map<String, TRTCLiveRoomDef.TRTCLiveUserInfo> anchors = new LinkedHashMap<>();
        final Map<String, TRTCLiveRoomDef.TRTCLiveUserInfo> audience = new LinkedHashMap<>();
    }

    public static synchronized TRTCLiveRoom sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCLiveRoom();
        }
        return sInstance;
    }

    private static void reply(TRTCLiveRoomCallback.ActionCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onCallback(code, msg);
        }
    }

    /** Null when the call may go on, else the reason it fails. */
    private String notInRoom() {
        if (mSelf == null) {
            return "not logged in";
        }
        return mRoom == null ? "not in a room" : null;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public void setDelegate(TRTCLiveRoomDelegate delegate) {
        mDelegate = delegate;
    }

    public TRTCLiveRoomDelegate getDelegate() {
        return mDelegate;
    }

    public TRTCLiveRoomDef.TRTCLiveRoomConfig getConfig() {
        return mConfig;
    }

    /**
     * Only non-empty userId and userSig are checked here; neither the signature nor sdkAppId is
     * verified, unlike the real component, which logs in against the cloud.
     */
    public void login(int sdkAppId, String userId, String userSig, TRTCLiveRoomDef.TRTCLiveRoomConfig config,
                      TRTCLiveRoomCallback.ActionCallback callback) {
        if (userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            reply(callback, -1, "userId and userSig are required");
            return;
        }
        mSelf = new TRTCLiveRoomDef.TRTCLiveUserInfo();
        mSelf.userId = userId;
        mConfig = config;
        reply(callback, 0, "login " + userId + " to app " + sdkAppId);
    }

    public void logout(TRTCLiveRoomCallback.ActionCallback callback) {
        if (mSelf == null) {
            reply(callback, -1, "not logged in");
            return;
        }
        exitRoom(null);
        String userId = mSelf.userId;
        mSelf = null;
        reply(callback, 0, "logout " + userId);
    }

    public void setSelfProfile(String userName, String avatarURL, TRTCLiveRoomCallback.ActionCallback callback) {
        if (mSelf == null) {
            reply(callback, -1, "not logged in");
            return;
        }
        mSelf.userName = userName;
        mSelf.avatarUrl = avatarURL;
        reply(callback, 0, "profile " + userName);
    }

    public void createRoom(int roomId, TRTCLiveRoomDef.TRTCCreateRoomParam param, TRTCLiveRoomCallback.ActionCallback callback) {
        if (mSelf == null) {
            reply(callback, -1, "not logged in");
        } else if (mRooms.containsKey(roomId)) {
            reply(callback, -1, "room " + roomId + " exists");
        } else {
            Room room = new Room();
            room.info.roomId = roomId;
            room.info.roomName = param == null ? null : param.roomName;
            room.info.coverUrl = param == null ? null : param.coverUrl;
            room.info.ownerId = mSelf.userId;
            room.info.ownerName = mSelf.userName;
            mRooms.put(roomId, room);
            mRoom = room;
            reply(callback, 0, "created room " + roomId);
        }
    }

    public void destroyRoom(TRTCLiveRoomCallback.ActionCallback callback) {
        String why = notInRoom();
        if (why == null && !mSelf.userId.equals(mRoom.info.ownerId)) {
            why = "only the owner destroys the room";
        }
        if (why != null) {
            reply(callback, -1, why);
            return;
        }
        mRooms.remove(mRoom.info.roomId);
        int roomId = mRoom.info.roomId;
        mRoom = null;
        reply(callback, 0, "destroyed room " + roomId);
    }

    public void enterRoom(int roomId, TRTCLiveRoomCallback.ActionCallback callback) {
        Room room = mRooms.get(roomId);
        if (mSelf == null) {
            reply(callback, -1, "not logged in");
        } else if (room == null) {
            reply(callback, -1, "room " + roomId + " does not exist");
        } else {
            mRoom = room;
            if (!room.anchors.containsKey(mSelf.userId)) {
                room.audience.put(mSelf.userId, mSelf);
            }
            reply(callback, 0, "entered room " + roomId);
        }
    }

    public void exitRoom(TRTCLiveRoomCallback.ActionCallback callback) {
        String why = notInRoom();
        if (why != null) {
            reply(callback, -1, why);
            return;
        }
        mRoom.anchors.remove(mSelf.userId);
        mRoom.audience.remove(mSelf.userId);
        int roomId = mRoom.info.roomId;
        mRoom = null;
        reply(callback, 0, "exited room " + roomId);
    }

    public void getRoomInfos(List<Integer> roomIdList, TRTCLiveRoomCallback.RoomInfoCallback callback) {
        List<TRTCLiveRoomDef.TRTCLiveRoomInfo> list = new ArrayList<>();
        for (Integer roomId : roomIdList) {
            Room room = mRooms.get(roomId);
            if (room != null) {
                room.info.memberCount = room.anchors.size() + room.audience.size();
                list.add(room.info);
            }
        }
        if (callback != null) {
            callback.onCallback(0, "", list);
        }
    }

    public void getAnchorList(TRTCLiveRoomCallback.UserListCallback callback) {
        userList(callback, true);
    }

    public void getAudienceList(TRTCLiveRoomCallback.UserListCallback callback) {
        userList(callback, false);
    }

    private void userList(TRTCLiveRoomCallback.UserListCallback callback, boolean anchors) {
        String why = notInRoom();
        if (callback != null) {
            if (why != null) {
                callback.onCallback(-1, why, null);
            } else {
                callback.onCallback(0, "", new ArrayList<>((anchors ? mRoom.anchors : mRoom.audience).values()));
            }
        }
    }

    public void startPublish(String streamId, TRTCLiveRoomCallback.ActionCallback callback) {
        String why = notInRoom();
        if (why != null) {
            reply(callback, -1, why);
            return;
        }
        mRoom.audience.remove(mSelf.userId);
        mRoom.anchors.put(mSelf.userId, mSelf);
        reply(callback, 0, "publishing " + streamId);
    }

    public void stopPublish(TRTCLiveRoomCallback.ActionCallback callback) {
        String why = notInRoom();
        if (why == null && mRoom.anchors.remove(mSelf.userId) == null) {
            why = "not publishing";
        }
        if (why != null) {
            reply(callback, -1, why);
            return;
        }
        mRoom.audience.put(mSelf.userId, mSelf);
        reply(callback, 0, "stopped publishing");
    }

    /**
     * Only the camera side and the view are kept in this stub; the real component opens the camera
     * and renders into the view.
     */
    public void startCameraPreview(boolean isFront, TXCloudVideoView view, TRTCLiveRoomCallback.ActionCallback callback) {
        mFrontCamera = isFront;
        mPreview = view;
        reply(callback, 0, (isFront ? "front" : "back") + " camera preview");
    }

    public void stopCameraPreview() {
        mPreview = null;
    }

    public TXCloudVideoView getPreview() {
        return mPreview;
    }

    public void startPlay(String userId, TXCloudVideoView view, TRTCLiveRoomCallback.ActionCallback callback) {
        String why = notInRoom();
        if (why == null && !mRoom.anchors.containsKey(userId)) {
            why = userId + " is not publishing";
        }
        if (why != null) {
            reply(callback, -1, why);
            return;
        }
        view.setUserId(userId);
        mPlaying.put(userId, view);
        reply(callback, 0, "playing " + userId);
    }

    public void stopPlay(String userId, TRTCLiveRoomCallback.ActionCallback callback) {
        if (mPlaying.remove(userId) == null) {
            reply(callback, -1, userId + " is not playing");
        } else {
            reply(callback, 0, "stopped " + userId);
        }
    }

    public boolean isPlaying(String userId) {
        return mPlaying.containsKey(userId);
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    public void setMirror(boolean isMirror) {
        mMirror = isMirror;
    }

    public boolean isMirror() {
        return mMirror;
    }

    public void muteLocalAudio(boolean mute) {
        mLocalMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return mLocalMuted;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mRemoteMuted.put(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        mAllRemoteMuted = mute;
        mRemoteMuted.clear();
    }

    public boolean isRemoteAudioMuted(String userId) {
        Boolean muted = mRemoteMuted.get(userId);
        return muted != null ? muted : mAllRemoteMuted;
    }

    /**
     * Nothing is sent in this stub, and no other member's onRecvRoomTextMsg fires; the reply only
     * echoes the text, while the real component delivers it to the room.
     */
    public void sendRoomTextMsg(String message, TRTCLiveRoomCallback.ActionCallback callback) {
        String why = notInRoom();
        reply(callback, why == null ? 0 : -1, why == null ? "sent " + message : why);
    }

    public void sendRoomCustomMsg(String cmd, String message, TRTCLiveRoomCallback.ActionCallback callback) {
        String why = notInRoom();
        reply(callback, why == null ? 0 : -1, why == null ? "sent " + cmd + " " + message : why);
    }
}

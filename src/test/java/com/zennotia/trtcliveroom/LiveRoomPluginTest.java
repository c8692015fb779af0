/*
 * Exercises the live-room plugin through the Weex modules and component that an application hook
 * registers. Each test checks a call's effect on the shared TRTCLiveRoom instance and on the
 * replies sent to script. One-shot replies and kept-alive event replies are both collected in one
 * Replies object. Before each test the host is reset: the hook runs, a fresh page and module are
 * made, the shared room instance is logged out and any beauty manager is cleared, because the
 * shared instance and manager outlive a single test.
 */
package com.zennotia.trtcliveroom;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.tencent.liteav.liveroom.model.TRTCLiveRoom;
import com.tencent.liteav.liveroom.model.TRTCLiveRoomDef;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zennotia.trtcliveroom.common.TXBeautyModule;
import com.zennotia.trtcliveroom.common.TXCommonManager;
import com.zennotia.trtcliveroom.liveroom.TXTRTCLiveRoomComponent;
import com.zennotia.trtcliveroom.liveroom.TXTRTCLiveRoomModule;
import com.zennotia.trtcliveroom.liveroom.TXTRTCLiveRoomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomPluginTest {

    private Activity activity;
    private WXSDKInstance page;
    private TXTRTCLiveRoomModule room;
    private TRTCLiveRoom sdk;
    /**
     * Collects every reply; once and keptAlive hold the two kinds the tests tell apart, and last()
     * feeds lastCode.
     */
    private final Replies replies = new Replies();

    @Before
    public void startHost() throws Exception {
        // Must run first: it registers the modules and the component that createModule and
        // createComponent look up by name.
        new TRTCAppProxy().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WXSDKInstance(activity);
        room = (TXTRTCLiveRoomModule) WXSDKEngine.createModule("TRTC-LiveRoom", page);
        // The same shared instance the module drives, so its state can be read back directly.
        sdk = TRTCLiveRoom.sharedInstance(activity);
        // The shared instance keeps its login and room from earlier tests; logging out with no
        // callback clears that.
        room.logout(null);
        // Leaves no beauty manager attached, so the beauty test starts in the state where settings
        // cannot reach the room.
        TXCommonManager.getInstance().setBeautyManager(null);
    }

    /**
     * Logs in, creates a room named after the user with a cover built from the id, and enters it;
     * afterwards lastCode reflects enterRoom.
     */
    private void loginAndCreate(String userId, int roomId) {
        room.login(1400000001, userId, "sig", null, replies);
        JSONObject info = new JSONObject();
        info.put("roomName", "room of " + userId);
        info.put("coverUrl", "cover-" + roomId);
        room.createRoom(roomId, info, replies);
        room.enterRoom(roomId, replies);
    }

    private int lastCode() {
        return replies.last().getIntValue("code");
    }

    @Test
    public void appHookRegistersModulesAndComponent() throws Exception {
        assertTrue(WXSDKEngine.createModule("TX-Beauty", page) instanceof TXBeautyModule);
        TXTRTCLiveRoomComponent view = (TXTRTCLiveRoomComponent) WXSDKEngine.createComponent("trtc_live_room_view", page);
        assertTrue(view.getHostView() instanceof TXTRTCLiveRoomView);
    }

    @Test
    public void signInPassesConfigAndProfile() {
        JSONObject config = new JSONObject();
        config.put("useCDNFirst", true);
        config.put("cdnPlayDomain", "play.example.com");
        // The config's two fields are copied into the room's login config.
        room.login(1400000001, "u-sign", "sig", config, replies);
        assertEquals(0, lastCode());
        assertTrue(sdk.getConfig().useCDNFirst);
        assertEquals("play.example.com", sdk.getConfig().cdnPlayDomain);
        room.setSelfProfile("Sign", "avatar.png", replies);
        assertEquals(0, lastCode());
        room.logout(replies);
        assertEquals(0, lastCode());
        // After logout, the profile call fails with -1.
        room.setSelfProfile("Sign", "avatar.png", replies);
        assertEquals(-1, lastCode());
    }

    @Test
    public void loginConfigFallsBackToDefaults() {
        // A null config and an empty one both leave CDN-first off and the play domain empty.
        room.login(1400000001, "u-default", "sig", null, replies);
        assertFalse(sdk.getConfig().useCDNFirst);
        assertEquals("", sdk.getConfig().cdnPlayDomain);
        room.login(1400000001, "u-default", "sig", new JSONObject(), replies);
        assertFalse(sdk.getConfig().useCDNFirst);
        assertEquals("", sdk.getConfig().cdnPlayDomain);
    }

    @Test
    public void roomLifecycle() {
        loginAndCreate("owner", 9101);
        assertEquals(0, lastCode());
        // Room info carries the name and cover given at creation, and the creator as owner.
        room.getRoomInfos(Collections.singletonList(9101), replies);
        JSONObject info = ((JSONArray) replies.last().get("msg")).getJSONObject(0);
        assertEquals("room of owner", info.getString("roomName"));
        assertEquals("cover-9101", info.getString("coverUrl"));
        assertEquals("owner", info.getString("ownerId"));
        // Entering an unknown room fails with a nonzero code; the exit that follows still
        // succeeds.
        room.enterRoom(9199, replies);
        assertTrue(lastCode() != 0);
        room.exitRoom(replies);
        assertEquals(0, lastCode());
        room.enterRoom(9101, replies);
        room.destroyRoom(replies);
        assertEquals(0, lastCode());
        // A destroyed room no longer appears in room info at all.
        room.getRoomInfos(Collections.singletonList(9101), replies);
        assertTrue(((JSONArray) replies.last().get("msg")).isEmpty());
    }

    @Test
    public void listRepliesSendTheListOnCodeZeroElseTheMessage() {
        room.login(1400000001, "u-list", "sig", null, replies);
        // Outside a room, the list calls reply -1 with a text message; inside one, msg is a JSON
        // array of users.
        room.getAnchorList(replies);
        assertEquals(-1, lastCode());
        assertEquals("not in a room", replies.last().get("msg"));
        room.getAudienceList(replies);
        assertEquals("not in a room", replies.last().get("msg"));
        loginAndCreate("u-list", 9201);
        room.getAudienceList(replies);
        assertEquals(0, lastCode());
        assertEquals("u-list", ((JSONArray) replies.last().get("msg")).getJSONObject(0).getString("userId"));
        // Unknown room ids are left out: two ids are asked for, one room exists, and one entry
        // comes back.
        room.getRoomInfos(Arrays.asList(9201, 9299), replies);
        assertEquals(1, ((JSONArray) replies.last().get("msg")).size());
    }

    @Test
    public void publishingAndDevices() {
        loginAndCreate("anchor", 9301);
        // Publishing puts the user on the anchor list, and stopping takes them off again.
        room.startPublish("s1", replies);
        assertEquals(0, lastCode());
        room.getAnchorList(replies);
        assertEquals("anchor", ((JSONArray) replies.last().get("msg")).getJSONObject(0).getString("userId"));
        room.stopPublish(replies);
        room.getAnchorList(replies);
        assertTrue(((JSONArray) replies.last().get("msg")).isEmpty());

        boolean front = sdk.isFrontCamera();
        room.switchCamera();
        assertEquals(!front, sdk.isFrontCamera());
        room.setMirror(true);
        assertTrue(sdk.isMirror());
        room.muteLocalAudio(true);
        assertTrue(sdk.isLocalAudioMuted());
        // Muting all remote audio and then unmuting one user leaves every other remote user muted.
        room.muteAllRemoteAudio(true);
        room.muteRemoteAudio("peer", false);
        assertFalse(sdk.isRemoteAudioMuted("peer"));
        assertTrue(sdk.isRemoteAudioMuted("other"));
    }

    @Test
    public void roomMessages() {
        room.login(1400000001, "u-msg", "sig", null, replies);
        // Room messages need an entered room: -1 before, 0 after.
        room.sendRoomTextMsg("hi", replies);
        assertEquals(-1, lastCode());
        loginAndCreate("u-msg", 9401);
        room.sendRoomTextMsg("hi", replies);
        assertEquals(0, lastCode());
        room.sendRoomCustomMsg("like", "1", replies);
        assertEquals(0, lastCode());
    }

    @Test
    public void roomEventsReachScriptKeptAlive() {
        // The module makes itself the room's delegate and forwards events to script as kept-alive
        // replies with event and data fields.
        room.setDelegate(replies);
        assertSame(room, sdk.getDelegate());
        TRTCLiveRoomDef.TRTCLiveUserInfo user = new TRTCLiveRoomDef.TRTCLiveUserInfo();
        user.userId = "fan";
        sdk.getDelegate().onRecvRoomTextMsg("hello", user);
        sdk.getDelegate().onError(-7, "bad");
        sdk.getDelegate().onRecvRoomCustomMsg("gift", "rose", user);
        sdk.getDelegate().onAudienceEnter(user);
        sdk.getDelegate().onAnchorExit("a1");
        // Six events fire but five replies are kept, in order; the PK request produces none, and
        // no one-shot reply is used.
        sdk.getDelegate().onRequestRoomPK(user, 10);
        assertTrue(replies.once.isEmpty());
        assertEquals(5, replies.keptAlive.size());

        // Text and custom messages nest their fields under data. An audience entry sends the user
        // object as data, and an anchor exit sends just the user id string.
        JSONObject text = replies.keptAlive.get(0);
        assertEquals("onRecvRoomTextMsg", text.getString("event"));
        assertEquals("hello", text.getJSONObject("data").getString("message"));
        assertEquals("fan", text.getJSONObject("data").getJSONObject("userInfo").getString("userId"));
        JSONObject error = replies.keptAlive.get(1).getJSONObject("data");
        assertEquals(-7, error.getIntValue("code"));
        assertEquals("bad", error.getString("message"));
        JSONObject custom = replies.keptAlive.get(2).getJSONObject("data");
        assertEquals("gift", custom.getString("cmd"));
        assertEquals("rose", custom.getString("message"));
        assertEquals("fan", ((JSONObject) replies.keptAlive.get(3).get("data")).getString("userId"));
        assertEquals("a1", replies.keptAlive.get(4).get("data"));
    }

    @Test
    public void beautySettingsReachTheRoomsManagerOnlyOnceTheRoomExists() throws Exception {
        TXBeautyModule beauty = (TXBeautyModule) WXSDKEngine.createModule("TX-Beauty", page);
        // The levels array is ordered style, beauty, whiteness, ruddy, so index 1 holds the beauty
        // level set directly here.
        sdk.getBeautyManager().setBeautyLevel(2);
        // With no manager attached, the module's setting does not reach the room, so the level
        // stays 2.
        beauty.setBeautyLevel(9);
        assertEquals(2, sdk.getBeautyManager().getLevels()[1]);

        ((TXTRTCLiveRoomModule) WXSDKEngine.createModule("TRTC-LiveRoom", page)).setDelegate(replies);
        // After a live-room module's setDelegate, all four settings reach the room's manager.
        beauty.setBeautyStyle(1);
        beauty.setBeautyLevel(5);
        beauty.setWhitenessLevel(4);
        beauty.setRuddyLevel(3);
        assertArrayEquals(new int[]{1, 5, 4, 3}, sdk.getBeautyManager().getLevels());
    }

    @Test
    public void viewShowsOneVideoAndReleasesItOnDetach() throws Exception {
        loginAndCreate("star", 9501);
        room.startPublish("s", replies);
        TXTRTCLiveRoomComponent component = (TXTRTCLiveRoomComponent) WXSDKEngine.createComponent("trtc_live_room_view", page);
        TXTRTCLiveRoomView view = component.getHostView();
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Attached to the window so that removing it later counts as a detach.
        content.addView(view);

        // The preview becomes the view's only child and the room's preview target.
        component.startCameraPreview(true, replies);
        assertEquals(0, lastCode());
        TXCloudVideoView preview = (TXCloudVideoView) view.getChildAt(0);
        assertSame(preview, sdk.getPreview());
        // Playing the user who is being previewed sends no reply and adds no second video view.
        int count = replies.once.size();
        component.startPlay("star", replies);
        assertEquals(count, replies.once.size());
        assertEquals(1, view.getChildCount());

        // Stopping the preview clears both the room's preview and the view, after which startPlay
        // shows the user's stream.
        component.stopCameraPreview();
        assertNull(sdk.getPreview());
        assertEquals(0, view.getChildCount());
        component.startPlay("star", replies);
        assertEquals(0, lastCode());
        assertEquals("star", ((TXCloudVideoView) view.getChildAt(0)).getUserId());

        // Detaching the view stops playback of its user and empties it.
        content.removeView(view);
        assertFalse(sdk.isPlaying("star"));
        assertEquals(0, view.getChildCount());
    }

    /**
     * Builds the permission module directly and binds it to the page, so the request goes through
     * the test activity, whose shadow records it. The module is kept so that results go back to
     * it.
     */
    private ShadowActivity.PermissionsRequest askPermissions() {
        TRTCWXModule module = new TRTCWXModule();
        module.mWXSDKInstance = page;
        permissionModule = module;
        module.checkPermission(replies);
        return shadowOf(activity).getLastRequestedPermission();
    }

    private TRTCWXModule permissionModule;

    @Test
    public void checkPermissionReportsGrantedAsZero() {
        ShadowActivity.PermissionsRequest request = askPermissions();
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission asked
        // is granted; success replies 0 with an empty message.
        int[] granted = new int[request.requestedPermissions.length];
        permissionModule.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(0, lastCode());
        assertEquals("", replies.last().get("msg"));
    }

    @Test
    public void checkPermissionIgnoresOtherCodesAndEmptyResultsAndReportsARefusal() {
        ShadowActivity.PermissionsRequest request = askPermissions();
        String[] asked = request.requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        int[] results = new int[asked.length];
        // A result for another request code and an empty result are both ignored, with no reply.
        permissionModule.onRequestPermissionsResult(request.requestCode + 1, asked, results);
        permissionModule.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(replies.once.isEmpty());

        // Denying only the camera is enough for a -1 reply carrying the camera-refusal message.
        results[Arrays.asList(asked).indexOf(Manifest.permission.CAMERA)] = PackageManager.PERMISSION_DENIED;
        permissionModule.onRequestPermissionsResult(request.requestCode, asked, results);
        assertEquals(-1, lastCode());
        assertEquals("相机权限被禁止啦！", replies.last().get("msg"));
    }
}

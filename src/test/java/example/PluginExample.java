/*
 * Drives the plug-in's modules and component under Robolectric the way a host page would, and
 * prints every callback reply instead of asserting on it. liveRoom runs the app hook, creates the
 * room, beauty and view objects for one WXSDKInstance bound to an Activity, and calls them in the
 * order login, profile, create, enter, publish. That order matters because the TRTCLiveRoom shown
 * answers -1 to room calls made before a login or outside a room. call registers Plug itself,
 * writes an avatar file, opens a call, builds the screen that openCall started from its Intent,
 * then closes it, idling the main looper wherever posted work must finish before output is read.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.liveroom.model.TRTCLiveRoom;
import com.quanovex.uni_tencent_call.Plug;
import com.quanovex.uni_tencent_call.R;
import com.zennotia.trtcliveroom.TRTCAppProxy;
import com.zennotia.trtcliveroom.TRTCWXModule;
import com.zennotia.trtcliveroom.common.TXBeautyModule;
import com.zennotia.trtcliveroom.liveroom.TXTRTCLiveRoomComponent;
import com.zennotia.trtcliveroom.liveroom.TXTRTCLiveRoomModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part, and no more: starts the plug-ins through their app hook, creates the
 * registered modules and component for a page whose context is an Activity, and calls them with
 * script callbacks that print what they receive. Run with: mvn -B test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /**
     * Replies are printed under the label and not recorded, so these tests show results on
     * standard output and fail only when a call throws.
     */
    static JSCallback print(final String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(name + " (kept alive) -> " + data);
            }
        };
    }

    @Test
    public void liveRoom() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The WXSDKEngine registry throws IllegalArgumentException for any name not yet
        // registered, so the app hook has to run before the createModule and createComponent calls
        // below.
        new TRTCAppProxy().onCreate(application);
        // setup() takes the Activity through create, start and resume, so it can serve as the page
        // context and receive permission requests.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(activity);

        // Each createModule call makes a new module instance bound to page; the cast throws
        // ClassCastException if the name is registered to some other class.
        TXTRTCLiveRoomModule room = (TXTRTCLiveRoomModule) WXSDKEngine.createModule("TRTC-LiveRoom", page);
        TXBeautyModule beauty = (TXBeautyModule) WXSDKEngine.createModule("TX-Beauty", page);
        // createComponent also calls createView, so the component's host view exists before
        // startCameraPreview uses it.
        TXTRTCLiveRoomComponent view = (TXTRTCLiveRoomComponent) WXSDKEngine.createComponent("trtc_live_room_view", page);
        // This module is built directly rather than through the registry, so its page has to be
        // set by hand.
        TRTCWXModule permissions = new TRTCWXModule();
        permissions.mWXSDKInstance = page;

        // The delegate is set before login so that any room event raised by the later calls is
        // printed under "events".
        room.setDelegate(print("events"));
        JSONObject config = new JSONObject();
        config.put("useCDNFirst", true);
        room.login(1400000001, "anchor1", "sig-of-anchor1", config, print("login"));
        room.setSelfProfile("Anchor One", "https://example.com/a.png", print("setSelfProfile"));
        JSONObject roomInfo = new JSONObject();
        roomInfo.put("roomName", "Evening show");
        roomInfo.put("coverUrl", "https://example.com/cover.png");
        // With the TRTCLiveRoom shown, enterRoom adds anchor1 to the audience. getRoomInfos for
        // 8001 and 8002 then lists only 8001, since unknown ids are skipped, with memberCount 0
        // anchors + 1 audience = 1. startPublish then moves anchor1 to the anchors, so
        // getAnchorList lists anchor1.
        room.createRoom(8001, roomInfo, print("createRoom"));
        room.enterRoom(8001, print("enterRoom"));
        room.getRoomInfos(Arrays.asList(8001, 8002), print("getRoomInfos"));
        room.startPublish("stream-8001", print("startPublish"));
        room.getAnchorList(print("getAnchorList"));
        room.sendRoomTextMsg("hello, room", print("sendRoomTextMsg"));
        beauty.setBeautyLevel(6);
        System.out.println("setBeautyLevel(6) -> room's beauty manager now holds style, beauty, whiteness, ruddy "
                + Arrays.toString(TRTCLiveRoom.sharedInstance(activity).getBeautyManager().getLevels()));
        view.startCameraPreview(true, print("startCameraPreview"));

        // Robolectric records the permission request instead of showing a dialog.
        // getLastRequestedPermission gives null if none was made, and the next line would then
        // throw.
        permissions.checkPermission(print("checkPermission"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is answered as granted, in request order, and fed back
        // through the module's result hook, as the host would do after the user answers.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The text is quoted and marked hidden when isShown is false, which also happens when any
     * ancestor is not visible. An id that is absent from the screen gives null, and getText then
     * throws.
     */
    static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return "'" + view.getText() + "'" + (view.isShown() ? "" : " (hidden)");
    }

    @Test
    public void call() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Plug is registered here directly, so this test does not depend on the app hook that
        // liveRoom runs.
        WXSDKEngine.registerModule("Plug", Plug.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Plug plug = (Plug) WXSDKEngine.createModule("Plug", new WXSDKInstance(activity));

        // The avatar is a real 64x64 PNG filled with one color and written to the cache directory,
        // because useravatar is passed to openCall as a file path.
        File avatar = new File(application.getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject params = new JSONObject();
        params.put("roomid", 1001);
        params.put("userid", "caller");
        params.put("usersig", "sig-of-caller");
        params.put("username", "Dr. Lin");
        params.put("useravatar", avatar.getPath());
        params.put("myname", "Ann");
        params.put("type", "1");
        params.put("callType", "video");
        // clone makes a shallow copy of the map, so removing usersig from the copy leaves params
        // whole.
        JSONObject withoutSig = (JSONObject) params.clone();
        withoutSig.remove("usersig");

        plug.openCall(withoutSig, print("openCall without usersig"));
        plug.openCall(params, print("openCall"));
        // This returns and consumes the oldest Intent not yet read. If the call without usersig
        // had also started an Activity, its Intent would be read here. With none started, the
        // result is null and getComponent throws.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        System.out.println("openCall started " + sent.getComponent().getShortClassName()
                + " with callType " + sent.getIntExtra("callType", -1));

        // The screen is built from the sent Intent itself, so the extras openCall put there reach
        // its getIntent().
        Activity screen = Robolectric.buildActivity(
                Class.forName(sent.getComponent().getClassName()).asSubclass(Activity.class), sent).setup().get();
        // Work the screen posted during setup runs only when the main looper is idled, for example
        // the onEnterRoom answer that the TRTCCloud shown posts there, so this must come before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("call screen shows: name " + text(screen, R.id.user_name) + ", " + text(screen, R.id.waitText)
                + ", waiting panel " + (screen.findViewById(R.id.user_join_call).getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        plug.close();
        // Whatever close posts to the main thread runs only when the looper is idled again, so
        // isFinishing is read after that.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after close the call screen is " + (screen.isFinishing() ? "closing" : "still open"));
    }
}

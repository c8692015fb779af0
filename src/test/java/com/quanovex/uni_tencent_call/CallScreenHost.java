/*
 * Runs each call test in a Robolectric host: a plain Activity stands in for the script page, the
 * Plug module is created against it, and opening a call records the intent Plug starts. The call
 * screen is then built from that intent. Tests share one Replies recorder and the TRTCCloud shared
 * instance, which is reset before each test. They act as the remote peer through the listener the
 * screen set on that cloud. Main-thread work runs only when idle, until or wait drive the looper,
 * so each step that posts work needs one of them before its effect is checked.
 */
package com.quanovex.uni_tencent_call;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;
import com.zennotia.trtcliveroom.Replies;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for the call tests: the Plug module on a page, and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallScreenHost {

    /**
     * Records the replies sent to script; lastCode reads the newest of its kept-alive replies.
     */
    final Replies replies = new Replies();
    Activity page;
    Plug plug;
    TRTCMainActivity_OneByOneVideo screen;
    ActivityController<? extends TRTCMainActivity_OneByOneVideo> controller;

    @Before
    public void startHost() throws Exception {
        // Drops any TRTCCloud left by an earlier test, so cloud() and the screen share the same
        // fresh instance.
        TRTCCloud.destroySharedInstance();
        WXSDKEngine.registerModule("Plug", Plug.class);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // The module is bound to a plain Activity, so the activity Plug starts is recorded by that
        // activity's shadow rather than launched.
        plug = (Plug) WXSDKEngine.createModule("Plug", new WXSDKInstance(page));
    }

    static JSONObject params(String type, String callType) {
        JSONObject params = new JSONObject();
        params.put("roomid", 1001);
        params.put("userid", "ann");
        params.put("usersig", "sig");
        params.put("username", "Dr. Lin");
        params.put("myname", "Ann");
        params.put("type", type);
        params.put("callType", callType);
        return params;
    }

    Intent openCall(JSONObject params) {
        plug.openCall(params, replies);
        // Takes and consumes the next intent started from the page; null when Plug started
        // nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    /** Opens the call as script does and starts the screen from the intent Plug sent. */
    TRTCMainActivity_OneByOneVideo startScreen(JSONObject params) throws Exception {
        Intent intent = openCall(params);
        // Builds whichever screen class the intent names and passes it the intent, so the screen
        // reads Plug's params; asSubclass fails fast if that class is not a call screen.
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(TRTCMainActivity_OneByOneVideo.class), intent);
        screen = controller.setup().get();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while other threads do their part. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds with 25 ms sleeps, about 10 s, before the test fails.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    static void wait(Duration duration) {
        // Advances the main looper's clock, running tasks posted with delays up to the duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static TRTCCloud cloud() {
        return TRTCCloud.sharedInstance(null);
    }

    static TRTCCloudListener peer() {
        return cloud().getListener();
    }

    void peerJoins() {
        peer().onUserEnter("lin");
        idle();
    }

    int lastCode() {
        // Throws if no kept-alive reply has arrived yet.
        return replies.keptAlive.get(replies.keptAlive.size() - 1).getIntValue("code");
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }
}

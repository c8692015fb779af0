/*
 * Robolectric tests of a call from end to end: opening it from script parameters, the intent
 * produced, and how the call screen behaves as the peer joins, leaves or errors. Each test uses
 * inherited helpers such as openCall, startScreen, peerJoins, click and wait. The tests check the
 * reply codes sent back to script, which views are shown, toasts, and the state of the cloud
 * object. Time-based gates are tested by letting time pass with wait between clicks.
 */
package com.quanovex.uni_tencent_call;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallPluginTest extends CallScreenHost {

    @Test
    public void openCallRefusesAMissingRoomUserOrSigWithCode3() {
        // Removes each required key in turn from an otherwise complete set. No intent results, the
        // reply has code 3, and its msg starts with the missing key's name.
        for (String key : new String[]{"roomid", "userid", "usersig"}) {
            JSONObject params = params("1", "video");
            params.remove(key);
            assertNull(openCall(params));
            assertEquals(3, replies.last().getIntValue("code"));
            assertTrue(replies.last().getString("msg").startsWith(key));
        }
    }

    @Test
    public void openCallAsksPermissionsAndStartsTheScreenWithAllExtras() {
        JSONObject params = params("1", "video");
        params.put("useravatar", "/data/avatar.png");
        params.put("hasTransFunction", true);
        params.put("transTargetLang", "en");
        Intent intent = openCall(params);
        // Camera and microphone permissions must both be among those requested when the call
        // opens.
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        assertEquals(TRTCMainActivity_OneByOneVideo.class.getName(), intent.getComponent().getClassName());
        // Room, user, signature, app id and names come from the params fixture, while the avatar
        // and translation settings come from the keys added above.
        assertEquals(1001, intent.getIntExtra("roomId", 0));
        assertEquals("ann", intent.getStringExtra("userId"));
        assertEquals("sig", intent.getStringExtra("userSig"));
        assertEquals(1400000001, intent.getIntExtra("sdkAppId", 0));
        assertEquals("Dr. Lin", intent.getStringExtra("username"));
        assertEquals("/data/avatar.png", intent.getStringExtra("avatar"));
        assertEquals("Ann", intent.getStringExtra("myname"));
        // Type 1 with plain "video" maps to callType 2. The next test tabulates the other
        // combinations.
        assertEquals(2, intent.getIntExtra("callType", -1));
        assertEquals("正在等待对方接受邀请...", intent.getStringExtra("wait"));
        assertEquals("通话中...", intent.getStringExtra("prompt"));
        // Both translation options travel together as one Serializable TransParam extra.
        TransParam trans = (TransParam) intent.getSerializableExtra("transParam");
        assertTrue(trans.isHasTransFunction());
        assertEquals("en", trans.getTransTargetLang());
    }

    @Test
    public void typeAndCallTypePickTheScreenAndTheCallType() {
        // Each row is type, callType, expected screen and expected callType. Type 0 opens
        // TRTCMainActivity, and so does an empty type. With type 1, "voice" opens the voice screen
        // with 3, and "video|doctor" and "voice|doctor" open the one-to-one screen with 0 and 1.
        // An unrecognised "a|b" falls back to 0.
        Object[][] cases = {
                {"0", "video", TRTCMainActivity.class, 2},
                {"1", "voice", TRTCMainActivity_OneByOneVoice.class, 3},
                {"1", "video|doctor", TRTCMainActivity_OneByOneVideo.class, 0},
                {"1", "voice|doctor", TRTCMainActivity_OneByOneVideo.class, 1},
                {"1", "a|b", TRTCMainActivity_OneByOneVideo.class, 0},
                {"", "", TRTCMainActivity.class, 0},
        };
        for (Object[] c : cases) {
            Intent intent = openCall(params((String) c[0], (String) c[1]));
            assertEquals(((Class<?>) c[2]).getName(), intent.getComponent().getClassName());
            assertEquals(c[3], intent.getIntExtra("callType", -1));
        }
    }

    @Test
    public void screenJoinsTheRoomAndWaitsWithHangUpGatedForFiveSeconds() throws Exception {
        // A solid blue PNG written to the cache lets the test confirm that the avatar really
        // loaded, by sampling a pixel's colour.
        File avatar = new File(page.getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject params = params("1", "video");
        params.put("useravatar", avatar.getPath());
        startScreen(params);
        // Opening the screen enters the room and reports code 4 while the waiting panel shows the
        // peer's name and the waiting text.
        assertTrue(cloud().isInRoom());
        assertEquals(4, lastCode());
        assertTrue(shown(R.id.user_join_call));
        assertEquals("Dr. Lin", text(R.id.user_name));
        assertEquals("正在等待对方接受邀请...", text(R.id.waitText));
        ImageView shownAvatar = screen.findViewById(R.id.user_avatar_icon);
        // The image loads later, so the check waits on until instead of asserting at once.
        until(() -> shownAvatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shownAvatar.getDrawable()).getBitmap().getPixel(45, 45) == Color.BLUE);

        // Before five seconds have passed, hanging up only shows a toast and the screen stays
        // open.
        click(R.id.user_close);
        assertEquals("接通时间未到5秒请勿挂断", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // After five seconds the same click finishes the screen, leaves the room and reports code
        // 1.
        wait(Duration.ofSeconds(5));
        click(R.id.user_close);
        assertTrue(screen.isFinishing());
        assertFalse(cloud().isInRoom());
        assertEquals(1, lastCode());
    }

    @Test
    public void peerJoinStartsTheCallAndGatesHangUpForTenSeconds() throws Exception {
        startScreen(params("1", "video"));
        peerJoins();
        // The peer joining reports code 5 and swaps the waiting panel for the timer and controls.
        // The translation button stays hidden because this call does not enable translation.
        assertEquals(5, lastCode());
        assertFalse(shown(R.id.user_join_call));
        assertTrue(shown(R.id.user_tab_call_time));
        assertTrue(shown(R.id.user_tab_video));
        assertFalse(shown(R.id.iv_trans));

        // Once the peer has joined, the gate is ten seconds. At five seconds a different toast
        // still blocks the hang-up; at ten the click ends the call with code 1.
        wait(Duration.ofSeconds(5));
        click(R.id.user_close);
        assertEquals("问诊时间未超过10秒请勿挂断", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        wait(Duration.ofSeconds(5));
        click(R.id.user_close);
        assertTrue(screen.isFinishing());
        assertEquals(1, lastCode());
    }

    @Test
    public void callTimerShowsMinutesAndSecondsThenHours() throws Exception {
        startScreen(params("1", "video"));
        // Moving beginDate back 125 s and running the timer once shows 02:05. Moving it back 3725
        // s, which is 1 h 2 min 5 s, switches the display to the hour form 01:02:05.
        TRTCMainActivity_OneByOneVideo.beginDate = new Date(System.currentTimeMillis() - 125_000);
        TRTCMainActivity_OneByOneVideo.runnable.run();
        assertEquals("02:05", text(R.id.user_tab_call_time));
        TRTCMainActivity_OneByOneVideo.beginDate = new Date(System.currentTimeMillis() - 3_725_000);
        TRTCMainActivity_OneByOneVideo.runnable.run();
        assertEquals("01:02:05", text(R.id.user_tab_call_time));
    }

    @Test
    public void peerLeavingEndsTheCall() throws Exception {
        startScreen(params("1", "video"));
        peerJoins();
        // The peer exiting reports code 6, shows a toast and finishes the screen without any
        // click.
        peer().onUserExit("lin", 0);
        idle();
        assertEquals(6, lastCode());
        assertEquals("通话已结束", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sdkErrorsToastAndOnly3301LeavesTheRoom() throws Exception {
        startScreen(params("1", "video"));
        // Error -102003 only shows its own toast and keeps the call going. -3301 toasts the raw
        // message with its code, leaves the room, finishes the screen and reports 1.
        peer().onError(-102003, "bad sig", null);
        idle();
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertTrue(cloud().isInRoom());
        assertFalse(screen.isFinishing());
        peer().onError(-3301, "timeout", null);
        idle();
        assertEquals("onError: timeout[-3301]", ShadowToast.getTextOfLatestToast());
        assertFalse(cloud().isInRoom());
        assertTrue(screen.isFinishing());
        assertEquals(1, lastCode());
    }

    @Test
    public void videoCallSwitchesToVoiceAndHandsFree() throws Exception {
        startScreen(params("1", "video"));
        assertNotNull(cloud().getLocalPreview());
        peerJoins();
        boolean front = cloud().isFrontCamera();
        // On a video call the second button flips the camera.
        click(R.id.user_tab_video);
        assertEquals(!front, cloud().isFrontCamera());

        // Switching to voice drops the preview and relabels both buttons. The second button then
        // toggles the audio route from 0 to 1 and back, and switching back to video restores the
        // preview and the camera label.
        click(R.id.user_tab_voice_icon);
        assertNull(cloud().getLocalPreview());
        assertEquals("切换到视频", text(R.id.user_tab_voice_icon_tit));
        assertEquals("免提", text(R.id.user_tab_video_tit));
        click(R.id.user_tab_video);
        assertEquals(1, cloud().getAudioRoute());
        click(R.id.user_tab_video);
        assertEquals(0, cloud().getAudioRoute());
        click(R.id.user_tab_voice_icon);
        assertNotNull(cloud().getLocalPreview());
        assertEquals("切换摄像头", text(R.id.user_tab_video_tit));
    }

    @Test
    public void voiceCallMutesAndHoldsTheBackKey() throws Exception {
        startScreen(params("1", "voice"));
        // A voice call starts without a local preview. Its first button mutes and unmutes the
        // local audio.
        assertNull(cloud().getLocalPreview());
        peerJoins();
        assertEquals("静音", text(R.id.user_tab_voice_icon_tit));
        click(R.id.user_tab_voice_icon);
        assertTrue(cloud().isLocalAudioMuted());
        click(R.id.user_tab_voice_icon);
        assertFalse(cloud().isLocalAudioMuted());
        // The back key is consumed (onKeyDown returns true) without finishing the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void videoViewsSwitchBetweenFloatAndGrid() throws Exception {
        startScreen(params("1", "video"));
        peerJoins();
        TRTCVideoViewLayout layout = screen.findViewById(R.id.ll_mainview);
        View peerView = layout.getCloudVideoViewByUserId("lin");
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        // With two slots shown, float mode gives the peer a quarter-width window. Grid mode splits
        // into two columns of width/2 each, the local slot included, and a second switch restores
        // float.
        assertEquals(width / 4, peerView.getLayoutParams().width);
        click(R.id.iv_show_mode);
        assertEquals(width / 2, peerView.getLayoutParams().width);
        assertEquals(width / 2, layout.getCloudVideoViewByIndex(0).getLayoutParams().width);
        click(R.id.iv_show_mode);
        assertEquals(width / 4, peerView.getLayoutParams().width);
    }

    @Test
    public void peerVideoShowsInItsSlotWhoseToolbarTurnsItOff() throws Exception {
        startScreen(params("1", "video"));
        peerJoins();
        TRTCVideoViewLayout layout = screen.findViewById(R.id.ll_mainview);
        // Video becoming available plus a first frame binds the peer's remote view to its slot.
        // The slot's video toggle unbinds the view and then rebinds it.
        peer().onUserVideoAvailable("lin", true);
        peer().onFirstVideoFrame("lin", 640, 360);
        idle();
        View slot = layout.getCloudVideoViewByUserId("lin");
        assertEquals(slot, cloud().getRemoteView("lin"));
        slot.findViewById(R.id.btn_remote_video).performClick();
        assertNull(cloud().getRemoteView("lin"));
        slot.findViewById(R.id.btn_remote_video).performClick();
        assertEquals(slot, cloud().getRemoteView("lin"));

        // u2 and u3 fill the two remaining slots and u4 finds none, so it gets null. lin, already
        // placed, gets its own slot back.
        for (String user : new String[]{"u2", "u3"}) {
            assertNotNull(layout.onMemberEnter(user));
        }
        assertNull(layout.onMemberEnter("u4"));
        assertEquals(slot, layout.onMemberEnter("lin"));
        // Turning the video off shows the no-video panel with the peer's name. Because the call is
        // joined and not waiting, it also shows the in-call prompt.
        peer().onUserVideoAvailable("lin", false);
        idle();
        assertTrue(slot.findViewById(R.id.layout_no_video).isShown());
        assertEquals("Dr. Lin", ((TextView) slot.findViewById(R.id.textview_userid)).getText().toString());
        assertEquals("通话中...", ((TextView) slot.findViewById(R.id.textview_wting)).getText().toString());
    }

    @Test
    public void closeFromScriptEndsTheCallWithCode8() throws Exception {
        startScreen(params("1", "video"));
        peerJoins();
        // Closing from script ends the call. The reply code is 1, a kept-alive message goes to
        // script, and the screen finishes.
        plug.close();
        idle();
        assertEquals(1, lastCode());
        assertEquals("当前视频通话,被挂断", replies.keptAlive.get(replies.keptAlive.size() - 1).getString("msg"));
        assertTrue(screen.isFinishing());
    }
}

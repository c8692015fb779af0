/*
 * Checks live speech translation in the call screen against speech-recognition and translation
 * test servers started on loopback for each test. Captured audio frames reach the screen through
 * the shared cloud's audio frame listener, and their recognition results appear as lines in the
 * screen's list. Once a line is final, it is sent to the peer as a custom command. The peer's text
 * arrives as a custom command and is shown translated. Further tests cover the result parser, key
 * checks, the final result on stop, the panel's two heights and punctuation trimming.
 */
package com.quanovex.uni_tencent_call;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.quanovex.uni_tencent_call.xunfei.RTASRHelper;
import com.quanovex.uni_tencent_call.xunfei.RTASRListener;
import com.quanovex.uni_tencent_call.xunfei.ReadResult;
import com.quanovex.uni_tencent_call.xunfei.TransHelper;
import com.quanovex.uni_tencent_call.xunfei.TransManager;
import com.quanovex.uni_tencent_call.xunfei.UploadManager;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xfyun.ItsServer;
import xfyun.RtasrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest extends CallScreenHost {

    /**
     * Commands that show or hide the translation panel; the tests receive them as custom command
     * text and look for them among the commands the cloud has sent.
     */
    static final String OPEN = "KEDACOM_OPEN_TRANS_FUNCTION_COMMAND";
    static final String CLOSE = "KEDACOM_CLOSE_TRANS_FUNCTION_COMMAND";

    RtasrServer speech;
    ItsServer its;
    /**
     * Filled from recognition threads, hence copy-on-write lists that until can poll safely from
     * the main thread.
     */
    final List<ReadResult> results = new CopyOnWriteArrayList<>();
    final List<String> failures = new CopyOnWriteArrayList<>();
    final RTASRListener listener = new RTASRListener() {
        @Override
        public void onResult(ReadResult result) {
            results.add(result);
        }

        @Override
        public void onFailed(String message) {
            failures.add(message);
        }
    };

    @Before
    public void startServices() throws Exception {
        speech = new RtasrServer("app1", "speech-key");
        // The helpers' settings are static and persist across tests, and one test changes the
        // keys, so every test points them back at the loopback servers with the right keys here.
        RTASRHelper.HOST = speech.startOnLoopback();
        RTASRHelper.APPID = "app1";
        RTASRHelper.API_KEY = "speech-key";
        its = new ItsServer("app1", "its-key", "its-secret");
        TransHelper.HOST_URL = its.startOnLoopback();
        TransHelper.APPID = "app1";
        TransHelper.API_KEY = "its-key";
        TransHelper.API_SECRET = "its-secret";
    }

    @After
    public void stopServices() throws Exception {
        // Stops the singleton managers so no recognition or translation session carries into the
        // next test.
        UploadManager.getInstance().stop();
        TransManager.getInstance().stop();
        speech.stop();
        its.stop();
    }

    /** 40 ms of 16 kHz 16-bit mono audio at a steady level. */
    static byte[] frame(int amplitude) {
        // 1280 bytes are 640 little-endian 16-bit samples, and 640 samples at 16,000 per second
        // make 40 ms.
        byte[] pcm = new byte[1280];
        for (int i = 0; i < pcm.length; i += 2) {
            // The sign flips every sample, so the level stays steady at the amplitude: 3277 is
            // about a tenth of 32768, and the tests expect level 10 for it and level 50 for 16384.
            int sample = i % 4 == 0 ? amplitude : -amplitude;
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    List<TransBean> lines() {
        // Lines as the screen's list holds them; the tests show the newest at index 0.
        return ((TransMsgAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter()).getDataList();
    }

    void capture(int frames) {
        TRTCCloudDef.TRTCAudioFrame frame = new TRTCCloudDef.TRTCAudioFrame();
        frame.data = frame(3277);
        for (int i = 0; i < frames; i++) {
            // Hands the same 40 ms frame to the audio frame listener the screen registered on the
            // shared cloud, as a microphone capture would.
            cloud().getAudioFrameListener().onCapturedRawAudioFrame(frame);
        }
    }

    @Test
    public void speechIsTranscribedAndSentAndThePeersTextTranslated() throws Exception {
        JSONObject params = params("1", "video");
        params.put("hasTransFunction", true);
        params.put("isAutoOpenTrans", true);
        params.put("transOriginLang", "cn");
        params.put("transTargetLang", "en");
        startScreen(params);
        peerJoins();
        // The translate button shows once the peer joins. The panel shows only after the 500 ms
        // advance, and the screen sends OPEN because isAutoOpenTrans is set.
        assertTrue(shown(R.id.iv_trans));
        wait(Duration.ofMillis(500));
        assertTrue(shown(R.id.fl_trans));
        assertTrue(cloud().getSentCustomCmds().contains(OPEN));

        // Ten frames make 400 ms, giving one in-progress line of type 1 under the local name.
        capture(10);
        until(() -> !lines().isEmpty() && lines().get(0).getContent().equals("heard 400 ms at level 10"));
        assertEquals(1, lines().size());
        assertEquals("Ann:", lines().get(0).getName());
        assertEquals("1", lines().get(0).getType());
        // Fifteen more make 25 frames, or 1000 ms. The text is sent to the peer, and the same line
        // turns to type 0 without adding a new one.
        capture(15);
        until(() -> cloud().getSentCustomCmds().contains("heard 1000 ms at level 10"));
        until(() -> "0".equals(lines().get(0).getType()));
        assertEquals(1, lines().size());
        // One further frame starts a new 40 ms line above the finished one.
        capture(1);
        until(() -> lines().size() == 2);
        assertEquals("heard 40 ms at level 10", lines().get(0).getContent());

        // The peer's text is shown translated, under the peer's name, on top.
        peer().onRecvCustomCmdMsg("lin", 1, 1, "hello".getBytes());
        until(() -> lines().size() == 3);
        assertEquals("[en] hello", lines().get(0).getContent());
        assertEquals("Dr. Lin:", lines().get(0).getName());
        assertFalse(lines().get(0).isSelf());
        // The own line still in progress, now at index 1, grows to 80 ms in place, while the
        // peer's line keeps index 0.
        capture(1);
        until(() -> lines().get(1).getContent().equals("heard 80 ms at level 10"));
        assertEquals("[en] hello", lines().get(0).getContent());

        // A CLOSE from the peer hides the panel, is sent back, and ends the recognition session; a
        // later OPEN shows the panel again.
        peer().onRecvCustomCmdMsg("lin", 1, 2, CLOSE.getBytes());
        idle();
        assertFalse(shown(R.id.fl_trans));
        assertTrue(cloud().getSentCustomCmds().contains(CLOSE));
        until(() -> speech.endedSessions() == 1);
        peer().onRecvCustomCmdMsg("lin", 1, 3, OPEN.getBytes());
        idle();
        assertTrue(shown(R.id.fl_trans));
        controller.destroy();
    }

    @Test
    public void panelSizeToggles() throws Exception {
        startScreen(params("1", "video"));
        // The panel alternates between two heights. With a 1200 px screen and 48 dp as 48 px, the
        // first is 1200 / 3 * 2 + 48 = 848 and the second 1200 / 2 - 48 = 552; the integer
        // division comes before the multiply.
        int screenHeight = ScreenUtils.getScreenHeight(screen);
        click(R.id.tv_trans_large);
        int large = screen.findViewById(R.id.fl_trans).getLayoutParams().height;
        assertEquals(screenHeight / 3 * 2 + ScreenUtils.dp2px(screen, 48), large);
        click(R.id.tv_trans_large);
        assertEquals(screenHeight / 2 - ScreenUtils.dp2px(screen, 48), screen.findViewById(R.id.fl_trans).getLayoutParams().height);
    }

    @Test
    public void resultTextIsEveryWordInOrder() {
        // Content joins every w of each cw in each ws of each rt, in order, and the type is
        // st.type; a missing st or cn gives null.
        ReadResult result = RTASRHelper.parse("{\"cn\":{\"st\":{\"type\":\"1\",\"rt\":[{\"ws\":[{\"cw\":[{\"w\":\"你\"}]},"
                + "{\"cw\":[{\"w\":\"好\"}]}]},{\"ws\":[{\"cw\":[{\"w\":\"!\"}]}]}]}}}");
        assertEquals("你好!", result.getContent());
        assertEquals("1", result.getType());
        assertNull(RTASRHelper.parse("{\"cn\":{}}"));
        assertNull(RTASRHelper.parse("{\"biz\":\"trans\"}"));
    }

    @Test
    public void wrongKeysAreRefused() throws Exception {
        // A wrong API key makes the recognition server refuse the session, and the listener gets
        // the server's message as its first failure.
        RTASRHelper.API_KEY = "other-key";
        UploadManager.getInstance().start(listener);
        until(() -> !failures.isEmpty());
        assertEquals("illegal access|illegal signa", failures.get(0));

        // With correct keys, translate returns the server's tagged text; a wrong secret makes it
        // return null.
        assertEquals("[en] 你好", TransHelper.translate("你好"));
        TransHelper.API_SECRET = "other-secret";
        assertNull(TransHelper.translate("你好"));
    }

    @Test
    public void stopEndsTheSessionWithTheLastAudiosFinalResult() throws Exception {
        // Five 40 ms frames give five results. Stop adds a sixth, final one of type 0 covering all
        // 200 ms, and the server counts one ended session.
        UploadManager.getInstance().start(listener);
        for (int i = 0; i < 5; i++) {
            UploadManager.getInstance().submitSelf(frame(16384));
        }
        UploadManager.getInstance().stop();
        until(() -> speech.endedSessions() == 1 && results.size() == 6);
        assertEquals("heard 200 ms at level 50", results.get(5).getContent());
        assertEquals("0", results.get(5).getType());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void ownSpeechLosesOneLeadingPunctuationMark() throws Exception {
        startScreen(params("1", "video"));
        // Only the first leading punctuation mark is dropped: "，你好" becomes "你好" and "..ok"
        // becomes ".ok". Both are final, so each takes its own line, newest on top, and the
        // trimmed text is what goes to the peer.
        screen.onResult(new ReadResult("，你好", "0"));
        screen.onResult(new ReadResult("..ok", "0"));
        idle();
        assertEquals("你好", lines().get(1).getContent());
        assertEquals(".ok", lines().get(0).getContent());
        assertTrue(cloud().getSentCustomCmds().contains("你好"));
    }
}

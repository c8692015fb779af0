/*
 * Runs a one-to-one audio or video call screen on the TRTC SDK, with an optional live
 * speech-translation panel. onCreate reads the call settings and a TransParam from the launching
 * intent, copies the language settings into static fields of RTASRHelper and TransHelper, builds
 * the room parameters and enters the room. TRTCCloudListenerImpl receives the SDK events and turns
 * a remote user's arrival or departure into a package-local "CallState" broadcast, which
 * UserStateReceiver handles by unlocking hang-up, starting the shared one-second call timer and
 * possibly opening translation. While translation is on, raw microphone frames go to
 * UploadManager, recognised text arrives in onResult and is sent to the peer as a custom command,
 * and peer text goes to TransManager and comes back through onTransResult. Call progress is
 * reported through Plug.setReturn before the activity finishes.
 */
package com.quanovex.uni_tencent_call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quanovex.uni_tencent_call.TestCustomVideo.TestRenderVideoFrame;
import com.quanovex.uni_tencent_call.TestCustomVideo.TestSendCustomVideoData;
import com.quanovex.uni_tencent_call.xunfei.RTASRHelper;
import com.quanovex.uni_tencent_call.xunfei.RTASRListener;
import com.quanovex.uni_tencent_call.xunfei.ReadResult;
import com.quanovex.uni_tencent_call.xunfei.TransHelper;
import com.quanovex.uni_tencent_call.xunfei.TransListener;
import com.quanovex.uni_tencent_call.xunfei.TransManager;
import com.quanovex.uni_tencent_call.xunfei.UploadManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The activity is its own listener for clicks, both dialogs, the video layout and both speech
 * callbacks, so the dialogs, layout and translation helpers it hands itself to call straight back
 * into the methods below.
 */
public class TRTCMainActivity_OneByOneVideo extends Activity implements View.OnClickListener, TRTCSettingDialog.ISettingListener, TRTCMoreDialog.IMoreListener, TRTCVideoViewLayout.ITRTCVideoViewLayoutListener, RTASRListener, TransListener {


    private static final String TAG = TRTCMainActivity_OneByOneVideo.class.getSimpleName();
    private TRTCCloud trtcCloud;
    private ImageView ivBeauty;
    private ImageView ivLog;
    private ImageView ivVoice;
    private ImageView ivCamera;
    private ImageView ivVideo;
    private ImageView ivShowMode;
    private TextView user_tab_voice_title;
    private TextView user_tab_voice_icon_tit,
            user_tab_video_tit, user_name, user_close_tit;
    private ImageView user_tab_voice_icon;
    private ImageView user_tab_video;
    private ImageView user_avatar;
    private ImageView user_close;
    private ImageView tv_trans_large;
    /**
     * Flipped only by onChangeBeauty, which swaps the beauty icon.
     */
    private boolean bBeautyEnable = true;
    /**
     * Whether local video is on; enterRoom seeds it with the opposite of the wanted start state
     * because onEnableVideo flips it before use.
     */
    private boolean bEnableVideo = true;
    private boolean bEnableAudio = true;
    /**
     * Set only by onConnectOtherRoom on success and cleared on failure or disconnect;
     * onClickButtonLinkMic and onUserExit read it to decide whether to tear down the cross-room
     * link.
     */
    private boolean beingLinkMic  = false;
    /**
     * Flipped on every onShowMoreDlg call; its value before the flip picks the icon ivVideo shows.
     */
    private boolean bEnableVideoTab = true;//是否为Video显示
    /**
     * Used only while video is off: the user_tab_video button flips it, and false selects route 1
     * while true selects route 0 through enableAudioHandFree.
     */
    private boolean isRoute = true;
    /**
     * Debug view level, cycled 0, 1, 2 by onChangeLogStatus and reapplied in onUserEnter so a new
     * remote view gets the same level.
     */
    private int iDebugLevel = 0;
    /**
     * Target user of the requested or active cross-room link, compared case-insensitively in
     * onUserExit; empty when there is no link.
     */
    private String mUserIdBeingLink = "";

    private TRTCVideoViewLayout mVideoViewLayout;
    private TRTCSettingDialog settingDlg;
    private TRTCMoreDialog moreDlg;

    /**
     * Ids of remote users whose video is available, filled and emptied by onUserVideoAvailable and
     * read by updateCloudMixtureParams to place the small mix tiles; cleared before each
     * enterRoom.
     */
    private HashSet<String> mRoomMembers = new HashSet<String>();

    /**
     * When true, startLocalVideo takes the custom capture and render path and onUserVideoAvailable
     * starts remote streams with a null view.
     */
    private boolean mEnableCustomVideoCapture = false;
    private TestSendCustomVideoData mCustomCapture;
    private TestRenderVideoFrame mCustomRender;

    private int mBeautyLevel = 5;
    private int mWhiteningLevel = 3;
    private int mRuddyLevel = 2;
    private int mBeautyStyle = 0;

    /**
     * Read from the "sdkAppId" extra with 0 as the default, then passed into trtcParams.
     */
    private int mSdkAppId = -1;
    /**
     * Chooses the start state in enterRoom: 0 and 2 start with video on, 1 and 3 audio-only; 2 and
     * 3 also hide user_tab_voice_title and ivCamera, and 3 turns the voice icon into a mute
     * toggle.
     */
    private int callType=0;
    /**
     * Local mute state, toggled only by the voice icon when callType is 3.
     */
    private boolean ismute= false;

    private TRTCCloudListenerImpl trtcListener;
    private TRTCAudioFrameListenerImp trtcAudioFrameListener;
    private TRTCCloudDef.TRTCParams trtcParams;

    private EditText etRoomId;
    private EditText etUserId;

    private TextView tvRoomId;
    private RelativeLayout user_join_call;
    private FrameLayout fl_trans;

    private UserStateReceiver userStateReceiver;
    private String username, avatar,promptText,myname,myavatar;
    /**
     * Static so the static runnable and updateCallTime can write to it; initView assigns it again
     * for each new activity.
     */
    static TextView user_tab_call_time;
    /**
     * Shared static handler that drives the one-second call timer; onDestroy and UserStateReceiver
     * remove runnable from it to stop the timer.
     */
    static Handler timeHandler = new Handler();

    private TextView tv_trans;

    private RecyclerView recyclerView;
    private ImageView iv_trans;
    private TransMsgAdapter transMsgAdapter;
    private TransParam transParam;

    /**
     * Hang-up gate after the peer has joined: starts at 10 and is set straight to 0 ten seconds
     * after the "join" broadcast; hang-up is refused until it is 0.
     */
    private int user_close_count = 10;
    /**
     * Hang-up gate before the peer has joined: set straight to 0 five seconds after initView,
     * unless the peer joined first.
     */
    private int user_close_await_count = 5;
    /**
     * Becomes true on the "join" broadcast and picks which of the two counters the hang-up button
     * checks.
     */
    private boolean user_close_status = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initView because initView uses trtcParams, transParam and the
        // name and avatar fields; transParam must be present in the intent, since its getters are
        // called at once.
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the title and status bar for the whole call;
        // requestWindowFeature has to run before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_activity_call);

        Intent intent = getIntent();
        mSdkAppId = intent.getIntExtra("sdkAppId",0);
        final int roomId = intent.getIntExtra("roomId",0);
        String selfUserId = intent.getStringExtra("userId");
        String selfUserSig = intent.getStringExtra("userSig");
        username = intent.getStringExtra("username");
        avatar = intent.getStringExtra("avatar");
        myname = intent.getStringExtra("myname");
        myavatar = intent.getStringExtra("myavatar");

        callType=intent.getIntExtra("callType",0);

        transParam = (TransParam)intent.getSerializableExtra("transParam");

        // The recognition and translation helpers take their languages from static fields, so
        // these values apply process-wide to every user of those classes.
        RTASRHelper.LANG = transParam.getSpeechTextLang();
        RTASRHelper.TARGETLANG = transParam.getSpeechTextTargetLang();
        RTASRHelper.FIELD = transParam.getSpeechTextField();
        TransHelper.FROM = transParam.getTransOriginLang();
        TransHelper.TO = transParam.getTransTargetLang();

        Log.i("TRTCCloudDef","callType=="+callType);
        Log.i("TRTCCloudDef","selfUserId=="+selfUserId);

        TextView waitView = findViewById(R.id.waitText);
        waitView.setText(intent.getStringExtra("wait"));

        promptText=  intent.getStringExtra("prompt");

        // The last two constructor arguments are passed empty; a missing "roomId" extra gives room
        // 0.
        trtcParams = new TRTCCloudDef.TRTCParams(mSdkAppId, selfUserId, selfUserSig, roomId, "", "");
        initView();
        trtcListener = new TRTCCloudListenerImpl(this);
        trtcAudioFrameListener = new TRTCAudioFrameListenerImp();
        // sharedInstance returns a process-wide singleton, which onDestroy releases with
        // destroySharedInstance after leaving the room.
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcCloud.setListener(trtcListener);
        trtcCloud.setAudioFrameListener(trtcAudioFrameListener);
        // All three audio callbacks get mono frames at 16000 Hz of 640 samples each, that is 640 /
        // 16000 = 0.04 s, so 40 ms of audio per callback; onCapturedRawAudioFrame forwards these
        // frames for speech recognition.
        TRTCCloudDef.TRTCAudioFrameCallbackFormat format = new TRTCCloudDef.TRTCAudioFrameCallbackFormat();
        format.sampleRate = 16000;
        format.samplesPerCall = 640;
        format.channel = 1;
        trtcCloud.setMixedPlayAudioFrameCallbackFormat(format);
        trtcCloud.setCapturedRawAudioFrameCallbackFormat(format);
        trtcCloud.setLocalProcessedAudioFrameCallbackFormat(format);
        // Route 0 is chosen before entering the room; enterRoom and the "join" handler set the
        // same route again.
        enableAudioHandFree(false);
        enterRoom();
    }
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Order matters: the receiver is unregistered and the room left while trtcCloud still
        // exists, and only then is the singleton destroyed and the field nulled; the static
        // runnable is removed so it stops writing to this instance's label. unregisterReceiver
        // drops both filters registered in initView at once.
        super.onDestroy();
        unregisterReceiver(userStateReceiver);
        exitRoom();
        TRTCCloud.destroySharedInstance();
        trtcCloud = null;
        timeHandler.removeCallbacks(runnable);
        UploadManager.getInstance().stop();
        TransManager.getInstance().stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key press is swallowed and not passed to the superclass; other keys go on as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both dates are formatted to whole seconds and parsed back, which drops the milliseconds; the
     * difference in milliseconds is then split into days, hours, minutes and seconds and written
     * to the call-time label.
     */
    private static void updateCallTime(Date d1, Date d2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff;
        long days = 0; //天
        long hours = 0;//小时
        long minutes = 0;//分钟
        long seconds = 0;//秒
        try {
            d1 = formatter.parse(datetimeToString(d1));
            d2 = formatter.parse(datetimeToString(d2));
            //毫秒ms
            diff = d2.getTime() - d1.getTime();

        } catch (ParseException e) {
            // Either kind of parse failure leaves diff at 0, so the label shows "00:00".
            e.printStackTrace();
            diff = 0;
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            diff = 0;
        }

        // Worked example: 3,725,000 ms gives days 0, hours 3725000 / 3600000 = 1, minutes 62 - 60
        // = 2 and seconds 3725 - 3600 - 120 = 5, shown as "01:02:05"; 125,000 ms gives hours 0 and
        // shows "02:05". Whole days are taken out of hours and are not displayed.
        days = diff / (1000 * 60 * 60 * 24);
        hours = (diff / (1000 * 60 * 60))-(days * 24);
        minutes = (diff / (1000 * 60))-(days * 24 * 60)-(hours *60);
        seconds = (diff / (1000))-(days * 24 * 60 * 60)-(hours *60 * 60)-(minutes * 60);

        String result=null;//时分秒
        if(hours<1){
           result = new Formatter().format("%02d:%02d", minutes, seconds).toString();
        }else {
            result = new Formatter().format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        }
        Log.i("datetimeToString", "工作时长=："+result);
        // Writes to the static label that the latest initView assigned.
        user_tab_call_time.setText(result);
    }

    /**
     * 时间转换成yyyy-MM-dd HH:mm:ss格式
     *
     * @param date
     * @return
     */
    private static String datetimeToString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Call start instant, set by the "join" branch of UserStateReceiver just before runnable is
     * first posted, so it must be set before any tick runs.
     */
    static Date beginDate = null;
    /**
     * Reposts itself 1000 ms after each run, so it keeps ticking until removeCallbacks is called
     * in onDestroy or the receiver; being static it is shared by every instance of the activity.
     */
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //每隔1s循环执行run方法
            Date curDate = new Date();
            updateCallTime(beginDate, curDate);
            timeHandler.postDelayed(this, 1000);
        }
    };

    public void onBackPressed() {
        // Leaving the room does not finish the activity here; onExitRoom in the SDK listener
        // finishes it when the exit is reported.
        exitRoom();
    }

    /**
     * Runs before trtcCloud is created; the click handlers it installs use trtcCloud only when
     * clicked, after onCreate has created it.
     */
    private void initView() {
        initClickableLayout(R.id.ll_beauty);
        initClickableLayout(R.id.ll_camera);
        initClickableLayout(R.id.ll_voice);
        initClickableLayout(R.id.ll_log);
        initClickableLayout(R.id.ll_role);
        initClickableLayout(R.id.ll_more);

        mVideoViewLayout = findViewById(R.id.ll_mainview);

        // The first video view belongs to the local user; startLocalVideo later looks it up by
        // this id.
        mVideoViewLayout.setUserId(trtcParams.userId);
        mVideoViewLayout.setListener(this);
        mVideoViewLayout.getCloudVideoViewByIndex(0).setUserId(trtcParams.userId);

        ivShowMode = findViewById(R.id.iv_show_mode);
        ivShowMode.setOnClickListener(this);

        ivBeauty = findViewById(R.id.iv_beauty);
        ivLog = findViewById(R.id.iv_log);
        ivVoice = findViewById(R.id.iv_mic);
        ivCamera = findViewById(R.id.user_tab_voice);
        ivVideo = findViewById(R.id.iv_more);
        etRoomId = findViewById(R.id.edit_room_id);
        etUserId = findViewById(R.id.edit_user_id);

        user_tab_voice_title = findViewById(R.id.user_tab_voice_title);
        user_tab_voice_icon_tit = findViewById(R.id.user_tab_voice_icon_tit);
        user_close_tit =findViewById(R.id.user_close_tit);
        user_tab_video_tit =findViewById(R.id.user_tab_video_tit);
        user_tab_voice_icon =findViewById(R.id.user_tab_voice_icon);
        user_tab_video = findViewById(R.id.user_tab_video);
        user_name = findViewById(R.id.user_name);
        tv_trans = findViewById(R.id.tv_trans);

        // Role type 0 shows only the origin-language label; any other role shows origin and target
        // labels on two lines. The same rule is used for the hang-up, camera and translation
        // labels here and in toggleTrans.
        tv_trans.setText(
                transParam.getRoleType() == 0 ?
                        transParam.getTransOnBtnOriginText() :
                        transParam.getTransOnBtnOriginText() + '\n' + transParam.getTransOnBtnTargetText());

        user_close_tit.setText(
                transParam.getRoleType() == 0 ?
                        transParam.getHungupBtnOriginText() :
                        transParam.getHungupBtnOriginText() + '\n' + transParam.getHungupBtnTargetText());

        user_tab_video_tit.setText(
                transParam.getRoleType() == 0 ?
                        transParam.getCamBtnOriginText() :
                        transParam.getCamBtnOriginText() + '\n' + transParam.getCamBtnTargetText());

        user_avatar = findViewById(R.id.user_avatar_icon);
        iv_trans = findViewById(R.id.iv_trans);
        user_close = findViewById(R.id.user_close);
        // The hang-up button starts greyed out; after 5000 ms it is enabled and unlocked, unless
        // the "join" broadcast already arrived, in which case the receiver's own 10 s timer
        // controls it. The Handler is made on the main thread, so the runnable runs there.
        user_close.setImageResource(R.drawable.user_close_disabled);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!user_close_status) {
                    user_close.setImageResource(R.drawable.bc6);
                    user_close_await_count = 0;
                }
            }
        }, 5000);

        tv_trans_large = findViewById(R.id.tv_trans_large);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        transMsgAdapter = new TransMsgAdapter(this);
        recyclerView.setAdapter(transMsgAdapter);

        // Stored in the static field that updateCallTime writes to.
        user_tab_call_time = findViewById(R.id.user_tab_call_time);
        // The peer avatar and name replace the layout defaults only when the extras are non-empty.
        if (!TextUtils.isEmpty(avatar)) {
            Log.i("updateVideoStatus", "==avatar===" + avatar);
            Glide.with(this).load(avatar).centerCrop().into(user_avatar);
        }
        if (!TextUtils.isEmpty(username)) {
            user_name.setText(username);
        }

        LinearLayout onebyonelinearLayout = findViewById(R.id.onebyonelinearLayout);
        onebyonelinearLayout.setVisibility(View.GONE);

        user_join_call = findViewById(R.id.user_join_call);
        fl_trans = findViewById(R.id.fl_trans);

        // 连麦分享
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // btn_confirm and btn_cancel belong to the link-mic input layout and reach startLinkMic
        // and hideLinkMicLayout through onClick.
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // user_tab_voice is the same view as ivCamera, so tapping it toggles local video through
        // onEnableVideo.
        findViewById(R.id.user_tab_voice).setOnClickListener(this);

        tvRoomId = findViewById(R.id.tv_room_id);
        tvRoomId.setText("" + trtcParams.roomId);

        settingDlg = new TRTCSettingDialog(this, this);
        moreDlg = new TRTCMoreDialog(this, this);
        findViewById(R.id.rtc_double_room_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRoom();
            }
        });
        // Before the peer joins, hang-up needs user_close_await_count at 0 (set 5 s after start);
        // after the join it needs user_close_count at 0 (set 10 s after the join). Otherwise a
        // toast is shown and the call stays up.
        findViewById(R.id.user_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!user_close_status) {
                    if(user_close_await_count==0){
                        exitRoom();
                        // Reports 1, the same value onExitRoom reports, before finishing.
                        Plug.setReturn(1);
                        finish();
                    }else {
                        Toast.makeText(TRTCMainActivity_OneByOneVideo.this, "接通时间未到5秒请勿挂断", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if(user_close_count==0){
                        exitRoom();
                        Plug.setReturn(1);
                        finish();
                    }else {
                        Toast.makeText(TRTCMainActivity_OneByOneVideo.this, "问诊时间未超过10秒请勿挂断", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // With video on this button switches cameras; with video off it acts as the speaker
        // button, flipping isRoute and the audio route together with its icon.
        user_tab_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bEnableVideo){
                    trtcCloud.switchCamera();
                }else {
                    isRoute = !isRoute;
                    if(!isRoute){
                        user_tab_video.setImageResource(R.drawable.bq3);
                        enableAudioHandFree(true);
                    }else {
                        user_tab_video.setImageResource(R.drawable.bq4);
                        enableAudioHandFree(false);
                    }
                }
            }
        });

        // For callType 3 the voice icon mutes and unmutes local audio; for other call types it
        // switches between audio-only and video.
        user_tab_voice_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callType==3) {
                    ismute = !ismute;
                    trtcCloud.muteLocalAudio(ismute);
                    user_tab_voice_icon.setImageResource(ismute ? R.drawable.bqc : R.drawable.bqd);
                }else {
                    tabVideoOrVoice();
                }
            }
        });

        userStateReceiver = new UserStateReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        // Both actions go to one receiver object; a "CallState" intent carries a "state" extra,
        // while "trtc_close" is told apart by its action.
        intentFilter.addAction("CallState");
        registerAppReceiver(userStateReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("trtc_close");
        registerAppReceiver(userStateReceiver, intentFilter2);
        Log.i("UserStateReceiver====", "用户=num==注册广播=");
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API level 33 a runtime receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, which the SDK listener's
        // package-set intents are.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Looks a layout up by id and sends its clicks to onClick.
     */
    private LinearLayout initClickableLayout(int id) {
        LinearLayout layout = findViewById(id);
        layout.setOnClickListener(this);
        return layout;
    }

    /**
     * Flips local video and relabels both tab buttons: with video on they read switch-to-voice and
     * switch-camera, with video off switch-to-video and speaker; the audio route is reset to 0 in
     * both cases.
     */
    private void tabVideoOrVoice() {
        bEnableVideo = !bEnableVideo;
        startLocalVideo(bEnableVideo);
        Log.i("bEnableVideo", "======" + bEnableVideo);
        user_tab_voice_icon.setImageResource(bEnableVideo ? R.drawable.tab_voice : R.drawable.tab_video_icon);
        user_tab_voice_icon_tit.setText(bEnableVideo ? "切换到语音" : "切换到视频");
        user_tab_video.setImageResource(bEnableVideo ? R.drawable.tab_video : R.drawable.bq4);
        user_tab_video_tit.setText(bEnableVideo ? "切换摄像头" : "免提");
        enableAudioHandFree(false);
        mVideoViewLayout.updateVideoStatus(trtcParams.userId, bEnableVideo, false,username,avatar,myname,myavatar,"",promptText);
    }

    /**
     * Main-stream encoder and QoS settings come from the settings dialog; the small stream copies
     * the frame rate and orientation but uses fixed resolution and bitrate values of 100, and is
     * encoded only when settingDlg.enableSmall is set.
     */
    private void setTRTCCloudParam() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = settingDlg.getResolution();
        encParam.videoFps = settingDlg.getVideoFps();
        encParam.videoBitrate = settingDlg.getVideoBitrate();
        encParam.videoResolutionMode =
                settingDlg.isVideoVertical() ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        trtcCloud.setVideoEncoderParam(encParam);
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = settingDlg.getQosMode();
        qosParam.preference = settingDlg.getQosPreference();
        trtcCloud.setNetworkQosParam(qosParam);

        TRTCCloudDef.TRTCVideoEncParam smallEncParams = new TRTCCloudDef.TRTCVideoEncParam();
        smallEncParams.videoResolution = 100;
        smallEncParams.videoFps = settingDlg.getVideoFps();
        smallEncParams.videoBitrate = 100;
        smallEncParams.videoResolutionMode =
                settingDlg.isVideoVertical() ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        trtcCloud.enableEncSmallVideoStream(settingDlg.enableSmall, smallEncParams);
        // Tells the SDK whether to prefer a remote user's small or big stream, from
        // settingDlg.priorSmall.
        trtcCloud.setPriorRemoteVideoStreamType(settingDlg.priorSmall ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * Worked example: callType 1 sets bEnableVideo to true and onEnableVideo flips it to false, so
     * the call starts audio-only; callType 0 goes from false to true and starts with the camera
     * on. Encoder parameters are applied before local video starts.
     */
    private void enterRoom() {
        setTRTCCloudParam();
        if (callType == 0) {
            bEnableVideo = false;
            onEnableVideo();
        } else if (callType == 1) {
            bEnableVideo = true;
            onEnableVideo();
        } else if (callType == 2) {
            user_tab_voice_title.setVisibility(View.GONE);
            ivCamera.setVisibility(View.GONE);
            bEnableVideo = false;
            onEnableVideo();
        }else if (callType == 3) {
            user_tab_voice_title.setVisibility(View.GONE);
            ivCamera.setVisibility(View.GONE);
            bEnableVideo = true;
            onEnableVideo();
        }
        // Local audio and the stored preferences from moreDlg are applied before enterRoom, and
        // mRoomMembers is emptied so no stale id is placed in the mix layout.
        trtcCloud.startLocalAudio(1);
        setVideoFillMode(moreDlg.isVideoFillMode());
        setVideoRotation(moreDlg.isVideoVertical());
        enableAudioHandFree(false);
        enableGSensor(moreDlg.isEnableGSensorMode());
        enableAudioVolumeEvaluation(moreDlg.isAudioVolumeEvaluation());
        enableVideoEncMirror(moreDlg.isRemoteVideoMirror());
        setLocalViewMirrorMode(moreDlg.getLocalVideoMirror());

        mRoomMembers.clear();
        // The scene comes from the settings dialog; the outcome arrives in onEnterRoom.
        trtcCloud.enterRoom(trtcParams, settingDlg.getAppScene());
    }

    /**
     * Stops any custom capture and render before leaving; trtcCloud is null after onDestroy, and
     * the check keeps a later call from throwing.
     */
    private void exitRoom() {
        if (mCustomCapture != null) {
            mCustomCapture.stop();
        }
        if (mCustomRender != null) {
            mCustomRender.stop();
        }
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the views registered in initView; the hang-up, video tab and voice
        // icon buttons have their own listeners and never come here.
        if (v.getId() == R.id.iv_show_mode) {
            onChangeMode();
        } else if (v.getId() == R.id.ll_beauty) {
            onChangeBeauty();
        } else if (v.getId() == R.id.user_tab_voice) {
            onEnableVideo();
        } else if (v.getId() == R.id.ll_voice) {
            onEnableAudio();
        } else if (v.getId() == R.id.ll_log) {
            onChangeLogStatus();
        } else if (v.getId() == R.id.ll_role) {
            onShowSettingDlg();
        } else if (v.getId() == R.id.ll_more) {
            onShowMoreDlg();
        } else if (v.getId() == R.id.btn_confirm) {
            // 分享连麦
            startLinkMic();
        } else if (v.getId() == R.id.btn_cancel) {
            hideLinkMicLayout();
        }
    }

    private void onChangeMode() {
        // changeMode returns the new layout mode, and the icon shows float or grid to match.
        int mode = mVideoViewLayout.changeMode();
        ivShowMode.setImageResource(mode == TRTCVideoViewLayout.MODE_FLOAT ? R.mipmap.ic_float : R.mipmap.ic_gird);
    }

    private void onChangeBeauty() {
        bBeautyEnable = !bBeautyEnable;
        ivBeauty.setImageResource(bBeautyEnable ? R.mipmap.beauty : R.mipmap.beauty2);
    }

    private void onEnableVideo() {
        bEnableVideo = !bEnableVideo;
        startLocalVideo(bEnableVideo);
        mVideoViewLayout.updateVideoStatus(trtcParams.userId, bEnableVideo, true,username,avatar,myname,myavatar,"",promptText);
        user_tab_voice_title.setText(bEnableVideo ? "切换到语音" : "切换到视频");
        user_join_call.setVisibility(bEnableVideo ? View.VISIBLE : View.GONE);
        ivCamera.setImageResource(bEnableVideo ? R.drawable.bpk : R.drawable.bpm_video);
    }

    private void onEnableAudio() {
        bEnableAudio = !bEnableAudio;
        trtcCloud.muteLocalAudio(!bEnableAudio);
        ivVoice.setImageResource(bEnableAudio ? R.mipmap.mic_disable : R.mipmap.mic_enable);
    }

    private void onChangeLogStatus() {
        // Pre-increment then modulo cycles the level 0, 1, 2, 0: from 2 it becomes 3 % 3 = 0, and
        // level 0 shows the off icon.
        iDebugLevel = ++iDebugLevel % 3;
        ivLog.setImageResource(iDebugLevel == 0 ? R.mipmap.log2 : R.mipmap.log);
        trtcCloud.showDebugView(iDebugLevel);
    }

    private void onShowSettingDlg() {
        settingDlg.show();
    }

    private void onShowMoreDlg() {
        // The icon is chosen from bEnableVideoTab before it is flipped, then the camera is
        // switched.
        ivVideo.setImageResource(bEnableVideoTab ? R.mipmap.ic_change_tab : R.mipmap.ic_change);
        if(bEnableVideoTab){
            bEnableVideoTab = false;
        }else {
            bEnableVideoTab = true;
        }
        trtcCloud.switchCamera();
    }

    @Override
    public void onComplete() {
        // Settings-dialog callback: reapplies encoder and QoS settings, then drives both the local
        // fill mode and moreDlg's fill-mode state from the dialog's vertical setting.
        setTRTCCloudParam();
        setVideoFillMode(settingDlg.isVideoVertical());
        moreDlg.updateVideoFillMode(settingDlg.isVideoVertical());
    }

    @Override
    public void onEnableRemoteVideo(final String userId, boolean enable) {
        // A start request needs a view for the user; if the layout has none, nothing happens. The
        // view update is posted with runOnUiThread.
        if (enable) {
            final TXCloudVideoView renderView = mVideoViewLayout.getCloudVideoViewByUserId(userId);
            if (renderView != null) {
                trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                trtcCloud.startRemoteView(userId, renderView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderView.setUserId(userId);
                        mVideoViewLayout.freshToolbarLayoutOnMemberEnter(userId);
                    }
                });
            }
        } else {
            trtcCloud.stopRemoteView(userId);
        }
    }

    @Override
    public void onEnableRemoteAudio(String userId, boolean enable) {
        trtcCloud.muteRemoteAudio(userId, !enable);
    }

    @Override
    public void onChangeVideoFillMode(String userId, boolean bFillMode) {
        // For remote views true selects FIT and false FILL, the opposite of setVideoFillMode for
        // the local view, where true selects FILL.
        trtcCloud.setRemoteViewFillMode(userId, bFillMode ? TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT : TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
    }

    @Override
    public void onSwitchCamera(boolean bFront) {
        trtcCloud.switchCamera();
    }

    @Override
    public void onFillModeChange(boolean bFillMode) {
        setVideoFillMode(bFillMode);
    }

    @Override
    public void onVideoRotationChange(boolean bVideoRotation) {
        setVideoRotation(bVideoRotation);
    }

    @Override
    public void onEnableAudioCapture(boolean bEnableAudioCapture) {
        enableAudioCapture(bEnableAudioCapture);
    }

    @Override
    public void onEnableAudioHandFree(boolean bEnableAudioHandFree) {
        enableAudioHandFree(bEnableAudioHandFree);
    }

    @Override
    public void onMirrorLocalVideo(int mirrorMode) {
        setLocalViewMirrorMode(mirrorMode);
    }

    @Override
    public void onMirrorRemoteVideo(boolean bMirror) {
        enableVideoEncMirror(bMirror);
    }

    @Override
    public void onEnableGSensor(boolean enabled) {
        enableGSensor(enabled);
    }

    @Override
    public void onEnableAudioVolumeEvaluation(boolean enable) {
        enableAudioVolumeEvaluation(enable);
    }

    @Override
    public void onEnableCloudMixture(boolean enable) {
    }

    @Override
    public void onClickButtonGetPlayUrl() {
        if (trtcParams == null) {
            return;
        }

        // Builds a play link from the room and user: for room 1234 and user "u1" the stream id is
        // "1234_u1_main", the file name is the biz id, an underscore and the MD5 hex of that id,
        // and biz id and file name fill the two %s slots before the link goes to the system share
        // chooser.
        String streamId = trtcParams.roomId + "_" + trtcParams.userId + "_main";
        String strBizId = "3891";
        String md5Stream = strBizId + "_" + stringToMd5(streamId);
        String playUrlFLV = "http://%s.liveplay.myqcloud.com/live/%s.flv";

        String url = String.format(playUrlFLV, strBizId, md5Stream);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }


    @Override
    public void onClickButtonLinkMic() {
        // An active cross-room link is torn down; otherwise the input layout for a target room and
        // user opens.
        if (beingLinkMic) {
            stopLinkMic();
        } else {
            showLinkMicLayout();
        }
    }

    private void setVideoFillMode(boolean bFillMode) {
        if (bFillMode) {
            trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        } else {
            trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        }
    }

    private void setVideoRotation(boolean bVideoRotation) {
        // true keeps the local view at 0 degrees, false turns it 90 degrees.
        if (bVideoRotation) {
            trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else {
            trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        }
    }

    private void enableAudioCapture(boolean bEnableAudioCapture) {
        // Starts or stops the microphone for moreDlg's capture switch.
        if (bEnableAudioCapture) {
            trtcCloud.startLocalAudio();
        } else {
            trtcCloud.stopLocalAudio();
        }
    }

    private void enableAudioHandFree(boolean bEnableAudioHandFree) {
        // false selects audio route 0 and true route 1; enterRoom, tabVideoOrVoice and the "join"
        // handler all reset it to 0.
        if (!bEnableAudioHandFree) {
            trtcCloud.setAudioRoute(0);
        } else {
            trtcCloud.setAudioRoute(1);
        }
    }

    private void enableVideoEncMirror(boolean bMirror) {
        trtcCloud.setVideoEncoderMirror(bMirror);
    }

    private void setLocalViewMirrorMode(int mirrorMode) {
        trtcCloud.setLocalViewMirror(mirrorMode);
    }

    private void enableGSensor(boolean enableGSensor) {
        if (enableGSensor) {
            trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT);
        } else {
            trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        }
    }

    private void enableAudioVolumeEvaluation(boolean enable) {
        // Volume callbacks come every 200 ms while enabled; an interval of 0 turns them off, and
        // the layout's volume bars are then hidden.
        if (enable) {
            // 开启音量回调， 开启后可以在onUserVoiceVolume中回调建议音量
            int intervals = 200; // 语音音量评估间隔
            trtcCloud.enableAudioVolumeEvaluation(intervals);
        } else {
            // 关闭音量回调
            trtcCloud.enableAudioVolumeEvaluation(0);
            //恢复音量
            mVideoViewLayout.hideAudioVolumeProgressBar();
        }
    }

    /**
     * Builds a cloud mix layout: the local user fills the whole canvas at zOrder 0 and, when cloud
     * mixing is enabled in moreDlg, each member of mRoomMembers gets a small tile stacked above
     * it. Canvas size, bitrate and tile size follow the resolution setting, with a 720 x 1280
     * default.
     */
    private void updateCloudMixtureParams() {
        // 设置云端的混流转码参数
        int outputWidth;
        int outputHeight;
        int bitrate;
        int marginBottom;
        int eachx;
        int eachy;

        // Each case fixes canvas width and height, video bitrate, bottom margin and tile width and
        // height; settings not listed fall to the default case.
        int setting = settingDlg.getResolution();
        switch (setting) {
            case 3:
                outputWidth = 160;
                outputHeight = 160;
                bitrate = 200;
                marginBottom = 20;
                eachx = 27;
                eachy = 48;
                break;
            case 7:
                outputWidth = 480;
                outputHeight = 480;
                bitrate = 600;
                marginBottom = 50;
                eachx = 72;
                eachy = 128;
                break;
            case 56:
                outputWidth = 240;
                outputHeight = 320;
                bitrate = 400;
                marginBottom = 50;
                eachx = 54;
                eachy = 96;
                break;
            case 62:
                outputWidth = 480;
                outputHeight = 640;
                bitrate = 800;
                marginBottom = 50;
                eachx = 90;
                eachy = 160;
                break;
            case 104:
                outputWidth = 192;
                outputHeight = 336;
                bitrate = 400;
                marginBottom = 30;
                eachx = 54;
                eachy = 96;
                break;
            case 108:
                outputWidth = 368;
                outputHeight = 640;
                bitrate = 800;
                marginBottom = 50;
                eachx = 90;
                eachy = 160;
                break;
            case 110:
                outputWidth = 544;
                outputHeight = 960;
                bitrate = 1000;
                marginBottom = 50;
                eachx = 171;
                eachy = 304;
                break;
            case 112:
                outputWidth = 720;
                outputHeight = 1280;
                bitrate = 1500;
                marginBottom = 50;
                eachx = 180;
                eachy = 320;
                break;
            default:
                outputWidth = 720;
                outputHeight = 1280;
                bitrate = 200;
                marginBottom = 50;
                eachx = 180;
                eachy = 320;
                break;
        }
        // Equal to outputWidth and outputHeight; used for the tile arithmetic below.
        int videoHeight = outputHeight;
        int videoWidth = outputWidth;

        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        //******************************重要***************************************************
        // 此处 appId 和 bizId 字段留空，如需开启混流功能，请 <b>移步控制台填写自己的 appId 和 bizId</b>
        config.appId = -1;
        config.bizId = -1;
        //******************************重要***************************************************

        config.videoWidth = videoWidth;
        config.videoHeight = videoHeight;
        config.videoGOP = 3;
        config.videoWidth = outputWidth;
        config.videoHeight = outputHeight;
        config.videoGOP = 3;
        config.videoFramerate = 15;
        config.videoBitrate = bitrate;
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 1;

        // 大画面的编码参数设置
        // 注意：由于大画面在最底层，所以第一个视频参数是作为大画面的视频参数
        TRTCCloudDef.TRTCMixUser anchor = new TRTCCloudDef.TRTCMixUser();
        // The first entry is the large picture and sits at the bottom of the stack.
        anchor.userId = trtcParams.userId;
        anchor.zOrder = 0;
        anchor.x = 0;
        anchor.y = 0;
        anchor.width = outputWidth;
        anchor.height = outputHeight;
        config.mixUsers = new ArrayList<TRTCCloudDef.TRTCMixUser>();
        config.mixUsers.add(anchor);

        if (moreDlg.isEnableCloudMixture()) {
            // 布局位置：右侧从下往上最多3个小画面，之后左侧再放3个
            int index = 0;
            // Worked example for setting 62 (480 x 640, tiles 90 x 160, margin 50): index 0 sits
            // at x = 480 - 5 - 90 = 385, y = 640 - 50 - 160 = 430; index 1 at y = 270; index 2 at
            // y = 110; index 3 moves to x = 5, y = 430. From index 6 on no position or size is
            // set. Tile order follows HashSet iteration, not join order.
            for (String userId : mRoomMembers) {
                TRTCCloudDef.TRTCMixUser mixUser = new TRTCCloudDef.TRTCMixUser();
                mixUser.userId = userId;
                mixUser.zOrder = index + 1;
                if (index < 3) {
                    mixUser.x = videoWidth - 5 - eachx;
                    mixUser.y = videoHeight - marginBottom - index * eachy - eachy;
                    mixUser.width = eachx;
                    mixUser.height = eachy;
                } else if (index < 6) {
                    mixUser.x = 5;
                    mixUser.y = videoHeight - marginBottom - (index - 3) * eachy - eachy;
                    mixUser.width = eachx;
                    mixUser.height = eachy;
                }
                config.mixUsers.add(mixUser);
                index++;
            }
        }
        trtcCloud.setMixTranscodingConfig(config);
    }

    /**
     * Returns lower-case MD5 hex, two characters per byte: a byte 0x0a gives "a", padded to "0a",
     * and a byte -1 masked with 0xff gives "ff". Null or empty input returns an empty string, as
     * does a missing MD5 provider; getBytes uses the platform default charset.
     */
    protected String stringToMd5(String string) {

        if (TextUtils.isEmpty(string)) {
            return "";
        }

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");

            byte[] bytes = md5.digest(string.getBytes());
            String result = "";

            for (byte b : bytes) {

                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }

            return result;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void showLinkMicLayout() {
        // Opens the link-mic input and clears both fields so earlier targets are not reused.
        FrameLayout layout = findViewById(R.id.layout_linkmic);
        layout.setVisibility(View.VISIBLE);
        etRoomId.setText("");
        etUserId.setText("");
    }

    private void hideLinkMicLayout() {
        FrameLayout layout = findViewById(R.id.layout_linkmic);
        layout.setVisibility(View.GONE);
    }

    private void startLinkMicLoading() {

        // The loading image must be an AnimationDrawable resource for the cast; it animates until
        // stopLinkMicLoading, which onConnectOtherRoom calls for either result.
        FrameLayout loadingLayout = findViewById(R.id.layout_linkmic_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.imageview_linkmic_loading);
        imageView.setImageResource(R.drawable.trtc_linkmic_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    private void stopLinkMicLoading() {
        FrameLayout loadingLayout = findViewById(R.id.layout_linkmic_loading);
        loadingLayout.setVisibility(View.GONE);
        ImageView imageView = findViewById(R.id.imageview_linkmic_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * Checks both inputs, then asks the SDK to connect to the other room with a JSON string such
     * as {"roomId":1234,"userId":"u2"}; the room text is inserted without quotes, as a JSON
     * number. The target is kept for onUserExit, and beingLinkMic is set only when
     * onConnectOtherRoom reports success.
     */
    private void startLinkMic() {
        String target_room = etRoomId.getText().toString();
        String target_user = etUserId.getText().toString();
        if (target_room == null || target_room.isEmpty()) {

            Toast.makeText(getApplicationContext(), "请输入目标房间名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (target_user == null || target_user.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请输入目标用户ID", Toast.LENGTH_SHORT).show();
            return;
        }
        mUserIdBeingLink = target_user;
        trtcCloud.ConnectOtherRoom(String.format("{\"roomId\":%s,\"userId\":\"%s\"}", target_room, target_user));

        hideLinkMicLayout();
        startLinkMicLoading();
    }

    private void stopLinkMic() {
        // The result arrives in onDisConnectOtherRoom, which clears the link state.
        trtcCloud.DisconnectOtherRoom();
    }

    private void startLocalVideo(boolean enable) {
        Log.i("updateVideo", "====startLocalVideo====" + trtcParams.userId);
        // The local view is looked up by the own user id and made visible whether video is turning
        // on or off.
        TXCloudVideoView txCloudVideoView = mVideoViewLayout.getCloudVideoViewByUserId(trtcParams.userId);
        txCloudVideoView.setUserId(trtcParams.userId);
        txCloudVideoView.setVisibility(View.VISIBLE);
        // With custom capture the SDK hands local frames to mCustomRender, which draws into a new
        // TextureView added to the local view; otherwise the camera preview starts with the facing
        // chosen in moreDlg. Turning off stops whichever path is in use.
        if (enable) {
            //开启视频
            trtcCloud.enableCustomVideoCapture(mEnableCustomVideoCapture);
            if (mEnableCustomVideoCapture) {
                trtcCloud.setLocalVideoRenderListener(2, 3, mCustomRender);
                if (mCustomRender != null) {
                    TextureView videoView = new TextureView(this);
                    txCloudVideoView.addVideoView(videoView);
                    mCustomRender.start(videoView);
                }
            } else {
                trtcCloud.startLocalPreview(moreDlg.isCameraFront(), txCloudVideoView);
            }
        } else {
            if (mEnableCustomVideoCapture) {
                if (mCustomCapture != null) {
                    mCustomCapture.stop();
                }
                if (mCustomRender != null) {
                    mCustomRender.stop();
                }
            } else {
                //关闭视频
                trtcCloud.stopLocalPreview();
            }
        }
    }


    /**
     * Flips translation on this side: labels, colours and panel follow the new state and the panel
     * size toggles too. Turning on starts UploadManager and TransManager, hides the call timer and
     * sends the open command to the peer; turning off does the reverse.
     */
    public void toggleTrans(View view) {
        isOpenTrans = !isOpenTrans;
        iv_trans.setImageResource(isOpenTrans ? R.mipmap.iv_trans_open : R.mipmap.iv_trans);
        tv_trans.setText(transParam.getRoleType() == 0 ?
                (isOpenTrans ? transParam.getTransOffBtnOriginText()
                        : transParam.getTransOnBtnOriginText()) :
                (isOpenTrans ? transParam.getTransOffBtnOriginText() + '\n' + transParam.getTransOffBtnTargetText()
                        : transParam.getTransOnBtnOriginText() + '\n' + transParam.getTransOnBtnTargetText()));
        tv_trans.setTextColor(getResources().getColor(isOpenTrans ? R.color.colorTextG4 : R.color.white));
        user_close_tit.setTextColor(getResources().getColor(isOpenTrans ? R.color.colorTextG4 : R.color.white));
        user_tab_video_tit.setTextColor(getResources().getColor(isOpenTrans ? R.color.colorTextG4 : R.color.white));
        fl_trans.setVisibility(isOpenTrans ? View.VISIBLE : View.GONE);
        toggleTransSize(view);
        if (isOpenTrans) {
            UploadManager.getInstance().start(this);
            TransManager.getInstance().start();
            user_tab_call_time.setVisibility(View.GONE);
            // The peer handles this in onRecvCustomCmdMsg and toggles only if its own state
            // differs, so the command it sends back from its toggleTrans finds this side already
            // in that state and no loop forms. cmdID 0 is also the channel for recognised text.
            trtcCloud.sendCustomCmdMsg(0, KEDACOM_OPEN_TRANS_FUNCTION_COMMAND.getBytes(), true, true);
        } else {
            UploadManager.getInstance().stop();
            TransManager.getInstance().stop();
            user_tab_call_time.setVisibility(View.VISIBLE);
            trtcCloud.sendCustomCmdMsg(0, KEDACOM_CLOSE_TRANS_FUNCTION_COMMAND.getBytes(), true, true);
        }

    }

    /**
     * The panel flips between two heights around half the screen. Example with a 2000 px screen
     * and 48 dp = 144 px: a panel taller than 1000 px shrinks to 1000 - 144 = 856 px, otherwise it
     * grows to 2000 / 3 * 2 + 144 = 666 * 2 + 144 = 1476 px with integer division. toggleTrans
     * calls it on every switch.
     */
    public void toggleTransSize(View view) {
        System.out.println("toggleTransSize");
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int height = fl_trans.getLayoutParams().height;
        if (height > screenHeight / 2) {
            //变小
            fl_trans.getLayoutParams().height = screenHeight / 2 - ScreenUtils.dp2px(this,48);
        } else {
            //变大
            fl_trans.getLayoutParams().height = screenHeight / 3 * 2 + ScreenUtils.dp2px(this,48);
        }

        fl_trans.requestLayout();
    }

    @Override
    public void onResult(ReadResult result){
        // Recognition callback: one leading ASCII or full-width comma, full stop or question mark
        // is stripped, the list is updated on the UI thread, and results of type "0" are also sent
        // to the peer.
        String msg = result.getContent();
        if(msg.startsWith(",")||msg.startsWith(".")||msg.startsWith("?")||msg.startsWith("。")||msg.startsWith("，")||msg.startsWith("？")){
            msg = msg.substring(1);
        }
        result.setContent(msg);
        String finalMsg = msg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<TransBean> dataList = transMsgAdapter.getDataList();
                // An empty list gets a new own entry named with myname and a colon.
                if (dataList == null || dataList.size() == 0) {
                    System.out.println("aaaa onResult :" + result.toString() + " 111 ");
                    TransBean transBean = new TransBean();
                    transBean.setContent(finalMsg);
                    transBean.setName(myname + ":");
                    transBean.setSelf(true);
                    transBean.setType(result.getType());
                    transMsgAdapter.addItem(transBean);

                } else {
                    // If the first own entry has type "0", the new text is added as a new entry.
                    // Otherwise that entry is overwritten, so a run of results of
                    // other types keeps updating one line.
                    TransBean _transBean = null;
                    // The loop stops at the first entry with isSelf true, wherever it is in the
                    // list; if there is none, a new own entry is appended.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).isSelf()) {
                            _transBean = dataList.get(i);
                            break;
                        }
                    }
                    if (_transBean == null) {
                        System.out.println("aaaa onResult :" + result.toString() + " 111 ");
                        TransBean transBean = new TransBean();
                        transBean.setContent(finalMsg);
                        transBean.setName(myname + ":");
                        transBean.setSelf(true);
                        transBean.setType(result.getType());
                        transMsgAdapter.addItem(transBean);
                    } else {
                        System.out.println("aaaa onResult transBean:" + _transBean.toString());
                        if ("0".equals(_transBean.getType())) {
                            System.out.println("aaaa onResult :" + result.toString() + " 222 ");
                            TransBean transBean = new TransBean();
                            transBean.setContent(finalMsg);
                            transBean.setName(myname + ":");
                            transBean.setType(result.getType());
                            transBean.setSelf(true);
                            transMsgAdapter.addItem(transBean);
                        } else {
                            System.out.println("aaaa onResult :"+result.toString()+" 333 ");
                            TransBean transBean = new TransBean();
                            transBean.setContent(finalMsg);
                            transBean.setName(myname+":");
                            transBean.setType(result.getType());
                            transBean.setSelf(true);
                            transMsgAdapter.setItem(dataList.indexOf(_transBean), transBean);
                        }
                    }
                }
            }
        });

        // Runs on the callback thread without waiting for the UI update; on the peer's side this
        // text goes to TransManager and appears through onTransResult under the sender's name.
        if("0".equals(result.getType())){
            //发送语音转文字消息
            boolean b = trtcCloud.sendCustomCmdMsg(0, msg.getBytes(), true, true);
            System.out.println("aaaa sendCustomCmdMsg data : " + msg + "result:" + b);
        }
    }

    @Override
    public void onFailed(String message){
        // Failure messages from the speech listeners are shown as toasts on the UI thread.
        System.out.println("aaaa onFailed : " + message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TRTCMainActivity_OneByOneVideo.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTransResult(String message){
        // Translated peer text is always added as a new entry named after the remote user, with
        // isSelf false, so it never replaces a line the way onResult can.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransBean transBean = new TransBean();
                transBean.setContent(message);
                transBean.setName(username  + ":");
                transBean.setSelf(false);
                transMsgAdapter.addItem(transBean);
            }
        });
    }

    /**
     * Read by the audio frame listener to gate uploads and by onRecvCustomCmdMsg to ignore
     * commands that match the current state.
     */
    private boolean isOpenTrans = false;

    /**
     * Callbacks reach the activity through a weak reference and skip their work once it is
     * cleared; as an inner class it also uses outer members directly, as getPackageName,
     * sendBroadcast, username and isOpenTrans do.
     */
    class TRTCCloudListenerImpl extends TRTCCloudListener implements TRTCCloudListener.TRTCVideoRenderListener {
        private WeakReference<TRTCMainActivity_OneByOneVideo> mContext;
        /**
         * Per-user custom renderers; onUserExit stops and removes a user's entry.
         */
        private HashMap<String, TestRenderVideoFrame> mCustomRender;

        public TRTCCloudListenerImpl(TRTCMainActivity_OneByOneVideo activity) {
            super();
            mContext = new WeakReference<>(activity);
            mCustomRender = new HashMap<>(10);
        }

        @Override
        public void onEnterRoom(long result) {
            // Tells the layout the room was entered and reports 2 through Plug.setReturn; the
            // result value is not checked.
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                activity.mVideoViewLayout.onRoomEnter();
                Plug.setReturn(2);
            }
        }

        @Override
        public void onExitRoom(int reason) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                // Reports 1 and finishes; this ends the activity for the exitRoom calls that do
                // not finish it themselves.
                Plug.setReturn(1);
                activity.finish();
            }
        }


        @Override
        public void onError(int errorCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                // Three codes get their own messages, others show the SDK text with the code; only
                // -3301 also leaves the room.
                if (errorCode == -100013)
                    Toast.makeText(activity, "欠费导致服务暂停", Toast.LENGTH_SHORT).show();
                else if (errorCode == -102005)
                    Toast.makeText(activity, "房间不存在", Toast.LENGTH_SHORT).show();
                else if (errorCode == -102003)
                    Toast.makeText(activity, "签名错误", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, "onError: " + errMsg + "[" + errorCode + "]", Toast.LENGTH_SHORT).show();
                if (errorCode == -3301) {
                    activity.exitRoom();
                }
            }
        }


        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onWarning");
        }

        @Override
        public void onUserEnter(String userId) {
            // A remote arrival that gets a view sets the debug view and broadcasts "CallState"
            // with state "join" to this package, which the receiver turns into the connected
            // state. 4 is reported even when no view was created.
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                TXCloudVideoView videoView = activity.mVideoViewLayout.onMemberEnter(userId);
                if (videoView != null) {
                    videoView.setVisibility(View.VISIBLE);
                    activity.trtcCloud.showDebugView(activity.iDebugLevel);
                    activity.trtcCloud.setDebugViewMargin(userId, new TRTCCloud.TRTCViewMargin(0, 0, 0.1f, 0));
                    Log.i("UserStateReceiver====", "用户=num===CallState");
                    Intent intent1 = new Intent("CallState");
                    intent1.putExtra("state", "join");
                    intent1.setPackage(getPackageName());
                    sendBroadcast(intent1);

                }
                Plug.setReturn(4);
            }
        }

        @Override
        public void onUserExit(String userId, int reason) {
            // Clears what is held for the user, including a cross-room link to that user, then
            // reports 3 and broadcasts "CallState" with state "out", on which the receiver stops
            // the timer and finishes; any remote exit ends the call.
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                activity.trtcCloud.stopRemoteView(userId);
                activity.trtcCloud.stopRemoteSubStreamView(userId);
                activity.mVideoViewLayout.onMemberLeave(userId);
                activity.mVideoViewLayout.onMemberLeave(userId);
                activity.mRoomMembers.remove(userId);
                TestRenderVideoFrame frame = mCustomRender.get(userId);
                if (frame != null) {
                    frame.stop();
                    mCustomRender.remove(userId);
                }
                if (activity.beingLinkMic && userId.equalsIgnoreCase(activity.mUserIdBeingLink)) {
                    activity.stopLinkMic();
                }
                Plug.setReturn(3);
                Toast.makeText(activity, "通话已结束", Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent("CallState");
                intent1.putExtra("state", "out");
                intent1.setPackage(getPackageName());
                sendBroadcast(intent1);
            }
        }

        @Override
        public void onUserVideoAvailable(final String userId, boolean available) {
            // Available video gets a view, fill mode and a remote render, and the user joins
            // mRoomMembers; lost video stops the render and removes the user. The layout is told
            // the new state either way.
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                if (available) {
                    final TXCloudVideoView renderView = activity.mVideoViewLayout.onMemberEnter(userId);
                    if (renderView != null) {
                        activity.trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                        // With custom capture the remote stream is started with a null view.
                        if (activity.mEnableCustomVideoCapture)
                            activity.trtcCloud.startRemoteView(userId, null);
                        else
                            activity.trtcCloud.startRemoteView(userId, renderView);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderView.setUserId(userId);
                            }
                        });
                    }
                    activity.mRoomMembers.add(userId);
                } else {
                    activity.trtcCloud.stopRemoteView(userId);
                    activity.mRoomMembers.remove(userId);
                }
                activity.mVideoViewLayout.updateVideoStatus(userId, available, false,username,avatar,myname,myavatar,"available",promptText);
            }
        }

        @Override
        public void onUserSubStreamAvailable(final String userId, boolean available) {
            // The sub stream uses the user's view slot; when it goes away the member leaves the
            // layout.
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                if (available) {
                    final TXCloudVideoView renderView = activity.mVideoViewLayout.onMemberEnter(userId);
                    if (renderView != null) {
                        activity.trtcCloud.setRemoteSubStreamViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                        activity.trtcCloud.startRemoteSubStreamView(userId, renderView);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderView.setUserId(userId);
                            }
                        });
                    }
                } else {
                    activity.trtcCloud.stopRemoteSubStreamView(userId);
                    activity.mVideoViewLayout.onMemberLeave(userId);
                }
            }
        }


        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            // Only makes the user's view visible; lost audio leaves the view as it is.
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                if (available) {
                    final TXCloudVideoView renderView = activity.mVideoViewLayout.onMemberEnter(userId);
                    if (renderView != null) {
                        renderView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Refreshes the user's toolbar once the SDK reports their first video frame.
         */
        public void onFirstVideoFrame(String userId, int width, int height) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                activity.mVideoViewLayout.freshToolbarLayoutOnMemberEnter(userId);
            }
        }


        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            // The loading overlay stops for either result; errCode 0 marks the link active,
            // anything else clears the target user.
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                activity.stopLinkMicLoading();
                if (errCode == 0) {
                    activity.beingLinkMic = true;
                    activity.moreDlg.updateLinkMicState(true);
                    Toast.makeText(activity.getApplicationContext(), "连麦成功", Toast.LENGTH_LONG).show();
                } else {
                    activity.mUserIdBeingLink = "";
                    activity.beingLinkMic = false;
                    activity.moreDlg.updateLinkMicState(false);
                    Toast.makeText(activity.getApplicationContext(), "连麦失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                activity.mUserIdBeingLink = "";
                activity.beingLinkMic = false;
                activity.moreDlg.updateLinkMicState(false);
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            System.out.println("aaaa onRecvCustomCmdMsg userId: " + userId + " cmdID : "+cmdID + " seq : "+ seq + " message : " + new String(message));
            // Payloads are decoded with the platform default charset. The two command strings
            // switch translation only when the state differs; any other payload is the peer's
            // recognised text and goes to TransManager with this activity as listener, so its
            // result comes to onTransResult.
            if (KEDACOM_OPEN_TRANS_FUNCTION_COMMAND.equals(new String(message))) {
                if (!isOpenTrans) {
                    toggleTrans(null);
                }
            } else if (KEDACOM_CLOSE_TRANS_FUNCTION_COMMAND.equals(new String(message))) {
                if (isOpenTrans) {
                    toggleTrans(null);
                }
            } else {
                //翻译
                TransManager.getInstance().submit(new String(message), TRTCMainActivity_OneByOneVideo.this);
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {

        }

        @Override
        public void onStatistics(TRTCStatistics statis) {
        }

        //混流
        @Override
        public void onStartPublishCDNStream(int errCode, String errMsg) {
        }

        @Override
        public void onStopPublishCDNStream(int errCode, String errMsg) {
        }



        @Override
        public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        }
    }

    /**
     * Only captured raw frames are used: while translation is on, each microphone frame's data
     * goes to UploadManager.submitSelf. The other callbacks receive the formats set in onCreate
     * but do nothing.
     */
    class TRTCAudioFrameListenerImp extends TRTCCloudListener implements TRTCCloudListener.TRTCAudioFrameListener {
        @Override
        public void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
            if (trtcAudioFrame == null) {
                return;
            }
            if(isOpenTrans) {
                UploadManager.getInstance().submitSelf(trtcAudioFrame.data);
            }
        }

        @Override
        public void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }

        @Override
        public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }

        @Override
        public void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }

        @Override
        public void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String userId) {
        }

    }

    /**
     * Sent as the bytes of the string and compared as whole strings on receipt, so both call sides
     * must use the same text.
     */
    private static final String KEDACOM_OPEN_TRANS_FUNCTION_COMMAND = "KEDACOM_OPEN_TRANS_FUNCTION_COMMAND";
    private static final String KEDACOM_CLOSE_TRANS_FUNCTION_COMMAND = "KEDACOM_CLOSE_TRANS_FUNCTION_COMMAND";

    //广播接收者(Broadcast Receiver)
    class UserStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("state");
            Log.i("UserStateReceiver====", "用户=type===" + type);
            // The join branch locks hang-up again for 10 s, shows the in-call controls, may open
            // translation after 500 ms, starts the call timer and resets the audio route.
            if ("join".equals(type)) {
                user_close_status = true;
                user_close.setImageResource(R.drawable.user_close_disabled);
                // After 10 s the runnable enables the button and zeroes user_close_count, which
                // the hang-up click checks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        user_close.setImageResource(R.drawable.bc6);
                        user_close_count = 0;
                    }
                }, 10000);

                ivCamera.setVisibility(View.GONE);
                user_tab_voice_title.setVisibility(View.GONE);
                user_join_call.setVisibility(View.GONE);
                user_tab_voice_icon.setVisibility(View.GONE);
                user_tab_video.setVisibility(View.VISIBLE);
                // Translation buttons show only if TransParam offers the feature; auto-open waits
                // 500 ms and checks isOpenTrans again in case a peer command opened it first.
                if(transParam.isHasTransFunction()) {
                    tv_trans.setVisibility(View.VISIBLE);
                    iv_trans.setVisibility(View.VISIBLE);
                    if (transParam.isAutoOpenTrans()) {
                        //自动打开翻译功能
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isOpenTrans)
                                    toggleTrans(null);
                            }
                        }, 500);
                    }
                } else {
                    tv_trans.setVisibility(View.GONE);
                    iv_trans.setVisibility(View.GONE);
                }
                user_tab_voice_icon_tit.setVisibility(View.GONE);
                user_tab_video_tit.setVisibility(View.VISIBLE);
                user_close_tit.setText(
                        transParam.getRoleType() == 0 ?
                                transParam.getHungupBtnOriginText() :
                                transParam.getHungupBtnOriginText() + '\n' + transParam.getHungupBtnTargetText());

                // With video off the left button becomes mute for callType 3 and switch-to-video
                // otherwise, and the right button becomes the speaker button.
                if (!bEnableVideo) {
                    if (callType == 3) {
                        user_tab_voice_icon_tit.setText("静音");
                        user_tab_voice_icon.setImageResource(R.drawable.bqd);
                    } else {
                        user_tab_voice_icon_tit.setText(bEnableVideo ? "切换到语音" : "切换到视频");
                        user_tab_voice_icon.setImageResource(bEnableVideo ? R.drawable.tab_voice : R.drawable.tab_video_icon);
                    }
                    user_tab_video.setImageResource(R.drawable.bq4);
                    user_tab_video_tit.setText("免提");
                }
                // beginDate is set before the first post and the first tick comes at least 1000 ms
                // later, so the label reads at least "00:01" on its first update.
                user_tab_call_time.setVisibility(View.VISIBLE);

                //开始计时
                beginDate = new Date();
                //通过timeHandler发送到消息队列中
                timeHandler.postDelayed(runnable, 1000);
                enableAudioHandFree(false);
                mVideoViewLayout.updateVideoStatus(trtcParams.userId, bEnableVideo, false, username, avatar,
                        myname, myavatar, "join", promptText);
            } else if ("out".equals(type)) {
                // Stops the timer and finishes; onDestroy then leaves the room.
                timeHandler.removeCallbacks(runnable);
                finish();
            } else if (intent.getAction().equals("trtc_close")) {
                Plug.setReturn(8);
                Log.i("UserStateReceiver====", "用户=trtc_close===");
                timeHandler.removeCallbacks(runnable);
                finish();
            }
        }

    }

}

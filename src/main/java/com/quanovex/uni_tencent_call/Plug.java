/*
 * Exposes a Weex module whose JS-callable openCall checks call parameters from a JSON object,
 * fills a TransParam with optional translation and button-label settings, asks for missing runtime
 * permissions and starts one of three call activities with everything passed as intent extras. The
 * callback given to openCall is kept in a static field. That lets the static setReturn, called
 * during the call, turn numeric events into JS result objects and deliver them repeatedly.
 * setReturn therefore depends on openCall having run first in the process. close ends a call only
 * indirectly, by broadcasting the "trtc_close" action.
 */
package com.quanovex.uni_tencent_call;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Weex module bridging the JS side to the call activities; openCall starts a call and setReturn
 * reports call events back through the stored callback.
 */
public class Plug extends WXSDKEngine.DestroyableModule {


    private static final boolean IS_TEST = true;

    private TRTCMainActivity activity;

    /**
     * Static so setReturn, which is static, can reach it; each openCall overwrites it, so events
     * always go to the most recent caller.
     */
    private static JSCallback _jsCallback;

    @JSMethod(uiThread = true)
    public void openCall(JSONObject params, JSCallback callback) {

        // Stored before any validation, so even an openCall that fails below replaces the callback
        // that later setReturn events go to.
        _jsCallback = callback;


        Integer sdkAppId = getSdkAppId();
        // fastjson's getInteger and getString return null for a missing key, which the null and
        // empty checks further down rely on.
        Integer roomId = params.getInteger("roomid");
        String userId = params.getString("userid");
        String userSig = params.getString("usersig");
        String userName = params.getString("username");
        String userAvatar = params.getString("useravatar");
        String myName = params.getString("myname");
        String myAvatar = params.getString("myavatar");
        String type = params.getString("type");
        String callType = params.getString("callType");
        String wait = params.getString("wait");
        String prompt = params.getString("prompt");

        //实时语音翻译参数
        TransParam transParam = new TransParam();
        // Each optional setting sits in its own try, so a bad or missing value leaves only that
        // one field at its TransParam default. For example, with no "roleType" key getInteger
        // yields null, unboxing it for setRoleType(int) throws NullPointerException, the catch
        // logs it and roleType stays 0; the two getBoolean reads behave the same. A missing string
        // key instead passes null to the setter, replacing the "" default.
        try {
            transParam.setRoleType(params.getInteger("roleType"));
        } catch (Exception e) {
           e.printStackTrace();
        }

        try {
            transParam.setAutoOpenTrans(params.getBoolean("isAutoOpenTrans"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setTransOnBtnOriginText(params.getString("transOnBtnOriginText"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setTransOnBtnTargetText(params.getString("transOnBtnTargetText"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setTransOffBtnOriginText(params.getString("transOffBtnOriginText"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setTransOffBtnTargetText(params.getString("transOffBtnTargetText"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setHungupBtnOriginText(params.getString("hungupBtnOriginText"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setHungupBtnTargetText(params.getString("hungupBtnTargetText"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setCamBtnOriginText(params.getString("camBtnOriginText"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setCamBtnTargetText(params.getString("camBtnTargetText"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setHasTransFunction(params.getBoolean("hasTransFunction"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setTransOriginLang(params.getString("transOriginLang"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setTransTargetLang(params.getString("transTargetLang"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            transParam.setSpeechTextLang(params.getString("speechTextLang"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            transParam.setSpeechTextTargetLang(params.getString("speechTextTargetLang"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON key here is "transField", not "speechTextField".
        try {
            transParam.setSpeechTextField(params.getString("transField"));
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Checks run in order, and the first failure replies once with invoke and returns, so no
        // permission request and no activity launch happen. Code 2 means no app id; code 3 means a
        // missing room, user id or signature. An empty string counts as missing for the three
        // string fields, while roomid is checked for null only.
        JSONObject res = new JSONObject();
        if (sdkAppId == null) {
            res.put("code", 2);
            res.put("msg", "sdkAppId 不能为空,如没有请到腾讯云申请");
            callback.invoke(res);
            return;
        }
        if (roomId == null) {
            res.put("code", 3);
            res.put("msg", "roomid 房间参数不能为空");
            callback.invoke(res);
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            res.put("code", 3);
            res.put("msg", "userid 用户ID参数不能为空");
            callback.invoke(res);
            return;
        }
        if (TextUtils.isEmpty(userSig)) {
            res.put("code", 3);
            res.put("msg", "usersig 用户sig参数不能为空");
            callback.invoke(res);
            return;
        }
        // onJoinRoom parses type with Integer.parseInt, so a non-empty value has to be a decimal
        // number; "0" selects TRTCMainActivity.
        if (TextUtils.isEmpty(type)) {
            type = "0";
        }

        // With a "|" at index 2 or later only the text before the first "|" counts: "voice|x" has
        // it at index 5, so arrStr[0] is "voice" and the result is 1. Without one the whole string
        // is compared: "voice" gives 3 and "video" gives 2. Anything else gives 0, including
        // "a|b", whose "|" sits at index 1 and so takes the second branch.
        int callTypeType = 0;//0、2表示视频   1、3表示语音
        if (!TextUtils.isEmpty(callType)) {
            if (callType.indexOf("|") > 1) {
                String[] arrStr = callType.split("\\|");
                callTypeType = (arrStr[0].equals("video")) ? 0 : (arrStr[0].equals("voice")) ? 1 : 0;
            } else {
                callTypeType = (callType.equals("video")) ? 2 : (callType.equals("voice")) ? 3 : 0;
            }
        }

        // Its boolean result is not used; the permission request is made and the activity below is
        // started straight after either way.
        checkPermission();
        // Empty or missing wait and prompt texts fall back to fixed default wording.
        String str_wait = TextUtils.isEmpty(wait) ? "正在等待对方接受邀请..." : wait;
        String str_prompt = TextUtils.isEmpty(prompt) ? "通话中..." : prompt;

        System.out.println("aaaa  Plug transParam : " + transParam);
        onJoinRoom(roomId, userId, userSig, sdkAppId, userName, userAvatar, myName, myAvatar, type, callTypeType, str_wait, str_prompt, transParam);
    }

    /**
     * Sends a broadcast with action "trtc_close" and extra state "close"; it acts only through
     * whatever receiver is registered for that action and reports nothing back to JS.
     */
    @JSMethod(uiThread = true)
    public void close() {
        Log.i("updateVideoStatus", "======close====");
        Intent i = new Intent("trtc_close");
        i.putExtra("state", "close");
        this.mWXSDKInstance.getContext().sendBroadcast(i);
    }

    /**
     * Reads the app id from the manifest meta-data key "tencenttrtc:appid"; returns null when the
     * key is absent or the package lookup fails, so openCall answers with code 2.
     */
    private Integer getSdkAppId() {
        Integer sdkAppId = null;
        try {
            ApplicationInfo appInfo = this.mWXSDKInstance.getContext().getPackageManager()
                    .getApplicationInfo(this.mWXSDKInstance.getContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                sdkAppId = (Integer) appInfo.metaData.get("tencenttrtc:appid");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sdkAppId;
    }

    /**
     * Maps call events to JS codes: 1 and 8 both give code 1, 2 gives 4, 3 gives 6 and 4 gives 5,
     * leaving codes 2 and 3 to openCall's validation errors. Any other number sends an empty
     * object. invokeAndKeepAlive keeps the callback usable, so one openCall can receive many
     * events, unlike the one-shot invoke used for errors.
     */
    public static void setReturn(Integer msg) {
        Log.i("data_Name", " msg == " + msg);
        JSONObject _res = new JSONObject();
        if (msg == 1) {
            _res.put("code", 1);
            _res.put("msg", "用户主动退出了当前视频通话");
        }
        if (msg == 2) {
            _res.put("code", 4);
            _res.put("msg", "成功进入房间");
        }
        if (msg == 3) {
            _res.put("code", 6);
            _res.put("msg", "对方已挂断当前视频通话");
        }
        if (msg == 4) {
            _res.put("code", 5);
            _res.put("msg", "有新的用户加入了当前视频房间");
        }
        if (msg == 8) {
            _res.put("code", 1);
            _res.put("msg", "当前视频通话,被挂断");
        }
        _jsCallback.invokeAndKeepAlive(_res);
    }

    /**
     * type 0 always opens TRTCMainActivity, whatever the call type. Any other type opens the
     * one-to-one voice activity only when callTypeType is 3, and the one-to-one video activity
     * otherwise. For example, type "1" with callType "voice" gives 3 and the voice screen, while
     * "voice|x" gives 1 and the video screen.
     */
    private void onJoinRoom(int roomId, String userId, String userSig, Integer sdkAppId, String userName, String userAvatar,
                            String myname, String myAvatar, String type, int callTypeType, String wait, String prompt, TransParam transParam) {
        Intent intent;

        if (Integer.parseInt(type) == 0) {
            intent = new Intent(this.mWXSDKInstance.getContext(), TRTCMainActivity.class);
        } else {
            if (callTypeType == 3) {
                intent = new Intent(this.mWXSDKInstance.getContext(), TRTCMainActivity_OneByOneVoice.class);
            } else {
                intent = new Intent(this.mWXSDKInstance.getContext(), TRTCMainActivity_OneByOneVideo.class);
            }
        }
        intent.putExtra("roomId", roomId);
        intent.putExtra("userId", userId);
        intent.putExtra("sdkAppId", sdkAppId);
        intent.putExtra("userSig", userSig);
        intent.putExtra("username", userName);
        intent.putExtra("avatar", userAvatar);
        intent.putExtra("myname", myname);
        intent.putExtra("myavatar", myAvatar);
        intent.putExtra("callType", callTypeType);
        intent.putExtra("wait", wait);
        intent.putExtra("prompt", prompt);
        //实时语音翻译
        intent.putExtra("transParam", transParam);
        this.mWXSDKInstance.getContext().startActivity(intent);
    }


    /**
     * Nothing is released here; the static callback keeps pointing at the last caller after the
     * module is destroyed.
     */
    @Override
    public void destroy() {

    }

    private static final int REQ_PERMISSION_CODE = 0x1000;
    

    /**
     * Runtime permissions exist from API 23 (M), so older devices return true at once. Otherwise
     * each of the four permissions not yet granted is collected and all are requested in one call.
     * It returns false when a request was made and true when all four were already granted. The
     * Weex context is cast to Activity for the request, so it must be one.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this.mWXSDKInstance.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this.mWXSDKInstance.getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this.mWXSDKInstance.getContext(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this.mWXSDKInstance.getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions((Activity)this.mWXSDKInstance.getContext(),
                        permissions.toArray(new String[0]),
                        REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }
}

/*
 * Checks camera, microphone and external storage read and write permissions, and asks the system
 * for any that are missing. It then reports a single pass or fail result to a listener. When a
 * system request is made, the listener is stored in the shared instance. The answer arrives later
 * through onRequestPermissionsResult, which the host must forward, and is matched by request code.
 * When nothing is missing, the listener is called at once.
 */
package com.zennotia.trtcliveroom;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Request code sent with the system request and checked on the result, so results of other
     * requests are ignored.
     */
    private static final int PERMISSION_REQ_ID = 0x20;

    /**
     * Listener of the latest request that went to the system; it is not cleared after a result is
     * delivered.
     */
    private OnPermissionListener mPermissionListener;

    private static PermissionManager instance;

    private PermissionManager() {

    }

    /**
     * A single shared instance means the listener stored by requestPermissions is the one the
     * later result callback sees.
     */
    public static PermissionManager getInstance() {
        //没有初始化就进行锁定，并初始化
        if (instance == null) {
            synchronized (PermissionManager.class) {
                //防止同步锁之前调用此方法的线程多次进入同步锁，创建重复的实例
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public void requestPermissions(Activity activity, OnPermissionListener listener) {
        if (activity != null) {
            // Only permissions not yet granted are collected, so the dialog asks just for those.
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // An empty list means all four are already granted, and the code falls through to an
            // immediate success.
            if (permissionList.size() > 0) {
                mPermissionListener = listener;
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), PERMISSION_REQ_ID);
                return;
            }
        }
        if (listener != null) {
            listener.onCompleted(true, "");
        }
    }

    /**
     * 在 onRequestPermissionsResult 中调用
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array, which Android gives when the request is interrupted, is treated as
        // no result, and the listener is not called.
        if (requestCode != PERMISSION_REQ_ID || grantResults == null || grantResults.length <= 0) {
            return;
        }
        //判断是否全部同意了授权
        for (int i = 0; i < grantResults.length; i++) {
            // Stops at the first denied entry, since permissions and grantResults are parallel
            // arrays. Example: permissions {CAMERA, RECORD_AUDIO} with results {GRANTED, DENIED}
            // reports false with the microphone message.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (mPermissionListener != null) {
                    mPermissionListener.onCompleted(false, getPermissionMsg(permissions[i]));
                }
                return;
            }
        }
        if (mPermissionListener != null) {
            mPermissionListener.onCompleted(true, "");
        }
    }

    /**
     * Maps a permission name to its user message; any other name yields an empty string.
     */
    private String getPermissionMsg(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "存储卡写权限被禁止啦！";
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            return "相机权限被禁止啦！";
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return "麦克风权限被禁止啦！";
        } else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "存储卡读权限被禁止啦！";
        }
        return "";
    }

    public interface OnPermissionListener {
        void onCompleted(boolean success, String msg);
    }
}

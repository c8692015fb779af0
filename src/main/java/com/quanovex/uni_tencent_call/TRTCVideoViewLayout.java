/*
 * Creates a fixed set of slots once, and a slot counts as free while its view's user id is null.
 * Entering, leaving, room entry and mode changes only set slot visibility or the mode, then call
 * layoutSlots. layoutSlots recomputes layout params for every visible slot. The listener must be
 * set before any toolbar button is clicked.
 */
package com.quanovex.uni_tencent_call;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The call's video area: one video view slot per member, slot 0 the local user. In float mode the
 * first slot fills the area and the others are small windows; grid mode shares the area out.
 * Each remote slot carries a toolbar that flips that user's video, audio and fill mode through
 * the listener, and a volume bar. While a slot's video is off it shows the other party's avatar
 * and name instead.
 */
public class TRTCVideoViewLayout extends FrameLayout {

    public static final int MODE_FLOAT = 1;
    public static final int MODE_GRID = 2;
    /**
     * Slot count fixed in the constructor: slot 0 plus three remote slots, so a fourth remote
     * member gets no view.
     */
    private static final int MAX_USER = 4;

    public interface ITRTCVideoViewLayoutListener {
        void onEnableRemoteVideo(String userId, boolean enable);

        void onEnableRemoteAudio(String userId, boolean enable);

        void onChangeVideoFillMode(String userId, boolean bFillMode);
    }

    private final List<Slot> mSlots = new ArrayList<>();
    private ITRTCVideoViewLayoutListener mListener;
    private int mMode = MODE_FLOAT;
    /**
     * Latches true on the first "join" state and is never reset. From then on, hidden-video slots
     * show the prompt text unless the caller says it is waiting.
     */
    private boolean mJoined = false;

    /**
     * Binds one video view to its inflated overlay. The view's user id is the slot's key, with
     * null marking the slot free. The three toggles start as video on, audio on and fill off.
     */
    private class Slot implements OnClickListener {
        final TXCloudVideoView view;
        final View toolbar;
        final View volume;
        final View noVideo;
        final ImageView avatar;
        final TextView name;
        final TextView prompt;
        boolean videoOn = true;
        boolean audioOn = true;
        boolean fit = false;

        Slot(Context context) {
            view = new TXCloudVideoView(context);
            // Inflates the toolbar into the video view itself, so the overlay moves and hides
            // together with the video.
            LayoutInflater.from(context).inflate(R.layout.layout_toolbar, view, true);
            toolbar = view.findViewById(R.id.toolbar_buttons);
            volume = view.findViewById(R.id.audio_volume);
            noVideo = view.findViewById(R.id.layout_no_video);
            avatar = view.findViewById(R.id.user_avatar);
            name = view.findViewById(R.id.textview_userid);
            prompt = view.findViewById(R.id.textview_wting);
            view.findViewById(R.id.btn_remote_video).setOnClickListener(this);
            view.findViewById(R.id.btn_remote_audio).setOnClickListener(this);
            view.findViewById(R.id.btn_fill_mode).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The id is read at click time, so after a slot is reassigned its toggles act for the
            // new occupant.
            String userId = view.getUserId();
            if (v.getId() == R.id.btn_remote_video) {
                videoOn = !videoOn;
                ((ImageView) v).setImageResource(videoOn ? R.mipmap.remote_video_enable : R.mipmap.remote_video_disable);
                mListener.onEnableRemoteVideo(userId, videoOn);
            } else if (v.getId() == R.id.btn_remote_audio) {
                audioOn = !audioOn;
                ((ImageView) v).setImageResource(audioOn ? R.mipmap.remote_audio_enable : R.mipmap.remote_audio_disable);
                mListener.onEnableRemoteAudio(userId, audioOn);
            } else {
                fit = !fit;
                ((ImageView) v).setImageResource(fit ? R.mipmap.fill_adjust : R.mipmap.fill_scale);
                mListener.onChangeVideoFillMode(userId, fit);
            }
        }
    }

    public TRTCVideoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < MAX_USER; i++) {
            Slot slot = new Slot(context);
            // Only the local slot starts visible. Remote slots stay GONE until onMemberEnter, and
            // layoutSlots positions visible slots only.
            slot.view.setVisibility(i == 0 ? VISIBLE : GONE);
            addView(slot.view);
            mSlots.add(slot);
        }
        layoutSlots();
    }

    public void setUserId(String userId) {
        // Keys slot 0 to the local user so findSlot can locate it. onMemberLeave refuses to clear
        // this slot.
        mSlots.get(0).view.setUserId(userId);
    }

    public void setListener(ITRTCVideoViewLayoutListener listener) {
        mListener = listener;
    }

    public TXCloudVideoView getCloudVideoViewByIndex(int index) {
        return mSlots.get(index).view;
    }

    public TXCloudVideoView getCloudVideoViewByUserId(String userId) {
        Slot slot = findSlot(userId);
        return slot == null ? null : slot.view;
    }

    private Slot findSlot(String userId) {
        for (Slot slot : mSlots) {
            // A null id matches no slot, so free slots, whose id is null, are never returned.
            if (userId != null && userId.equals(slot.view.getUserId())) {
                return slot;
            }
        }
        return null;
    }

    public void onRoomEnter() {
        mSlots.get(0).view.setVisibility(VISIBLE);
        layoutSlots();
    }

    /**
     * Gives a new member the first free slot and returns its view: the slot it has when it has
     * one, null when every slot is taken.
     */
    public TXCloudVideoView onMemberEnter(String userId) {
        // A user who already has a slot keeps it, and the loop condition then skips the search.
        // The search starts at index 1, so the local slot is never handed out. Example: with lin
        // already in slot 1, onMemberEnter("lin") returns slot 1's view and only re-shows it and
        // lays out again.
        Slot slot = findSlot(userId);
        for (int i = 1; slot == null && i < MAX_USER; i++) {
            if (mSlots.get(i).view.getUserId() == null) {
                slot = mSlots.get(i);
                slot.view.setUserId(userId);
                // Resets the toggle state so the new occupant starts with video and audio on and
                // fill off.
                slot.videoOn = slot.audioOn = true;
                slot.fit = false;
            }
        }
        if (slot == null) {
            return null;
        }
        slot.view.setVisibility(VISIBLE);
        layoutSlots();
        return slot.view;
    }

    public void onMemberLeave(String userId) {
        Slot slot = findSlot(userId);
        // The local slot is never released. Clearing the key frees the slot for reuse, and hiding
        // its overlays means a later occupant starts without them.
        if (slot != null && slot != mSlots.get(0)) {
            slot.view.setUserId(null);
            slot.view.setVisibility(GONE);
            slot.toolbar.setVisibility(GONE);
            slot.noVideo.setVisibility(GONE);
            layoutSlots();
        }
    }

    public void freshToolbarLayoutOnMemberEnter(String userId) {
        Slot slot = findSlot(userId);
        // Only remote slots get a visible toolbar.
        if (slot != null && slot != mSlots.get(0)) {
            slot.toolbar.setVisibility(VISIBLE);
        }
    }

    public void hideAudioVolumeProgressBar() {
        for (Slot slot : mSlots) {
            slot.volume.setVisibility(GONE);
        }
    }

    /**
     * Shows the user's video, or, while it is off, the other party's avatar and name; once the
     * call is joined ("join") the prompt text shows under them, except while still waiting.
     */
    public void updateVideoStatus(String userId, boolean enable, boolean waiting, String username, String avatar,
                                  String myname, String myavatar, String state, String promptText) {
        if ("join".equals(state)) {
            mJoined = true;
        }
        // The join latch above is set even when the user has no slot. An unknown user otherwise
        // changes nothing.
        Slot slot = findSlot(userId);
        if (slot == null) {
            return;
        }
        slot.noVideo.setVisibility(enable ? GONE : VISIBLE);
        if (!enable) {
            slot.name.setText(username);
            slot.prompt.setText(mJoined && !waiting ? promptText : "");
            // A null or empty avatar leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(getContext()).load(avatar).centerCrop().into(slot.avatar);
            }
        }
    }

    /** Switches between float and grid and returns the new mode. */
    public int changeMode() {
        mMode = mMode == MODE_FLOAT ? MODE_GRID : MODE_FLOAT;
        layoutSlots();
        return mMode;
    }

    private void layoutSlots() {
        // Sizes come from the whole display's metrics, not from this view's measured size.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        List<Slot> shown = new ArrayList<>();
        for (Slot slot : mSlots) {
            if (slot.view.getVisibility() == VISIBLE) {
                shown.add(slot);
            }
        }
        // Two columns once more than one slot shows, with rows rounded up. Example: 3 shown gives
        // cols 2 and rows 2, so in grid each slot is width/2 by height/2, and the third sits at
        // left 0, top height/2.
        int cols = shown.size() > 1 ? 2 : 1;
        int rows = (shown.size() + cols - 1) / cols;
        for (int i = 0; i < shown.size(); i++) {
            LayoutParams params;
            // In float mode the first visible slot fills the area. Later ones stack down the
            // top-right corner, each a quarter of the width and height, so the third visible slot
            // gets topMargin (2-1)*height/4.
            if (mMode == MODE_FLOAT && i == 0) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else if (mMode == MODE_FLOAT) {
                params = new LayoutParams(width / 4, height / 4, Gravity.TOP | Gravity.END);
                params.topMargin = (i - 1) * height / 4;
            } else {
                params = new LayoutParams(width / cols, height / rows);
                params.leftMargin = i % cols * width / cols;
                params.topMargin = i / cols * height / rows;
            }
            shown.get(i).view.setLayoutParams(params);
        }
    }
}

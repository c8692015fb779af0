package com.quanovex.uni_tencent_call;

/**
 * The call screen Plug opens for type 0; the one-to-one screen already shows every member's
 * video in its layout.
 */
public class TRTCMainActivity extends TRTCMainActivity_OneByOneVideo {
}

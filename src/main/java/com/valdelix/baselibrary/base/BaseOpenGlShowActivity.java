package com.valdelix.baselibrary.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.fh.lib.PlayInfo;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The other base screen. On the MJ module (udpDevType 7) it plays PlayInfo.RTSPUrl in
 * mjVideoView, the view the FunctionUtils overloads take photos, record and switch VR through.
 */
public class BaseOpenGlShowActivity extends BaseActivity {

    /**
     * Null unless udpDevType was 7 when the screen was created, so every user must check for null
     * first.
     */
    public IjkVideoView mjVideoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        // Only the MJ module plays through IjkVideoView; for other devices the screen shows an
        // empty layout.
        if (PlayInfo.udpDevType == 7) {
            mjVideoView = new IjkVideoView(this);
            mjVideoView.setBackgroundColor(Color.BLACK);
            layout.addView(mjVideoView);
            mjVideoView.setVideoPath(PlayInfo.RTSPUrl);
            mjVideoView.start();
        }
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player with the screen; skipped on non-MJ devices, where the view
        // never existed.
        if (mjVideoView != null) {
            mjVideoView.stopPlayback();
            mjVideoView.release(true);
        }
    }
}

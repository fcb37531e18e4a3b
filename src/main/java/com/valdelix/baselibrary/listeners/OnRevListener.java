package com.valdelix.baselibrary.listeners;

/**
 * Called when the picture is frozen for a mirror switch and when it runs again.
 */
public interface OnRevListener {
    /**
     * While frozen, GLFrameRenderer.updateYuv is false and incoming frames are dropped.
     */
    void onStart();

    void onEnd();
}

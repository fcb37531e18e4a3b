package com.valdelix.baselibrary.listeners;

/**
 * Result of a photo handled off the preview path (Sync4kUtils), on the main thread.
 */
public interface OnHandleListener {

    /**
     * path names the file the handled photo was saved to.
     */
    void onSuccess(String path);

    void onFail();
}

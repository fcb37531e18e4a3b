package com.valdelix.baselibrary.model;

/**
 * How YUV2JPEG saves a shot: as a JPEG of the frame, or through Sync4kUtils for 4K modules.
 */
public enum PhotographHandle {
    /**
     * The SYNC_4K result arrives through OnHandleListener, not OnPhotographListener.
     */
    DEFAULT, SYNC_4K
}

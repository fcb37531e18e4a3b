package com.valdelix.baselibrary.model;

/**
 * Resolution a photo or recording is saved at.
 */
public enum MediaPixel {
    /**
     * Declared from smallest to largest, so ordinal order follows resolution.
     */
    P_720, P_1080, P_2K, P_4K
}

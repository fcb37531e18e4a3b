package com.valdelix.baselibrary.model;

/**
 * App-wide settings for the camera modules.
 */
public class ConfigureInfo {

    // MJ module recordings are made at 1280x720 instead of the stream size.
    public static boolean mj720p = false;
}

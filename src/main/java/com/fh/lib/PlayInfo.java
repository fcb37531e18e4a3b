package com.fh.lib;

/**
 * What the device and the video SDK report. The device link (BaseApplication) fills the identity
 * from the device's info reply; the SDK gets an instance through FHSDK.setPlayInfo.
 */
public class PlayInfo {
    public static int udpDevType;
    public static int transMode;
    public static int streamMode;
    public static int decodeType;
    // Strings start empty: callers compare them without a null check.
    public static String deviceId = "";
    public static String firmwareVer = "";
    public static String RTSPUrl = "";
    // Folder where the SDK saves photos, set by BaseApplication.initMainSaveFilePath().
    public static String photoDir = "";
    public static boolean mirror;
    public static DeviceType deviceType;

    public enum DeviceType {
        UDP_4K, RTSP_1080, HZ_5G_1080_2, I_1080, UDP_2K_30, UDP_1080, HZ_5G_1080_1
    }

    public static boolean is5G() {
        return deviceType == DeviceType.HZ_5G_1080_1 || deviceType == DeviceType.HZ_5G_1080_2;
    }
}

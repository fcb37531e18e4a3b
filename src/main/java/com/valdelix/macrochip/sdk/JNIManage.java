package com.valdelix.macrochip.sdk;

/**
 * A Class For JNI
 */
public class JNIManage {

    /**
     * A native Method implemented by a native Library
     */
    public native static String stringFromJNI();

    /**
     * find the people in a given picture
     * @param facePic picture
     * @param width picture's width
     * @param height picture's height
     */
    public native static void checkPeople(byte[] facePic,int[] width,int[] height);

    /**
     * pass a yuv frame for following
     */
    public native static boolean setYUVData(byte[] go, int left, int write, int[] isFollow, boolean isFollow1,int[] type);

    /**
     * cancel tracking
     */
    public native static void cancelFollow();

    /***
     * init tracking file path;
     * @param handConfigXMLFilePath xml
     */
    public native static void initHandFilePath(String handConfigXMLFilePath);

    /**
     * hand check
     * @param objW w
     * @param objH h
     * @param obj yuv data
     * @return result
     */
    public native static int detectorHand(final int objW, final int objH, final byte[] obj);

    /**
     * Maps a gesture code to a Chinese label: 0 to 5 give a fixed word each, and any other value,
     * negative included, falls through to the "unknown" string set first.
     */
    public static String handConvert(int num){
        String result = "-未知-";
        switch (num){
            case 0:
                result = "录像";
                break;
            case 1:
                result = "拍照";
                break;
            case 2:
                result = "向上";
                break;
            case 3:
                result = "向下";
                break;
            case 4:
                result = "向左";
                break;
            case 5:
                result = "向右";
                break;
        }
        return result;
    }


    static {
        // The libraries load in this order so that openblas and opencv_java3 are already in the
        // process when native-lib loads; an UnsatisfiedLinkError here makes every native method of
        // this class unusable.
        System.loadLibrary("openblas");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("native-lib");
    }
}

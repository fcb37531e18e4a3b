// Stand-in for JNIManage's native libraries (openblas, opencv_java3, native-lib): the maker's
// person follower and hand gesture detector. A Robolectric shadow, registered in
// robolectric.properties; the camera "shows" the gesture a run or test sets with showGesture.
package com.valdelix.macrochip.shadows;

import com.valdelix.macrochip.sdk.JNIManage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(JNIManage.class)
public class ShadowJNIManage {
    private static volatile int gesture = -1;
    // The config the detector loaded; null until initHandFilePath finds the file.
    private static volatile String handFilePath;

    /**
     * The gesture the camera shows from now on (0 record, 1 photo, 2..5 directions), -1 none.
     */
    public static void showGesture(int gesture) {
        ShadowJNIManage.gesture = gesture;
    }

    @Implementation
    protected static String stringFromJNI() {
        return "JNIManage stand-in";
    }

    // No person is ever found: the sizes stay 0.
    @Implementation
    protected static void checkPeople(byte[] facePic, int[] width, int[] height) {
        if (width != null && width.length > 0) width[0] = 0;
        if (height != null && height.length > 0) height[0] = 0;
    }

    // Nothing is followed: isFollow[0] stays 0 and the call reports no target.
    @Implementation
    protected static boolean setYUVData(byte[] go, int left, int write, int[] isFollow,
                                        boolean isFollow1, int[] type) {
        if (isFollow != null && isFollow.length > 0) isFollow[0] = 0;
        return false;
    }

    @Implementation
    protected static void cancelFollow() {
    }

    // The detector works only once its config file has been found.
    @Implementation
    protected static void initHandFilePath(String path) {
        handFilePath = path != null && new File(path).isFile() ? path : null;
    }

    // The shown gesture for a whole I420/NV21 frame of objW x objH, -1 otherwise.
    @Implementation
    protected static int detectorHand(int objW, int objH, byte[] obj) {
        if (handFilePath == null || obj == null || objW <= 0 || objH <= 0
                || obj.length < objW * objH * 3 / 2) {
            return -1;
        }
        return gesture;
    }
}

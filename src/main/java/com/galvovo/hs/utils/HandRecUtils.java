package com.galvovo.hs.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.macrochip.sdk.JNIManage;

import java.io.File;

/**
 * Puts the hand detector's config (an asset) in the files folder and tells the detector its path.
 */
public class HandRecUtils {
    private static final String HAND_CONFIG = "hand_config.xml";

    public static void initHandFile(Context context) {
        File file = new File(context.getFilesDir(), HAND_CONFIG);
        if (FileUtils.copyAsset(context, HAND_CONFIG, file)) {
            JNIManage.initHandFilePath(file.getAbsolutePath());
        }
    }
}

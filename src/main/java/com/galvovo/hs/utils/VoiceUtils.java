package com.galvovo.hs.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.FileUtils;

import java.io.File;

/**
 * 语音指令词文件
 */
public class VoiceUtils {

    private static final String VOICE_FILE = "voice_commands.txt";

    /**
     * The words file SpeechRecognizerUtils reads, in the app's files dir.
     */
    static File getVoiceFile(Context context) {
        return new File(context.getFilesDir(), VOICE_FILE);
    }

    /**
     * Copies the words file from the assets into the files dir, unless it is there already.
     */
    public static void initVoiceFile(Context context) {
        FileUtils.copyAsset(context, VOICE_FILE, getVoiceFile(context));
    }
}

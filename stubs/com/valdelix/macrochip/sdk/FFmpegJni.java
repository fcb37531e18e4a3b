// Stand-in for the maker's FFmpeg binding (not served). It mixes nothing and
// answers non-zero, the result of a failed mix, so callers keep the raw recording.
package com.valdelix.macrochip.sdk;

import android.util.Log;

public class FFmpegJni {

    private static final String TAG = "FFmpegJni";

    // 0 = the video with the audio as its sound track was written to out.
    public static int addBgMusic(String video, String audio, String out) {
        Log.i(TAG, "addBgMusic not available, keeping " + video);
        return -1;
    }
}

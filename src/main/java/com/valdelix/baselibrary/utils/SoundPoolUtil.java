/*
 * Holds one SoundPool for all callers, created on the first play with at most 4 streams at once.
 * Two maps track each raw resource's sound id and whether it has finished loading.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/**
 * Plays the short raw sounds. Each sound is loaded on its first play and played once loaded;
 * later plays start at once.
 */
public class SoundPoolUtil {
    private static SoundPool soundPool;
    // raw resource id -> sound id
    private static final SparseIntArray soundIds = new SparseIntArray();
    /**
     * Keyed by sound id; set only after a load succeeds.
     */
    private static final SparseBooleanArray loaded = new SparseBooleanArray();

    public static void play(Context context, int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // 0 means the load succeeded. A failed sound is never marked loaded, so later
                    // plays of it do nothing.
                    if (status == 0) {
                        loaded.put(sampleId, true);
                        pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            });
        }
        int soundId = soundIds.get(rawId);
        // 0 is SparseIntArray's default for a missing key, so a resource's first play starts
        // loading it and the listener plays it when loading ends.
        if (soundId == 0) {
            soundIds.put(rawId, soundPool.load(context.getApplicationContext(), rawId, 1));
        } else if (loaded.get(soundId)) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}

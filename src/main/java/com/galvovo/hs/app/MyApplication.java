/*
 * Application subclass that, after the base class's startup, prepares the hand-recognition and
 * voice files.
 */
package com.galvovo.hs.app;

import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.base.BaseApplication;
import com.galvovo.hs.utils.HandRecUtils;
import com.galvovo.hs.utils.VoiceUtils;

import java.util.Locale;

public class MyApplication extends BaseApplication {


    @Override
    public void onCreate() {
        super.onCreate();

        // Runs once per process on the main thread, before any activity is created.
        HandRecUtils.initHandFile(this);
        VoiceUtils.initVoiceFile(this);
    }

    private void initAlbum() {
        Setting.init(Locale.getDefault(), null, null, false, true);
    }

}

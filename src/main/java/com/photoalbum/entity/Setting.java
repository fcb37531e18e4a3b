package com.photoalbum.entity;

import java.util.Locale;

/**
 * Album settings, read by MediaActivity. Each one has a default, so the album works without init().
 */
public class Setting {

    /** Language of the dates under the items. */
    public static Locale locale = Locale.getDefault();
    /** Screen title; null shows the folder's name. */
    public static String title;
    /** Grid columns; null takes the default of 3. */
    public static Integer columns;
    /** Whether files and folders starting with "." are listed. */
    public static boolean showHidden = false;
    /** Whether videos are listed beside the photos. */
    public static boolean showVideo = true;

    public static void init(Locale locale, String title, Integer columns, boolean showHidden, boolean showVideo) {
        Setting.locale = locale;
        Setting.title = title;
        Setting.columns = columns;
        Setting.showHidden = showHidden;
        Setting.showVideo = showVideo;
    }
}

/*
 * True when the default locale's language code is Chinese ("zh").
 */
package com.valdelix.baselibrary.utils;

import java.util.Locale;

public class AppUtils {

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}

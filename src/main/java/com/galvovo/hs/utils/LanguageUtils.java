/*
 * Reports whether the default locale's language code contains zh or en.
 */
package com.galvovo.hs.utils;

import java.util.Locale;

/**
 * @描述 返回值表示表示当前的语言(App)是否可用
 */
public class LanguageUtils {

    public static boolean isUsable(){
        String language = getSystemLanguage();
        // contains rather than equals, so any code holding those letters passes.
        if (language.contains("zh")
                ||language.contains("en")){
            return true;
        }else{
            return false;
        }

    }

    private static String getSystemLanguage(){
        return Locale.getDefault().getLanguage();
    }
}

/*
 * Appends entries to a text file in the app's private files folder, each prefixed with local time
 * to the second.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A log kept on the phone (files/log_record.txt), one timestamped line per entry.
 */
public class LogRecordUtils {

    private static final String FILE_NAME = "log_record.txt";

    /**
     * Synchronized on the class so lines from concurrent callers do not interleave. The file is
     * opened in append mode for each entry, and write failures are logged, not thrown.
     */
    public static synchronized void addLog(String msg) {
        File file = new File(BaseApplication.getInstance().getFilesDir(), FILE_NAME);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(time + " " + msg + "\n");
        } catch (IOException e) {
            LogUtils.e("addLog", e);
        }
    }
}

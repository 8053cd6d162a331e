/*
 * Mirrors each info line to the Android log and, once setLogDirPath names a folder, appends it
 * with a millisecond timestamp to location.log there. Both methods lock the class, so lines from
 * several threads are written whole and a folder change applies from the next line.
 */
package com.pelrevex.plugin.obtain_location;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes the plug-in's log lines to the Android log and, once a folder is set, to a file in it. */
public class LogTool {

    private static final String TAG = "LogTool";
    private static final String LOG_FILE_NAME = "location.log";

    private static String logDirPath;

    public static synchronized void setLogDirPath(String path) {
        logDirPath = path;
    }

    public static synchronized void info(String msg) {
        Log.i(TAG, msg);
        // Null, the start state, means the Android log only.
        if (logDirPath == null) {
            return;
        }
        File dir = new File(logDirPath);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        // A failed write is only logged, so that the location flow that called goes on.
        try {
            // The result of mkdirs is ignored: if the folder can't be made, opening the file
            // throws FileNotFoundException, an IOException handled below.
            dir.mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE_NAME), true), StandardCharsets.UTF_8)) {
                writer.write(time + " " + msg + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "写入日志失败: " + dir, e);
        }
    }
}

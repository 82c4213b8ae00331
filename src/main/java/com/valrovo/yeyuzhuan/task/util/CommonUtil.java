package com.valrovo.yeyuzhuan.task.util;

import android.os.Environment;

public class CommonUtil {
    /**
     * Whether external storage (the SD card) is mounted.
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The root folder for the app's files, with a trailing slash: the SD card when it is mounted,
     * else the data folder.
     */
    public static String getRootFilePath() {
        if (hasSDCard()) {
            // The trailing slash lets callers append a file name directly.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        } else {
            // This is "/data" + "/data/", giving "/data/data/".
            return Environment.getDataDirectory().getAbsolutePath() + "/data/";
        }
    }
}

/*
 * Returns the "joke/files" folder path under the root from CommonUtil.getRootFilePath().
 */
package com.valrovo.yeyuzhuan.task.util;

public class FileManager {
    public static String getSaveFilePath() {
        if (CommonUtil.hasSDCard()) {
            return CommonUtil.getRootFilePath() + "joke/files/";
        } else {
            // Without an SD card the returned path has no trailing slash.
            return CommonUtil.getRootFilePath() + "joke/files";
        }
    }
}

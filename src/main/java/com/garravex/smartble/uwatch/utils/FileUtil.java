package com.garravex.smartble.uwatch.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Files the app writes under its own external files storage.
 */
public class FileUtil {

    /**
     * The one picture file that camera shots and shared screenshots are written to.
     */
    public static String getCameraImgPath(Context context) {
        // getExternalFilesDir creates the Pictures directory if needed, and every call returns
        // this same file.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "uwatch.jpg").getPath();
    }
}

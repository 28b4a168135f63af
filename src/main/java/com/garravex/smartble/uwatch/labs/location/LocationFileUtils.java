/*
 * Appends text records, one per line, to named files in a hidden gps folder on external storage,
 * creating the folder and the file on first use. Errors are printed and then swallowed, so callers
 * get no sign that a record was lost.
 */
package com.garravex.smartble.uwatch.labs.location;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LocationFileUtils {
    /**
     * The path ends with a slash so that a bare file name can be joined to it directly.
     */
    public static String strDir = Environment.getExternalStorageDirectory().getPath() + "/.uwatch/gps/";

    private static File createFile(String fileName) throws IOException {
        File destDir = new File(strDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        String path = strDir + fileName;
        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * The file is opened and closed on every call, so each record is written out before the method
     * returns.
     */
    public static void write(String fileName, String content) {
        BufferedWriter bw = null;
        try {
            File file = createFile(fileName);
            // Append mode: each write adds to the end, so repeated calls accumulate records,
            // one a line.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            bw.write(content);
            bw.newLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

// Stand-in for Dialog's SUOTA library: a firmware image read from a file, with its CRC byte (the XOR
// of all image bytes) appended, cut into blocks for the transfer.
package com.dialog.suota.data;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class SuotaFile {
    private final byte[] bytes;
    private int fileBlockSize;

    private SuotaFile(byte[] image) {
        bytes = Arrays.copyOf(image, image.length + 1);
        for (byte b : image) {
            bytes[image.length] ^= b;
        }
    }

    /** The folder that holds the downloaded images. */
    public static File createFileDirectories(Context context) {
        File dir = new File(context.getFilesDir(), "Suota");
        dir.mkdirs();
        return dir;
    }

    public static SuotaFile getByFileName(String fileName) throws IOException {
        return new SuotaFile(Files.readAllBytes(new File(fileName).toPath()));
    }

    public void setFileBlockSize(int fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
    }

    public int getNumberOfBlocks() {
        return (bytes.length + fileBlockSize - 1) / fileBlockSize;
    }

    /** Block index of the image plus CRC; the last one may be shorter. */
    public byte[] getBlock(int index) {
        return Arrays.copyOfRange(bytes, index * fileBlockSize, Math.min(bytes.length, (index + 1) * fileBlockSize));
    }
}

/*
 * File helpers over path strings; getFileSize, exists and deleteFile treat a null path as no file
 * rather than as an error.
 */
package com.welvavan.framework.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File checks and copies. */
public class FileUtils {
    private FileUtils() {
    }

    /** The file's length in bytes, 0 when there is none. */
    public static long getFileSize(String path) {
        // File.length already gives 0 for a missing file.
        return path == null ? 0 : new File(path).length();
    }

    public static boolean exists(String path) {
        // isFile makes a directory at that path count as absent.
        return path != null && new File(path).isFile();
    }

    /** Deletes the file, when there is one. */
    public static void deleteFile(String path) {
        if (path != null) {
            // The delete result is ignored, so a missing file is no error.
            new File(path).delete();
        }
    }

    /** Copies src to dst, making dst's folder when it is missing. */
    public static void copyFile(String src, String dst) throws IOException {
        File target = new File(dst);
        target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            // FileOutputStream truncates an existing dst, so that file is overwritten.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close out before in, and they still close in when
                // opening out fails; read and write errors propagate as IOException.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

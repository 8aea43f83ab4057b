/*
 * Stores each cache entry as one file in a single folder, named from the SHA-1 of the key text, so
 * a lookup is a check that the file exists. Inserting writes through a temporary file in the same
 * folder and then renames it onto the entry's name.
 */
package com.welvavan.image.base.cache.disk;

import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.cache.common.WriterCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The disk cache: one file per key in a folder, named by the SHA-1 of the key. */
public class FileCache {
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
        // Makes the folder at construction, so insert can create its temporary files in it.
        dir.mkdirs();
    }

    /** The entry for the key, or null when there is none. */
    public BinaryResource getResource(CacheKey key) {
        File file = fileFor(key);
        return file.isFile() ? new FileBinaryResource(file) : null;
    }

    /**
     * Writes a new entry through the callback. The bytes go to a temporary file that replaces the
     * entry only when the callback finished, so a failed write leaves no partial entry.
     */
    public BinaryResource insert(CacheKey key, WriterCallback callback) throws IOException {
        File file = fileFor(key);
        // The temporary file sits in the same folder, so the rename below stays on one file
        // system; its name starts with the entry's name, long enough for createTempFile's
        // three-character prefix rule.
        File tmp = File.createTempFile(file.getName(), ".tmp", dir);
        boolean done = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp));
            try {
                callback.write(os);
            } finally {
                os.close();
            }
            // A failed rename counts as a failed write: the exception leaves done false, so the
            // finally block below removes the temporary file.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot move " + tmp + " to " + file);
            }
            done = true;
        } finally {
            if (!done) {
                tmp.delete();
            }
        }
        return new FileBinaryResource(file);
    }

    private File fileFor(CacheKey key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.toString().getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes negative bytes positive, so byte -1 prints as ff and
                // each byte gives exactly two digits; the 20 SHA-1 bytes make a 40-character name.
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, sb.append(".cnt").toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            // SHA-1 and UTF-8 are required on every Java platform, so these checked exceptions are
            // turned into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android): keeps each upload's progress in a file of a
 * folder, so that an interrupted upload goes on from where it stopped.
 */
package com.qiniu.android.storage.persistent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileRecorder {
    private final File dir;

    public FileRecorder(String dir) throws IOException {
        this.dir = new File(dir);
        if (!this.dir.isDirectory() && !this.dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
    }

    /** The record, null when there is none. */
    public String get(String name) {
        File file = new File(dir, name);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void set(String name, String record) throws IOException {
        Files.write(new File(dir, name).toPath(), record.getBytes(StandardCharsets.UTF_8));
    }

    public void del(String name) {
        new File(dir, name).delete();
    }
}

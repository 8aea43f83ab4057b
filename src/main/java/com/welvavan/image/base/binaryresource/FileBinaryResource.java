/*
 * Wraps the file that FileCache hands back for an entry; the file alone is the entry's content.
 */
package com.welvavan.image.base.binaryresource;

import java.io.File;

/** A disk-cache entry held in a file of its own. */
public class FileBinaryResource implements BinaryResource {
    private final File file;

    public FileBinaryResource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}

/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android): names the record of a file's upload progress.
 */
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);
}

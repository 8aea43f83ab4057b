/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android): how uploads are sent.
 */
package com.qiniu.android.storage;

import com.qiniu.android.common.e;
import com.qiniu.android.storage.persistent.FileRecorder;

public class Configuration {
    final e zone;
    final int chunkSize;
    final FileRecorder recorder;
    final KeyGenerator keyGenerator;

    private Configuration(Builder builder) {
        zone = builder.zone;
        chunkSize = builder.chunkSize > 0 ? builder.chunkSize : 256 * 1024;
        recorder = builder.recorder;
        keyGenerator = builder.keyGenerator;
    }

    public static class Builder {
        private e zone = e.exb;
        private int chunkSize;
        private FileRecorder recorder;
        private KeyGenerator keyGenerator;

        /** The size of the pieces a file is sent in; 0 for the default (256 KB). */
        public Builder wL(int chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        /** The zone whose host takes the uploads. */
        public Builder a(e zone) {
            this.zone = zone;
            return this;
        }

        /** Keeps each upload's progress under the name the generator gives its file. */
        public Builder recorder(FileRecorder recorder, KeyGenerator keyGenerator) {
            this.recorder = recorder;
            this.keyGenerator = keyGenerator;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}

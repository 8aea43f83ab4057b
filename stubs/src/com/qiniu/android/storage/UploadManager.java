/*
 * Stand-in for the Qiniu cloud storage SDK (com.qiniu.android): sends a file to the zone's host in pieces.
 * Each piece goes as POST {host}/qiniu/upload?token&name&offset&size (name: the file's record name) and is
 * answered with the bytes taken so far; the last one also carries key and is answered with {"key":..}. With a
 * recorder, the offset taken is kept after each piece, and a new upload of the same file starts from it.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadManager {
    private final Configuration configuration;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Every file is sent in pieces here, however small, whereas the Qiniu SDK sends a file no
     * larger than its put threshold in one form upload.
     */
    public void put(final File file, final String key, final String token, final UpCompletionHandler completion,
            final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(file, key, token, completion, options);
            }
        }, "qiniu-upload").start();
    }

    private void upload(File file, final String key, String token, final UpCompletionHandler completion,
            final UploadOptions options) {
        String name = configuration.keyGenerator != null ? configuration.keyGenerator.gen(key, file) : key;
        long size = file.length();
        long offset = readOffset(name);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            while (true) {
                int length = (int) Math.min(configuration.chunkSize, size - offset);
                byte[] piece = new byte[length];
                in.seek(offset);
                in.readFully(piece);
                boolean last = offset + length >= size;
                final JSONObject answer = send(token, name, offset, size, last ? key : null, piece);
                offset = answer.getLong("offset");
                if (configuration.recorder != null) {
                    if (last) {
                        configuration.recorder.del(name);
                    } else {
                        configuration.recorder.set(name, String.valueOf(offset));
                    }
                }
                final double percent = size == 0 ? 1 : (double) offset / size;
                if (options != null && options.progressHandler != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            options.progressHandler.progress(key, percent);
                        }
                    });
                }
                if (last) {
                    finish(completion, key, new ResponseInfo(200, null), answer);
                    return;
                }
            }
        } catch (IOException | JSONException e) {
            // Any failure, including a non-200 answer, reaches the handler as status -1 with the
            // exception text, whereas the Qiniu SDK's ResponseInfo carries the server's HTTP
            // status.
            finish(completion, key, new ResponseInfo(-1, String.valueOf(e)), null);
        }
    }

    private long readOffset(String name) {
        String record = configuration.recorder != null ? configuration.recorder.get(name) : null;
        try {
            return record == null ? 0 : Long.parseLong(record.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject send(String token, String name, long offset, long size, String key, byte[] piece)
            throws IOException, JSONException {
        String address = configuration.zone.upHost() + "/qiniu/upload?token=" + URLEncoder.encode(token, "UTF-8")
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&offset=" + offset + "&size=" + size
                + (key != null ? "&key=" + URLEncoder.encode(key, "UTF-8") : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(piece.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(piece);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }

    private void finish(final UpCompletionHandler completion, final String key, final ResponseInfo info,
            final JSONObject answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                completion.complete(key, info, answer);
            }
        });
    }
}

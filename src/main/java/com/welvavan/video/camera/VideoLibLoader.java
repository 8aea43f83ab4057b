/*
 * Fetches, verifies and unpacks a zip of native libraries into the app's files directory, and
 * records the URL the unpacked copy came from in a .source marker inside the library folder.
 * load() runs on the shared AsyncExecutor. There, checkLibFile() uses the marker and the folder
 * contents to decide whether any work is needed. install() then downloads, compares the MD5,
 * unzips and writes the marker, and the result is posted back through a main-looper Handler. The
 * marker is written last, so a failure part-way through unpacking leaves no matching marker and
 * the next load installs again.
 */
package com.welvavan.video.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The video recorder's plugin: a zip of native libraries, downloaded once, checked against its MD5 and
 * unpacked into the app's "video-lib" folder. The plugin's host (cdn.example in the server's addresses) is
 * the setting bbs.cdn, which defaults to the server (bbs.server).
 */
public class VideoLibLoader {
    public interface LoadCallback {
        /** On the main thread. */
        void onLoadFinished(boolean succ);
    }

    public static final String CDN_PROPERTY = "bbs.cdn";
    private static final String CDN_HOST = "https://cdn.example";
    private static final String TAG = "VideoLibLoader";
    private static final VideoLibLoader instance = new VideoLibLoader();

    public static VideoLibLoader getInstance() {
        return instance;
    }

    /** 0: not downloaded; 1: downloaded, not unpacked; 2: ready. */
    public int checkLibFile(String url) {
        // A marker that is missing, unreadable or names another URL means the folder doesn't hold
        // this plugin; then only the zip's presence separates 1 from 0.
        if (!url.equals(readMarker())) {
            return zipFile().exists() ? 1 : 0;
        }
        String[] libs = libDir().list();
        // The marker file is itself one of the listed entries, so once it matches, this returns 2
        // unless the listing fails and gives null.
        return libs != null && libs.length > 0 ? 2 : 1;
    }

    /** Downloads (unless already there), checks and unpacks the plugin; the callback hears whether it is ready. */
    public void load(final String url, final String md5, final LoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // State 2 skips install entirely; states 0 and 1 both go through install, which
                // always downloads the zip again.
                final boolean succ = checkLibFile(url) == 2 || install(url, md5);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFinished(succ);
                    }
                });
            }
        });
    }

    /**
     * Synchronized so two loads running on the executor at once don't write the same zip and
     * folder together; the second one still downloads again after the first finishes.
     */
    private synchronized boolean install(String url, String md5) {
        File zip = zipFile();
        try {
            download(address(url), zip);
            // A null or empty md5 skips the check; the comparison ignores case because md5Of
            // always yields lowercase hex.
            if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5Of(zip))) {
                Logger.w(TAG, "plugin %s does not match its md5", url);
                // The mismatching zip is removed, so checkLibFile falls back to 0 rather than 1.
                zip.delete();
                return false;
            }
            unzip(zip, libDir());
            // Written only after every entry is unpacked; this URL in the marker is what makes
            // checkLibFile answer 2.
            writeMarker(url);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "plugin %s failed", url, e);
            return false;
        }
    }

    /** The address with the CDN's host replaced by the setting. */
    static String address(String url) {
        // Only addresses beginning with the fixed host are rewritten, and the path after the host
        // is kept. The new host is the CDN property if set, otherwise the server property,
        // otherwise HttpRequest's default server.
        if (!url.startsWith(CDN_HOST)) {
            return url;
        }
        String server = System.getProperty(HttpRequest.SERVER_PROPERTY, HttpRequest.DEFAULT_SERVER);
        return System.getProperty(CDN_PROPERTY, server) + url.substring(CDN_HOST.length());
    }

    private static void download(String address, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Any status other than 200, redirects included, becomes an IOException, so install
            // logs it and returns false.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry paths are cut to their last name, so the folder stays flat and two entries
                // with the same name in different directories overwrite each other; directory
                // entries are skipped.
                File out = new File(dir, new File(entry.getName()).getName());
                if (!entry.isDirectory()) {
                    try (OutputStream stream = new FileOutputStream(out)) {
                        // copy stops at the end of the current entry, because the ZipInputStream
                        // reports -1 there, and the loop then moves on to the next entry.
                        copy(in, stream);
                    }
                }
            }
        }
    }

    private static String md5Of(File file) throws IOException {
        try (InputStream in = new java.io.FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0-255, so -1 prints as ff; %02x pads each
                // byte to two digits, giving 32 hex digits for the 16-byte MD5.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static File baseDir() {
        // AppFramework must already hold the app context before any loader method touches a file.
        Context context = AppFramework.getInstance().getAppContext();
        return context.getFilesDir();
    }

    private static File libDir() {
        return new File(baseDir(), "video-lib");
    }

    private static File zipFile() {
        return new File(baseDir(), "video-lib.zip");
    }

    private static String readMarker() {
        File marker = new File(libDir(), ".source");
        try {
            // Reads the whole marker as UTF-8; a missing or unreadable file gives null, which
            // never equals a URL.
            return marker.exists() ? new String(java.nio.file.Files.readAllBytes(marker.toPath()), "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeMarker(String url) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(libDir(), ".source"))) {
            out.write(url.getBytes("UTF-8"));
        }
    }
}

/*
 * Turns a URI and a target size into a Bitmap in three stages. First it looks in the memory cache,
 * keyed by URI and size. Then it decodes on the shared AsyncExecutor pool, and finally it posts
 * the outcome to the main Handler. Remote files are kept in the pipeline's main file cache under
 * the URI alone, so one download serves every size, while the decoded bitmaps are cached once per
 * size. Download progress and the final outcome go through the same main Handler, so progress
 * always arrives before onSuccess or onFailure.
 */
package com.welvavan.framework.base.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.cache.common.WriterCallback;
import com.welvavan.image.base.cache.disk.FileCache;
import com.welvavan.image.base.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.welvavan.image.base.imagepipeline.image.CloseableBitmap;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.base.imagepipeline.image.ImmutableQualityInfo;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.logger.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Loads the bitmaps of {@link PipelineView} and {@link PaintView}. http(s) images are downloaded once into
 * the pipeline's disk cache and decoded from there; file, content and android.resource URIs are read in
 * place (a video gives its first frame). Decoding runs on {@link AsyncExecutor}, and the results are kept
 * in the pipeline's memory cache and handed back on the main thread.
 */
public final class ImageLoader {
    private static final String TAG = "ImageLoader";

    /** Called on the main thread. */
    public interface Callback {
        void onProgress(float progress);

        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    private ImageLoader() {
    }

    /** The memory-cached bitmap of the URI decoded for the given size (0 = full size), or null. */
    public static Bitmap getCached(Uri uri, int width, int height) {
        // The key includes the size, so a bitmap decoded at 160 x 160 is not found when asking for
        // 0 x 0, which means full size.
        CloseableReference<CloseableImage> ref =
                ImagePipelineFactory.getInstance().getBitmapMemoryCache().get(memoryKey(uri, width, height));
        // The entry is cast to CloseableBitmap, which holds for the CloseableStaticBitmap entries
        // that load stores.
        return ref != null ? ((CloseableBitmap) ref.get()).getUnderlyingBitmap() : null;
    }

    /**
     * Decodes the URI off the main thread, sampled down by powers of two while it stays at least
     * width x height (0 = full size).
     */
    public static void load(final Uri uri, final int width, final int height, final Callback callback) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any exception, such as a failed download or an unreadable file, is logged
                    // and ends as onFailure. A null from BitmapFactory for data it cannot decode
                    // ends the same way.
                    bitmap = decode(uri, width, height, callback);
                } catch (Exception e) {
                    Logger.w(TAG, "load %s failed", uri, e);
                }
                if (bitmap != null) {
                    // Cached before the outcome is posted, so a view that loads the same URI and
                    // size after onSuccess arrives finds it in memory.
                    ImagePipelineFactory.getInstance().getBitmapMemoryCache().cache(memoryKey(uri, width, height),
                            CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(bitmap,
                                    SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0)));
                }
                final Bitmap result = bitmap;
                // Hopping to the main thread lets the callback touch views directly.
                AppFramework.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    private static CacheKey memoryKey(Uri uri, int width, int height) {
        // For example, a URI with width 160 and height 160 gives the URI string followed by
        // "#160x160"; full size gives "#0x0".
        return new CacheKey(uri + "#" + width + "x" + height);
    }

    private static Bitmap decode(Uri uri, int width, int height, Callback callback) throws IOException {
        Context context = AppFramework.getInstance().getAppContext();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            FileCache fileCache = ImagePipelineFactory.getInstance().getMainFileCache();
            CacheKey key = new CacheKey(uri.toString());
            // A hit skips the network entirely, so onProgress is only called while a URI is still
            // being downloaded.
            BinaryResource resource = fileCache.getResource(key);
            if (resource == null) {
                // insert runs the WriterCallback to write the body. An IOException from it, such
                // as a non-200 answer, propagates out of decode.
                resource = fileCache.insert(key, download(uri, callback));
            }
            // The cached resource is read back as a file path, because decodeFile works on paths.
            return decodeFile(((FileBinaryResource) resource).getFile().getPath(), width, height);
        }
        // A URI with no scheme is treated as a plain file path.
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            // The type comes from the extension alone: "/x/clip.MP4" gives "mp4", whose video type
            // leads to videoFrame. A path with no dot passes the whole lowercased path to the
            // lookup.
            String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null && type.startsWith("video/")) {
                return videoFrame(context, uri);
            }
            return decodeFile(path, width, height);
        }
        // Any other scheme, such as content or android.resource, goes through the ContentResolver,
        // whose reported type decides between video and image.
        ContentResolver resolver = context.getContentResolver();
        String type = resolver.getType(uri);
        if (type != null && type.startsWith("video/")) {
            return videoFrame(context, uri);
        }
        // The whole stream is read into memory, so the bounds pass and the real decode read the
        // same bytes without opening the URI twice. The -1 length and null callback turn progress
        // off.
        InputStream in = resolver.openInputStream(uri);
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, -1, null);
            data = out.toByteArray();
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling needs both sizes to be positive; otherwise the options stay at their defaults
        // and the image is decoded at full size.
        if (width > 0 && height > 0) {
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Reads the file as a stream, so a missing file fails with an exception. */
    private static Bitmap decodeFile(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The same two passes as the content branch, but each pass opens the file again.
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            decodeStream(path, options);
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
        }
        return decodeStream(path, options);
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sample = 1;
        // Doubles while one more halving still keeps both sides at or above the target. For 1000 x
        // 800 and a target of 160 x 160: 2 gives 500 x 400 and 4 gives 250 x 200; at 8 the width
        // would be 125, below 160, so it stops and returns 4. A target larger than the image gives
        // 1.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * width and height are not applied here; the frame comes at the retriever's own size.
     */
    private static Bitmap videoFrame(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.getFrameAtTime();
        } finally {
            try {
                // Released in finally, so the retriever is freed even when setDataSource or
                // getFrameAtTime throws.
                retriever.release();
            } catch (IOException ignored) {
                // nothing is left to free
            }
        }
    }

    /** Writes the body of a GET of the URI into the disk cache, reporting progress when the length is known. */
    private static WriterCallback download(final Uri uri, final Callback callback) {
        return new WriterCallback() {
            @Override
            public void write(OutputStream os) throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                // 15 seconds to connect and 30 seconds between reads. A timeout surfaces as an
                // IOException and so ends as onFailure.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                try {
                    int code = conn.getResponseCode();
                    // Any answer other than 200, including other 2xx codes, fails the download.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + uri);
                    }
                    InputStream in = conn.getInputStream();
                    try {
                        // getContentLength is -1 when the server sends no length, which turns
                        // progress off in copy.
                        copy(in, os, conn.getContentLength(), callback);
                    } finally {
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
        };
    }

    private static void copy(InputStream in, OutputStream out, final long length, final Callback callback)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            // Progress needs both a callback and a positive length, so the in-memory read of a
            // content URI reports nothing.
            if (callback != null && length > 0) {
                // done is a long, so multiplying by 100 does not overflow for large files before
                // the division.
                final int percent = (int) (done * 100 / length);
                // Posts only when the whole percentage changes, so at most 101 times. With a
                // length of 81920, an 8192-byte read brings done to 8192, which posts 10, that is
                // onProgress(0.1).
                if (percent != lastPercent) {
                    lastPercent = percent;
                    AppFramework.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(percent / 100f);
                        }
                    });
                }
            }
        }
    }
}

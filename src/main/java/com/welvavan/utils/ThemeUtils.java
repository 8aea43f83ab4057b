/*
 * Keeps the app's downloaded themes. unzipTheme unpacks a downloaded zip into a temporary folder,
 * reads its theme.json to learn the id, and moves the folder to one named by that id.
 * getLocalTheme, directly or through requestTheme, reads that folder back into an HlxTheme whose
 * image names become absolute paths. The theme in use is held in a static field and a cache by id,
 * both guarded by the class lock, while only its id is kept in preferences across runs. Background
 * results reach the UI as events rather than return values.
 */
package com.welvavan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.gson.JsonParseException;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.TabTheme;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.controller.OrderEvents;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.resource.ResourcePool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The dressed-up themes: each one is unzipped into its own folder under {@link StorageUtils#getThemeDir()},
 * described by its theme.json (image names relative to that folder). The theme in use is remembered by id.
 */
public class ThemeUtils {
    private static final String TAG = "ThemeUtils";
    /**
     * Preference key of the chosen theme's id. The default 0 means the app's own look.
     */
    private static final String KEY_DRESS_UP_ID = "theme_dress_up_id";
    private static final String DESCRIPTOR = "theme.json";

    /**
     * Themes set as current in this run, keyed by id. Only setCurrentTheme fills it and only
     * clearThemeCache empties it.
     */
    private static final Map<Integer, HlxTheme> loadedThemes = new HashMap<>();
    /**
     * Strong references to drawables shown from the theme, held until clearThemeCache.
     */
    private static final List<Drawable> themeImages = new ArrayList<>();
    /**
     * Null until setCurrentTheme is called and again after clearThemeCache, even while a theme id
     * is stored.
     */
    private static HlxTheme currentTheme;

    private ThemeUtils() {
    }

    public static boolean isThemeEnabled() {
        // Reads preferences only, so it is true for any stored id, whether or not that theme is
        // loaded or still on disk.
        return getThemeDressUpId() != 0;
    }

    public static int getThemeDressUpId() {
        return PreferenceHelper.getInstance().getInt(KEY_DRESS_UP_ID, 0);
    }

    /** A theme already loaded in this run, or null. */
    public static synchronized HlxTheme findThemeById(int id) {
        return loadedThemes.get(id);
    }

    public static synchronized void setCurrentTheme(HlxTheme theme) {
        currentTheme = theme;
        // The theme must not be null. Its id is also written to preferences so the choice lasts to
        // the next run.
        loadedThemes.put(theme.id, theme);
        PreferenceHelper.getInstance().putInt(KEY_DRESS_UP_ID, theme.id);
    }

    public static synchronized HlxTheme getCurrentTheme() {
        return currentTheme;
    }

    /** The app's own look: id 0, no images. */
    public static HlxTheme getDefaultTheme() {
        return new HlxTheme();
    }

    /** Forgets the loaded themes and the images shown from them. */
    public static synchronized void clearThemeCache() {
        loadedThemes.clear();
        themeImages.clear();
        // The stored theme id is left in place, so isThemeEnabled stays true after clearing.
        currentTheme = null;
    }

    /** Keeps an image shown from the current theme until the theme cache is cleared. */
    public static synchronized void saveThemeImage(Context context, Drawable drawable) {
        // contains uses equals, so adding the same drawable twice keeps a single entry.
        if (drawable != null && !themeImages.contains(drawable)) {
            themeImages.add(drawable);
        }
    }

    public static boolean isThemeDownloaded(int id) {
        // A theme counts as downloaded once its theme.json is a file in its id folder; the images
        // are not checked.
        return new File(getThemeFolder(id), DESCRIPTOR).isFile();
    }

    /** Loads a downloaded theme off the main thread: ModuleEvents 1280 (String tag, int id, HlxTheme theme or null). */
    public static void requestTheme(final String tag, final int id) {
        // Runs on the executor and posts the result to the UI thread. A caller matches the event
        // to its own request by the tag and id.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HlxTheme theme = getLocalTheme(id);
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1280, tag, id, theme);
            }
        });
    }

    /** The downloaded theme with its images as files, or null when it is not on the device. */
    public static HlxTheme getLocalTheme(int id) {
        File folder = getThemeFolder(id);
        try {
            // A missing file or unparsable JSON lands in the catch below and becomes null.
            HlxTheme theme = JsonHelper.fromJson(read(new File(folder, DESCRIPTOR)), HlxTheme.class);
            // The id comes from the folder name and overrides whatever theme.json says.
            theme.id = id;
            // Image names in theme.json are relative to the folder. For the folder .../theme/12
            // and the name "top.png" the result is .../theme/12/top.png; a missing name stays
            // null.
            theme.tabBackground = inFolder(folder, theme.tabBackground);
            theme.topImage = inFolder(folder, theme.topImage);
            theme.bottomImage = inFolder(folder, theme.bottomImage);
            theme.titleBackground = inFolder(folder, theme.titleBackground);
            for (TabTheme tab : theme.tabList) {
                tab.image_normal = inFolder(folder, tab.image_normal);
                tab.image_pressed = inFolder(folder, tab.image_pressed);
            }
            return theme;
        } catch (IOException | JsonParseException e) {
            Logger.w(TAG, "theme %d not readable: %s", id, e);
            return null;
        }
    }

    /**
     * Unzips a downloaded theme into the folder of the id its theme.json names, off the main thread:
     * OrderEvents 260 (url) when it starts, 262 (url) when it ends; getLocalTheme then tells whether it worked.
     */
    public static void unzipTheme(final String downloadUrl) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sent before any work starts, so the UI can show that the theme is being
                // unpacked.
                EventNotifyCenter.notifyEventUiThread(OrderEvents.class, 260, downloadUrl);
                File zip = ResourcePool.getInstance().getResourceStateByUrl(downloadUrl).getFile();
                // The zip is expanded into a temporary folder first, because the final folder
                // name, the theme id, is known only after the theme.json inside is read.
                File unzipped = new File(StorageUtils.getThemeDir(), "unzipping");
                try {
                    if (zip == null) {
                        throw new IOException("no downloaded file");
                    }
                    unzip(zip, unzipped);
                    HlxTheme theme = JsonHelper.fromJson(read(new File(unzipped, DESCRIPTOR)), HlxTheme.class);
                    File folder = getThemeFolder(theme.id);
                    // Any earlier copy with the same id is removed first, so the rename can take
                    // its place.
                    delete(folder);
                    if (!unzipped.renameTo(folder)) {
                        throw new IOException("cannot move the theme to " + folder);
                    }
                } catch (IOException | JsonParseException e) {
                    Logger.e(TAG, "unzip theme %s failed", downloadUrl, e);
                    // On any failure the partly written temporary folder is removed. If the rename
                    // was the step that failed, the old folder for that id is already gone.
                    delete(unzipped);
                }
                // Sent on failure as well as on success.
                EventNotifyCenter.notifyEventUiThread(OrderEvents.class, 262, downloadUrl);
            }
        });
    }

    /**
     * Clears the target folder first, then recreates each entry's path beneath it. Parent folders
     * are created for every file, because entries need not list their directories first.
     */
    private static void unzip(File zip, File folder) throws IOException {
        delete(folder);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // each file receives only its own bytes.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Depth-first: a folder's children are removed before the folder itself, since only an empty
     * folder can be deleted. Missing files and failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static String read(File file) throws IOException {
        // theme.json is decoded as UTF-8 whatever the device's default charset is.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        }
    }

    /** The bottom bar's background image. */
    public static String getThemeRootPath(HlxTheme theme) {
        // A plain field read. The value is an absolute path when the theme came from
        // getLocalTheme.
        return theme.tabBackground;
    }

    public static String getTopImagePath(HlxTheme theme) {
        return theme.topImage;
    }

    public static String getBottomImagePath(HlxTheme theme) {
        return theme.bottomImage;
    }

    /** The title bars' background image. */
    public static String getThemePath(HlxTheme theme) {
        return theme.titleBackground;
    }

    /** The icon drawn in the theme's title bar colour (white, over the theme's title image). */
    public static void applyIconTheme(Activity activity, ImageView view, int drawableRes) {
        // mutate gives this icon its own drawable state, so the colour filter does not tint other
        // users of the same resource.
        Drawable icon = activity.getDrawable(drawableRes).mutate();
        applyDrawableTheme(activity, icon);
        view.setImageDrawable(icon);
    }

    /** Draws the drawable in the theme's title bar colour. */
    public static void applyDrawableTheme(Activity activity, Drawable drawable) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's shape (its alpha) and fills it with white.
            drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    private static File getThemeFolder(int id) {
        // Each theme's folder is named by its id in decimal under the theme directory, for example
        // .../theme/12.
        return new File(StorageUtils.getThemeDir(), String.valueOf(id));
    }

    private static String inFolder(File folder, String name) {
        return name == null ? null : new File(folder, name).getAbsolutePath();
    }
}

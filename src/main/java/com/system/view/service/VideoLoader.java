/*
 * Scans the media store for videos and their thumbnail ids, groups the videos by parent folder,
 * and keeps the result in one singleton. The first getInstance call scans on the calling thread;
 * loadVideos rescans on the executor and posts fill to the main handler, so the shared lists
 * change only on the main thread. fill empties and refills the same list objects, so callers
 * holding them see each reload.
 */
package com.system.view.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.system.translate.TranslateEvent;
import com.system.view.dao.VideoMsg;
import com.welvavan.ActiveState;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.notification.EventNotifyCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's videos from the media store, newest first, grouped by folder. The lists it hands out stay
 * the same objects: a reload fills them again on the main thread and, while a chooser is on screen,
 * fires TranslateEvent 517.
 */
public class VideoLoader {
    /** A folder of videos: its name, and the name the media store shows for it. Equal when the names are. */
    public static class VideoTag {
        public final String topDir;
        /**
         * Taken from the first row read for the folder, which is its newest video; the aliases of
         * later, equal tags are dropped because the map keeps its first key.
         */
        public String alias;

        public VideoTag(String topDir) {
            this.topDir = topDir;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof VideoTag && topDir.equals(((VideoTag) o).topDir);
        }

        @Override
        public int hashCode() {
            return topDir.hashCode();
        }
    }

    private static VideoLoader instance;

    /**
     * Grouped folder by folder, not strictly by date: newest-first rows A in x, B in y, C in x
     * give x [A, C] and y [B], so this list becomes A, C, B.
     */
    private final List<VideoMsg> allVideos = new ArrayList<>();
    private final Set<VideoTag> videoTags = new LinkedHashSet<>();
    /**
     * Never cleared, so each folder keeps one list object, and the VideoTag it was first stored
     * under, across reloads.
     */
    private final Map<VideoTag, List<VideoMsg>> videosByTag = new HashMap<>();

    /**
     * Synchronized so two threads cannot each build a loader, and with it run a scan, on first
     * use.
     */
    public static synchronized VideoLoader getInstance() {
        if (instance == null) {
            instance = new VideoLoader();
        }
        return instance;
    }

    private VideoLoader() {
        // The media-store queries run on whichever thread first calls getInstance.
        fill(scan());
    }

    /** Reads the media store again off the main thread. */
    public void loadVideos() {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Map<VideoTag, List<VideoMsg>> scanned = scan();
                AppFramework.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fill(scanned);
                        // The event fires only while a chooser has set the flag; otherwise the
                        // lists are refilled silently.
                        if (ActiveState.getInstance().isActive()) {
                            EventNotifyCenter.notifyEvent(TranslateEvent.class, 517);
                        }
                    }
                });
            }
        });
    }

    public List<VideoMsg> getAllVideos() {
        return allVideos;
    }

    public Set<VideoTag> getVideoTags() {
        return videoTags;
    }

    public List<VideoMsg> getVideosByTag(VideoTag tag) {
        List<VideoMsg> videos = videosByTag.get(tag);
        // An unknown folder gets a new empty list that is not stored, so later reloads never fill
        // it.
        return videos != null ? videos : new ArrayList<VideoMsg>();
    }

    private void fill(Map<VideoTag, List<VideoMsg>> scanned) {
        allVideos.clear();
        videoTags.clear();
        for (Map.Entry<VideoTag, List<VideoMsg>> entry : scanned.entrySet()) {
            allVideos.addAll(entry.getValue());
            videoTags.add(entry.getKey());
            List<VideoMsg> videos = videosByTag.get(entry.getKey());
            if (videos == null) {
                videos = new ArrayList<>();
                videosByTag.put(entry.getKey(), videos);
            }
            // Clearing and refilling the stored list, rather than replacing it, keeps lists
            // already handed out current.
            videos.clear();
            videos.addAll(entry.getValue());
        }
    }

    private static Map<VideoTag, List<VideoMsg>> scan() {
        ContentResolver resolver = AppFramework.getInstance().getAppContext().getContentResolver();
        // Maps video id to thumbnail id; a video with several thumbnail rows keeps the last one
        // read.
        Map<Long, Long> thumbnails = new HashMap<>();
        Cursor cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails._ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                thumbnails.put(cursor.getLong(0), cursor.getLong(1));
            }
            cursor.close();
        }
        Map<VideoTag, List<VideoMsg>> byTag = new LinkedHashMap<>();
        // DATE_ADDED descending puts each folder's newest video first and, since the linked map
        // keeps first-insertion order, orders the folders by their newest video.
        cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String path = cursor.getString(1);
                Long thumbnail = thumbnails.get(id);
                VideoTag tag = new VideoTag(new File(path).getParentFile().getName());
                tag.alias = cursor.getString(2);
                if (!byTag.containsKey(tag)) {
                    byTag.put(tag, new ArrayList<VideoMsg>());
                }
                // A video with no thumbnail row is stored with thumbnail id 0.
                byTag.get(tag).add(new VideoMsg(id, path, thumbnail != null ? thumbnail : 0));
            }
            cursor.close();
        }
        return byTag;
    }
}

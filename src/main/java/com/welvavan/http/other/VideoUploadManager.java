/*
 * Same upload as UploadManager, index and parsing included, sent to the video path instead.
 */
package com.welvavan.http.other;

/** Uploads one video file; the answer's data is its HTUploadInfo. */
public class VideoUploadManager extends UploadManager {
    @Override
    protected String getUploadPath() {
        return "/upload/video";
    }
}

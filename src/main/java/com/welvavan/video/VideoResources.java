/*
 * Maps the video screens' drawable and styleable ids onto the app's generated R class, so the
 * video code reads all of its resources through one nested-class layout.
 */
package com.welvavan.video;

import com.welvavan.bbs.R;

/** The video screens' resource ids under the names the code reads them by. */
public class VideoResources {
    public static class drawable {
        public static final int video_trimmer = R.drawable.video_trimmer;
    }

    public static class styleable {
        public static final int[] scaleStyle = R.styleable.scaleStyle;
        public static final int scaleStyle_scalableType = R.styleable.scaleStyle_scalableType;
    }
}

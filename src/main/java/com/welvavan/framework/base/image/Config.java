/*
 * Groups the options for one image load as public, changeable fields. NetFormat names fixed server
 * sizes, and AnimatedConfig groups the animation settings.
 */
package com.welvavan.framework.base.image;

/** How a {@link PipelineView} loads one image. */
public class Config {
    /** Server image sizes; a URI loaded with one is decoded no larger than needed for that many pixels a side. */
    public enum NetFormat {
        /**
         * PaintView.setUri(uri, FORMAT_160) turns this into a 160 x 160 resize.
         */
        FORMAT_160(160);

        public final int size;

        NetFormat(int size) {
            this.size = size;
        }
    }

    /** Settings for animated images. */
    public static class AnimatedConfig {
        /**
         * Whether an animated image starts by itself. The decoder here gives still frames (the first
         * frame of a GIF), so nothing reads it yet.
         */
        public boolean autoAnimated;
    }

    /** Drawable shown when the load fails; 0 = keep what the view showed. */
    public int errorHolder;

    /** Whether the image is sampled down towards the view's size; false decodes it at full size. */
    public boolean downsampleEnabled = true;

    /**
     * Each Config gets its own AnimatedConfig, so changing one config's settings leaves the others
     * alone.
     */
    public AnimatedConfig animatedConfig = new AnimatedConfig();

    public static Config defaultConfig() {
        // Returns a new object on every call, so a caller may change its fields without touching
        // anyone else's defaults.
        return new Config();
    }
}

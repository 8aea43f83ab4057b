/*
 * Holds only a source Uri; build wraps that same Uri in a new ImageRequest on each call, without
 * parsing or checking it.
 */
package com.welvavan.image.pipeline.request;

import android.net.Uri;

/** Builds an {@link ImageRequest}. */
public class ImageRequestBuilder {
    private final Uri source;

    private ImageRequestBuilder(Uri source) {
        this.source = source;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri source) {
        return new ImageRequestBuilder(source);
    }

    public ImageRequest build() {
        return new ImageRequest(source);
    }
}

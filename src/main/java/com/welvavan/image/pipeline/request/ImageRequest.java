/*
 * Carries a parsed source URI; fromUri parses the string as it is, so a plain path gives a Uri
 * with no scheme, which ImageUriUtils.toUri would turn into a file URI.
 */
package com.welvavan.image.pipeline.request;

import android.net.Uri;

/** What to load: the source URI. */
public class ImageRequest {
    private final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequest fromUri(String uri) {
        return new ImageRequest(Uri.parse(uri));
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}

/*
 * Puts a caller-supplied Bitmap into the image pipeline's caches under the key the pipeline
 * derives for a request on a file path, and reads it back later. cacheBitmap stores it in the
 * bitmap memory cache and also writes a PNG copy to the main disk cache. getBitmap tries the
 * memory cache first and decodes the disk file only when memory has no usable entry. Both methods
 * build the key the same way, so a path cached by one is found by the other.
 */
package com.welvavan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.cache.common.WriterCallback;
import com.welvavan.image.base.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.welvavan.image.base.imagepipeline.image.CloseableBitmap;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.base.imagepipeline.image.ImmutableQualityInfo;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.pipeline.cache.CacheKeyFactory;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;

public class VideoImageCache
{
	private static final String TAG = "VideoImageCache";

	public static void cacheBitmap(String filepath, Bitmap bitmap)
	{
		// Wraps the bitmap with full quality info and rotation 0, with SimpleBitmapReleaser passed
		// as its releaser.
		final CloseableReference<CloseableImage> closeableReference = CloseableReference.of(new CloseableStaticBitmap(
			bitmap, SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0));

		final CacheKeyFactory cacheKeyFactory = ImagePipelineFactory.getInstance().getConfig().getCacheKeyFactory();
		// getBitmap repeats this exact key derivation, so any change here must be made there too
		// or lookups will miss.
		CacheKey cacheKey = cacheKeyFactory.getBitmapCacheKey(ImageRequest.fromUri(filepath), null);
		ImagePipelineFactory.getInstance().getBitmapMemoryCache().cache(cacheKey, closeableReference);
		try
		{
			// also write the bitmap to the main disk cache as PNG
			ImagePipelineFactory.getInstance().getMainFileCache().insert(cacheKey, new WriterCallback()
			{
				@Override
				public void write(OutputStream os) throws IOException
				{
					// The disk entry is written from the same bitmap that was just put in the
					// memory cache; it stays open there.
					CloseableStaticBitmap staticBitmap = (CloseableStaticBitmap) closeableReference.get();
					// PNG is lossless, so the quality value 90 does not change the output.
					staticBitmap.getUnderlyingBitmap().compress(Bitmap.CompressFormat.PNG, 90, os);
				}
			});

		}
		catch (IOException e)
		{
			// A failure here only skips the disk copy; the memory-cache entry added above stays in
			// place.
			Logger.e(TAG, "insert bitmap to main file cache error");
		}

	}

	public static Bitmap getBitmap(String filepath)
	{
		Bitmap bmp = null;

		final CacheKeyFactory cacheKeyFactory = ImagePipelineFactory.getInstance().getConfig().getCacheKeyFactory();
		CacheKey cacheKey = cacheKeyFactory.getBitmapCacheKey(ImageRequest.fromUri(filepath), null);
		CloseableReference<CloseableImage> closeableReference = ImagePipelineFactory.getInstance().getBitmapMemoryCache().get(cacheKey);
		// Each link is checked because the reference, its image or the underlying bitmap may be
		// missing; the cast assumes the cached image is a CloseableBitmap.
		if (closeableReference != null && closeableReference.get() != null && ((CloseableBitmap) closeableReference.get()).getUnderlyingBitmap() != null)
		{
			bmp = ((CloseableBitmap) closeableReference.get()).getUnderlyingBitmap();
		}
		else
		{
			// fall back to the disk cache when the memory cache has no entry
			final BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
			// Only a file-backed resource can be decoded by path; any other resource type leaves
			// bmp null.
			if (resource != null && resource instanceof FileBinaryResource)
			{
				BitmapFactory.Options op = new BitmapFactory.Options();
				bmp = BitmapFactory.decodeFile(((FileBinaryResource) resource).getFile().getAbsolutePath(), op);
			}
		}
		// Null when neither cache holds the path or decoding fails.
		return bmp;
	}
}

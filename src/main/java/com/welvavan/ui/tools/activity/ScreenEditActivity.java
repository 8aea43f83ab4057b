/*
 * Crop editor for a screenshot, opened either from the folder list (openForEdit) or as a new
 * capture from outside an activity (startNew). Each entry point sets the shared FloatActivity
 * marker, which decides whether closing notifies FloatManager. Saving writes the cropped bitmap
 * and a 64x64 thumbnail. A new capture is first renamed to a timestamped file and its source app
 * is recorded. Share saves the same way, then offers an ACTION_SEND intent through ShareDialog.
 */
package com.welvavan.ui.tools.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvavan.AppPaths;
import com.welvavan.framework.base.utils.BitmapUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.widget.cropimage.CropImageView;
import com.welvavan.service.HlxDatabase;
import com.welvavan.widget.dialog.ShareDialog;
import com.sssjb.gametools.R;

import java.io.File;
import java.util.Calendar;

public class ScreenEditActivity extends FloatActivity {
	private static final String NEW_KEY = "new";
	private static final String SRC_KEY = "src";
	private static final String TOP_KEY = "top";
	private static final String ROT_KEY = "rot";

	private boolean isNewFile = false;
	private String sourcePath = null;
	private String topApp = null;
	private CropImageView cropView = null;
	
	public static void openForEdit(Activity activity, String source) {
		Intent intent = null;
		intent = new Intent(activity, ScreenEditActivity.class);
		intent.putExtra(NEW_KEY, false);
		intent.putExtra(ROT_KEY, 0);
		intent.putExtra(SRC_KEY, source);
		activity.startActivity(intent);
		// The marker is static and set after the launch call. The next finishActivity of any
		// FloatActivity reads this value.
		markSelfSource();
	}

	/**
	 * NEW_TASK is set because Android requires it when starting an activity from a non-activity
	 * context.
	 */
	public static void startNew(String source, String topApp, int rotation, Context c) {
		Intent intent = null;
		intent = new Intent();
		intent.putExtra(NEW_KEY, true);
		intent.putExtra(SRC_KEY, source);
		intent.putExtra(TOP_KEY, topApp);
		intent.putExtra(ROT_KEY, rotation);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(c, ScreenEditActivity.class);
		c.startActivity(intent);
		markFloatSource();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_screenedit, false);
		Bundle extras = getIntent().getExtras();
		// For openForEdit launches, TOP_KEY is never put, so topApp is null.
		isNewFile = extras.getBoolean(NEW_KEY);
		sourcePath = extras.getString(SRC_KEY);
		topApp = extras.getString(TOP_KEY);
		findViewById(R.id.ScreenEditCloseButton).setOnClickListener(clickListener);
		findViewById(R.id.ScreenEditSaveButton).setOnClickListener(clickListener);
		findViewById(R.id.ScreenEditShareButton).setOnClickListener(clickListener);
		cropView = (CropImageView) findViewById(R.id.ScreenEditCropImage);
		Bitmap bitmap = BitmapUtils.decodeFile(sourcePath);
		if (bitmap != null) {
			RelativeLayout.LayoutParams p;
			cropView.setImageBitmap(bitmap, null, true);
			p = (RelativeLayout.LayoutParams)cropView.getLayoutParams();
			// The view is sized to 70% of the bitmap: a 1080x1920 image gives 756x1344.
			p.width = bitmap.getWidth() * 7 / 10;
			p.height = bitmap.getHeight() * 7 / 10;
			cropView.setLayoutParams(p);
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.ScreenEditSaveButton) {
				// finish only schedules teardown, so the save below still runs on the current
				// call.
				finishActivity();
				saveImage(false);
			} else if (id == R.id.ScreenEditShareButton) {
				saveImage(true);
			} else if (id == R.id.ScreenEditCloseButton) {
				finishActivity();
			} 
		}
	};

	private void saveImage(boolean share) {
		String imgPath;
		Bitmap bitmap;
		bitmap = cropView.getCroppedImage();
		if (bitmap != null) {
			imgPath = sourcePath;
			// A new capture is saved once under a timestamped name, for example seconds 1234567890
			// give 1234567890.png. The temporary source is deleted, and later saves in this screen
			// overwrite that same file because isNewFile is cleared.
			if (isNewFile) {
				Calendar cal = Calendar.getInstance();
				long timeStamp = cal.getTimeInMillis() / 1000;
				imgPath = AppPaths.getScreenshotPath(timeStamp + ".png");
				HlxDatabase.getInstance().addImageSource(topApp, imgPath);
				FileUtils.deleteFile(sourcePath);
				isNewFile = false;
				sourcePath = imgPath;
			}
			BitmapUtils.save(bitmap, imgPath);

			// The thumbnail name comes from the last path segment, for example "/dir/123.png"
			// gives "123.png", which becomes the thumb path with "ico" appended.
			int pos = imgPath.lastIndexOf(File.separatorChar);
			String thumbPath = imgPath.substring(pos + 1, imgPath.length());
			thumbPath = AppPaths.getThumbPath(thumbPath) + "ico";
			
			Bitmap bmIcon = BitmapUtils.scale(bitmap, 64, 64);
			BitmapUtils.save(bmIcon, thumbPath);

			if (share) {
				new ShareDialog(ScreenEditActivity.this, new ShareDialogListener(imgPath));
			}
		}
	}

	private class ShareDialogListener implements ShareDialog.Callback {
		private Context mContext = null;
		private String imagePath = null;
		private Intent mIntent = null;

		public ShareDialogListener(String path) {
			this.imagePath = path;
		}

		@Override public void onCancel() {
		}

		@Override public boolean filterPackage(PackageInfo info) {
			return false;
		}

		@Override public boolean acceptPackage(String pakName) {
			return true;
		}

		@Override public Intent getShareIntent(Context context) {
			// The intent is built once and cached. onTargetSelected relies on this call having set
			// both mIntent and mContext first.
			if (mIntent != null) {
				return mIntent;
			}
			mContext = context;
			mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("image/*");
			File file = new File(imagePath);
			mIntent.putExtra(Intent.EXTRA_STREAM, ImageUtils.fromFile(file));
			return mIntent;
		}

		@Override public void onTargetSelected(ShareDialog.Target info) {
			// The chosen package and class are set on the cached intent, which is then launched
			// with the context saved in getShareIntent.
			mIntent.setComponent(new ComponentName(info.packageName, info.className));
			mContext.startActivity(mIntent);
		}
	}
}

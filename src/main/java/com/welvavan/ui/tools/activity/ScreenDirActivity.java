/*
 * Lists the screenshot folder on a background thread, then lets the user open, select and delete
 * images. The loader builds loadedItems, reads each file's source app from HlxDatabase, makes
 * missing thumbnails and sorts newest first. It then posts message 1, and the handler swaps the
 * list into items on the UI thread. Selection lives in each item's flag plus a running
 * selectedCount. Delete, select-all and the list adapter all read those shared values, so they
 * must change together.
 */
package com.welvavan.ui.tools.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.AppPaths;
import com.welvavan.framework.base.utils.BitmapUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.service.HlxDatabase;
import com.welvavan.utils.StringUtils;
import com.sssjb.gametools.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScreenDirActivity extends FloatActivity {
	private Activity activity = null;
	private List<ScreenItem> loadedItems = null;
	private List<ScreenItem> items = null;
	private int selectedCount = 0;

	/**
	 * Runs on the thread that created the activity. It is the only place items is replaced, so the
	 * adapter never sees a list that is still being filled.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			if (msg.what == 1) {
				items = loadedItems;
				refreshView();
			}
		}
	};

	/**
	 * One screenshot file: its modification time (used for sorting), a formatted label, its paths,
	 * the app it was taken in, and its selection flag.
	 */
	private class ScreenItem {
		private long modifiedTime;
		private String timeText;
		private String fileName;
		private String thumbPath;
		private String imagePath;
		private String sourceApp;
		private boolean selected = false;
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}
	
	@Override public void onResume() {
		super.onResume();
		// Rebinds the visible rows, for example after returning from the viewer.
		adapter.notifyDataSetChanged();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_screendir);
		findViewById(R.id.ScreenDirCloseButton).setOnClickListener(buttonClickListener);
		findViewById(R.id.ScreenDirSelecteDel).setOnClickListener(buttonClickListener);
		findViewById(R.id.ScreenDirSelecteAll).setOnClickListener(buttonClickListener);
		ListView listView = (ListView) findViewById(R.id.ScreenDirItemList);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		TextView dirView;
		dirView = (TextView) findViewById(R.id.ScreenDirTextPath);
		dirView.setText(AppPaths.getScreenshotPath(null));
		markFloatSource();
		new Thread(loadRunnable).start();
	}
	
	/**
	 * The bounds check guards against a stale position from a checkbox tag. Flipping the flag
	 * moves selectedCount up or down by one, so the count matches the number of flagged items.
	 */
	private void toggleItem(int position) {
		ScreenItem obj;
		if (position < adapter.getCount()) {
			obj = (ScreenItem)adapter.getItem(position);
			if (obj != null) {
				obj.selected = !obj.selected;
				if (obj.selected) {
					selectedCount++;
				} else {
					selectedCount--;				
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * If every item is selected, everything is cleared. Otherwise everything is selected: with 3
	 * of 5 selected, all 5 become selected and the count becomes 5.
	 */
	private void toggleSelectAll() {
		boolean isSelect;
		if (items == null) {
			return;
		}
		if (selectedCount == items.size()) {
			isSelect = false;
			selectedCount = 0;
		} else {
			isSelect = true;
			selectedCount = items.size();
		}
		for (ScreenItem obj: items) {
			obj.selected = isSelect;
		}
		adapter.notifyDataSetChanged();
	}

	private void confirmDelete() {
		String highlight;
		String title;
		if (selectedCount == 0) {
			return;
		}
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int whichButton) {
				dlg.dismiss();
			}
		};
		DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int whichButton) {
				boolean isClearAll;
				// Worked out before the loop, while the list is still full. When all items go,
				// per-item database removals are skipped in favor of one clear afterwards.
				isClearAll = (selectedCount == items.size());

				for (Iterator<ScreenItem> iterator = items.iterator(); iterator.hasNext();) {
					ScreenItem object = iterator.next();
					if (object.selected) {
						FileUtils.deleteFile(object.imagePath);
						FileUtils.deleteFile(object.thumbPath);
						if (!isClearAll) {
							HlxDatabase.getInstance().deleteImageSource(object.imagePath);
						}
						// The iterator's remove allows deleting from items while walking it. Each
						// removal lowers selectedCount, so it ends at 0.
						iterator.remove();
						selectedCount--;
					}
				}
				if (isClearAll) {
					HlxDatabase.getInstance().clearImageSources();
				}
				dlg.dismiss();
				refreshView();
			}
		};

		highlight = StringUtils.colorNumber("#cc3300", selectedCount);
		title = "您将删除 " + highlight + " 张图片";
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(Html.fromHtml(title));
		dlg.setIcon(android.R.drawable.ic_dialog_info);
		dlg.setMessage("是否继续操作（无法恢复）？");
		dlg.setNegativeButton("确定", deleteListener);
		dlg.setPositiveButton("取消", cancelListener);
		dlg.setCancelable(false);
		if (!isFinishing()) {
			dlg.show();
		}
	}

	private void refreshView() {
		int listShow;
		// An empty list hides the ListView and shows the empty-state text. The call assumes items
		// is non-null, which holds once the handler has run.
		listShow = (items.size() > 0)?View.VISIBLE:View.GONE;
		int emptyShow;
		emptyShow = (items.size() > 0)?View.GONE:View.VISIBLE;
		findViewById(R.id.ScreenDirItemList).setVisibility(listShow);
		findViewById(R.id.ScreenDirTextEmpty).setVisibility(emptyShow);
		adapter.notifyDataSetInvalidated();
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.ScreenDirCloseButton) {
				finishActivity();
			}else if (id == R.id.ScreenItemCheckbox) {
				toggleItem((Integer)v.getTag());
			} else if (id == R.id.ScreenDirSelecteAll) {
				toggleSelectAll();
			} else if (id == R.id.ScreenDirSelecteDel) {
				confirmDelete();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			List<String> list;
			list = new ArrayList<String>();
			// The viewer gets every image path plus the tapped index, so it can page through the
			// whole folder.
			for (ScreenItem obj:items) {
				list.add(obj.imagePath);
			}
			ScreenViewrActivity.start(activity, list, position);
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		@Override public long getItemId(int pos) {
			return 0;
		}

		@Override public int getCount() {
			return (items==null)? 0:items.size();
		}

		@Override public Object getItem(int pos) {
			return (items==null)? null:items.get(pos);
		}

		// A recycled row is reused, but the thumbnail is decoded from disk on every bind. The tag
		// and checked state are reset each time, so a reused checkbox reports the row it now
		// shows.
		public View getView(int position, View convertView, ViewGroup parent) {
			ScreenItem obj;
			obj = (ScreenItem)getItem(position);
			if (obj == null) {
				convertView = null;
			} else {
				if (convertView == null) {
					convertView = LayoutInflater.from(ScreenDirActivity.this).inflate(R.layout.item_listview_screen, null);
				}
				ImageView imgView;
				imgView = (ImageView) convertView.findViewById(R.id.ScreenItemThumbImage);
				Bitmap bitmap;
				bitmap = BitmapUtils.decodeFile(obj.thumbPath);
				imgView.setImageBitmap(bitmap);
				TextView nameView;
				nameView = (TextView) convertView.findViewById(R.id.ScreenItemFileNameText);
				nameView.setText(obj.fileName);
				nameView = (TextView) convertView.findViewById(R.id.ScreenItemTimeText);
				nameView.setText(obj.timeText);
				nameView = (TextView) convertView.findViewById(R.id.ScreenItemAppText);
				nameView.setText("截屏来源：" + obj.sourceApp);
				CheckBox chk;
				chk = (CheckBox) convertView.findViewById(R.id.ScreenItemCheckbox);
				chk.setChecked(obj.selected);
				chk.setTag(position);
				chk.setOnClickListener(buttonClickListener);
			}
			return convertView;
		}
	};

	@SuppressLint("SimpleDateFormat") private Runnable loadRunnable = new Runnable() {
		// get file thumb
		private String createThumb(File file) {
			Bitmap bitmap;
			Bitmap bmIcon;
			String icoPath;
			// The thumbnail name here is the plain file name. The list looks up the name with
			// "ico" appended and stores whatever path this returns.
			icoPath = AppPaths.getThumbPath(file.getName());
			bitmap = BitmapUtils.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				// The scaled icon is saved only if decoding and scaling both succeed. The path is
				// returned either way, and getView then decodes whatever is at that path.
				bmIcon = BitmapUtils.scale(bitmap, 64, 64);
				if (bmIcon != null) {
					BitmapUtils.save(bmIcon, icoPath);
				}
			}
			return icoPath;
		}

		Comparator<ScreenItem> comparator = new Comparator<ScreenItem>() {
			@Override public int compare(ScreenItem o1, ScreenItem o2) {
				return compareItems(o1, o2);
			}
			// newest first
			public int compareItems(ScreenItem obj1, ScreenItem obj2) {
				// Arguments are swapped for descending order: times 2000 and 1000 put the 2000
				// item first.
				return Long.compare(obj2.modifiedTime, obj1.modifiedTime);
			}
		};

		// load all image file to items
		@Override public void run() {
			File file;
			ScreenItem obj;
			SimpleDateFormat sDateFormat;
			Map<String, String> mapImage;
			mapImage = HlxDatabase.getInstance().getImageSources();
			loadedItems = new ArrayList<ScreenItem>();
			file = new File(AppPaths.getScreenshotPath(""));
			File[] flist = file.listFiles();
			// When the folder cannot be listed, no message is sent. items stays null and the
			// adapter reports zero rows.
			if (flist != null) {
				for (File f : flist) {
					if (!f.isDirectory()) {
						obj = new ScreenItem();
						// A format per file, showing month-day and hour:minute only.
						sDateFormat = new SimpleDateFormat("MM-dd HH:mm");
						obj.modifiedTime = f.lastModified();
						obj.timeText = sDateFormat.format(f.lastModified());
						obj.fileName = f.getName();
						obj.imagePath = f.getAbsolutePath();
						// Images with no stored source app show the label meaning "unknown".
						obj.sourceApp = mapImage.get(obj.imagePath);
						if (obj.sourceApp == null) {
							obj.sourceApp = "未知";
						}
						obj.thumbPath = AppPaths.getThumbPath(f.getName() + "ico");
						if (!FileUtils.exists(obj.thumbPath)) {
							obj.thumbPath = createThumb(f);
						}
						loadedItems.add(obj);
					}
				}
				Collections.sort(loadedItems, comparator);
				Message msg = mHandler.obtainMessage(1);
				mHandler.sendMessage(msg);
			}
		}
	};
}

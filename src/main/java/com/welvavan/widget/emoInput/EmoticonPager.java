/*
 * Splits the EmojiManager tag list into pages of PAGE_SIZE icons. Each page is a seven-column
 * GridView with its own adapter that views a window of the shared list. The constructor builds
 * every page up front. Callers then read the count and each page view, and set one item click
 * listener on all the grids. A clicked position maps to the tag at the adapter's startIndex plus
 * that position.
 */
package com.welvavan.widget.emoInput;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvavan.framework.base.utils.ScreenUtils;

import java.util.List;

public class EmoticonPager
{

	private EmojiManager emojiData = EmojiManager.getInstance();
	private List<String> tagList = emojiData.getTags();
	private int pageCount;
	private GridView[] pages;
	private EmoticonPageAdapter[] pageAdapters;
	public static final int PAGE_SIZE = 21;

	private static class EmoticonPageAdapter extends BaseAdapter
	{
		private EmojiManager emojiData;
		private int startIndex;
		private List<String> tags;

		EmoticonPageAdapter(EmojiManager fm)
		{
			emojiData = fm;
		}

		public void setRange(int startIndex, List<String> data)
		{
			this.startIndex = startIndex;
			tags = data;
		}

		@Override
		public Object getItem(int i)
		{
			return getTag(i);
		}

		@Override
		public int getCount()
		{
			int len = tags == null ? 0 : tags.size();
			int count = 0;
			if (len > 0)
			{
				// Example with 45 tags: startIndex 0 or 21 gives 21 items, startIndex 42 gives 45
				// - 42 = 3, and a start past the end gives 0.
				int remain = len - startIndex;
				if (remain > 0)
				{
					count = (remain > PAGE_SIZE ? PAGE_SIZE : remain);
				}
			}
			return count;
		}

		public String getTag(int position)
		{
			return tags.get(startIndex + position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				ImageView iv = new ImageView(parent.getContext());
				int padding = ScreenUtils.dipToPx(parent.getContext(), 6);
				iv.setPadding(padding, padding, padding, padding);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				int scrw = ScreenUtils.getScreenWidth(parent.getContext());
				// Seven columns share the screen width minus two paddings. For example, a 1080 px
				// screen with 18 px padding gives (1080 - 36) / 7 = 149 px square cells. Cells are
				// sized only when created, and recycled views keep that size.
				int columnW = (scrw - padding * 2) / 7;
				iv.setLayoutParams(new AbsListView.LayoutParams(columnW, columnW));
				convertView = iv;
			}
			ImageView iv = (ImageView) convertView;
			iv.setImageResource(emojiData.getFaceResId(getTag(position)));
			return convertView;
		}
	}

	public EmoticonPager(Context context)
	{
		int size = tagList == null ? 0 : tagList.size();
		// This is ceiling division: 45 tags give 45 / 21 = 2 full pages, and the remainder of 3
		// adds a third. A null or empty list gives no pages.
		pageCount = size / PAGE_SIZE;
		if (size % PAGE_SIZE > 0)
			pageCount++;

		pages = new GridView[pageCount];
		pageAdapters = new EmoticonPageAdapter[pageCount];

		for (int i = 0; i < pageCount; i++)
		{
			pages[i] = new GridView(context);
			// 21 / 3 gives seven columns, matching the seven cells sized in getView.
			pages[i].setNumColumns(PAGE_SIZE / 3);
			int padding = ScreenUtils.dipToPx(context, 10);
			pages[i].setPadding(padding, padding, padding, padding);
			pages[i].setVerticalScrollBarEnabled(false);
			pages[i].setVerticalFadingEdgeEnabled(false);
			pageAdapters[i] = new EmoticonPageAdapter(emojiData);
			pageAdapters[i].setRange(i * PAGE_SIZE, tagList);
			pages[i].setAdapter(pageAdapters[i]);
			pages[i].setTag(Integer.valueOf(i));
		}
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public View getPage(int page)
	{
		return pages[page];
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l)
	{
		for (GridView grid : pages)
		{
			grid.setOnItemClickListener(l);
		}
	}
}

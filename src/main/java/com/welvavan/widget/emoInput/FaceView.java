/*
 * Lays out a tab's faces as pages of GridViews in this ViewPager. Taps are routed back through the
 * owning FacePanelView's listener. The first item's type picks the layout: emoji are cut into
 * fixed-size pages padded with blank emoji items, and anything else goes into one grid.
 */
package com.welvavan.widget.emoInput;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The face area of a FacePanelView. Emoji are shown in pages of 7 columns by 3 rows, 20 faces and
 * the delete key each, swiped sideways; other faces in one grid that scrolls. A tap on a face goes
 * to the panel's OnFaceClickListener.
 */
public class FaceView extends ViewPager
{
	private static final int EMOJI_COLUMNS = 7;
	/**
	 * Twenty faces per page, one fewer than the 21 cells of a 7 by 3 grid.
	 */
	private static final int EMOJI_PER_PAGE = EMOJI_COLUMNS * 3 - 1;
	private static final int STICKER_COLUMNS = 4;

	/**
	 * The owning panel. The listener is fetched from it on each tap, so a listener set later is
	 * still used.
	 */
	private final FacePanelView panel;

	private final AdapterView.OnItemClickListener faceClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			FaceItem item = (FaceItem) parent.getItemAtPosition(position);
			// the blank cells that fill the last emoji page are no faces
			boolean blank = item.type == FaceItem.FACE_TYPE.TYPE_EMOJI && item.resId == 0;
			if (!blank && panel.getOnFaceClickListener() != null)
			{
				panel.getOnFaceClickListener().onFaceClick(item);
			}
		}
	};

	public FaceView(Context context, FacePanelView panel)
	{
		super(context);
		this.panel = panel;
		// The top padding comes from FacePanelView's static value.
		setPadding(0, FacePanelView.paddingHeight, 0, 0);
	}

	public void setFaceItems(FaceItem[] faces)
	{
		List<GridView> pages = new ArrayList<GridView>();
		// An empty array, or one whose first item is not an emoji, gets a single grid of four
		// columns.
		if (faces.length > 0 && faces[0].type == FaceItem.FACE_TYPE.TYPE_EMOJI)
		{
			// With 30 emoji, pages start at 0 and 20. The second page holds 10 emoji and 10
			// padding cells.
			for (int start = 0; start < faces.length; start += EMOJI_PER_PAGE)
			{
				FaceItem[] page = new FaceItem[EMOJI_PER_PAGE];
				for (int i = 0; i < EMOJI_PER_PAGE; i++)
				{
					if (start + i < faces.length)
					{
						page[i] = faces[start + i];
					}
					else
					{
						page[i] = new FaceItem();
						page[i].type = FaceItem.FACE_TYPE.TYPE_EMOJI;
					}
				}
				pages.add(createGrid(page, EMOJI_COLUMNS));
			}
		}
		else
		{
			pages.add(createGrid(faces, STICKER_COLUMNS));
		}
		// A new adapter is set on every call, so the pages fully replace the previous ones.
		setAdapter(new PagesAdapter(pages));
	}

	private GridView createGrid(FaceItem[] faces, int columns)
	{
		FaceGrid grid = new FaceGrid(getContext(), faces);
		grid.setNumColumns(columns);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setVerticalSpacing(FacePanelView.gridSpacing);
		grid.setVerticalScrollBarEnabled(false);
		grid.setOnItemClickListener(faceClickListener);
		return grid;
	}

	/**
	 * Serves the pages built up front: the same GridView objects are added and removed, and never
	 * rebuilt.
	 */
	private static class PagesAdapter extends PagerAdapter
	{
		private final List<GridView> pages;

		PagesAdapter(List<GridView> pages)
		{
			this.pages = pages;
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// The page view itself is the key that instantiateItem returns, so identity is the
			// whole check.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}
}

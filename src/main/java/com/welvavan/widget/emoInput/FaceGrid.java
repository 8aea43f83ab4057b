/*
 * A grid of face icons backed by a FaceItem array and sized from FacePanelView's static
 * dimensions. The adapter shows nothing until setNumColumns runs, because that call sets both the
 * cell size and the item count. Seven columns give a fixed 21-cell page whose last cell is a
 * delete item. Any other count shows the whole array in larger cells.
 */
package com.welvavan.widget.emoInput;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ScreenUtils;

public class FaceGrid extends GridView
{

	private FaceGridAdapter adapter = null;

	public FaceGrid(Context context, FaceItem[] data)
	{
		super(context);
		adapter = new FaceGridAdapter(data);
		setAdapter(adapter);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_emote_selector);
		setSelector(drawable);
	}

	@Override
	public void setNumColumns(int numColumns)
	{
		super.setNumColumns(numColumns);
		// Guards calls made before the adapter is assigned in the constructor.
		if(adapter != null)
		{
			adapter.setNumColumns(numColumns);
			adapter.notifyDataSetChanged();
		}
	}
	
	private static class FaceGridAdapter extends BaseAdapter
	{
		private FaceItem[] faces = null;
		private int numColumns = 1;
		private int itemSize = 0;
		private int pageSize = 0;
		
		public FaceGridAdapter(FaceItem[] data)
		{
			faces = data;
		}
		
		public void setNumColumns(int columns)
		{
			numColumns = columns;
			if (columns == 7)
			{
				// With faceAreaHeight 290 px and gridSpacing 10 px, three rows give (290 - 20) / 3
				// = 90 px cells, and two rows give 135 px. Both are 0 if FacePanelView has not
				// loaded its dimensions.
				itemSize = (FacePanelView.faceAreaHeight - FacePanelView.gridSpacing*2)/3;
				pageSize = columns*3;
			}
			else
			{
				itemSize = (FacePanelView.faceAreaHeight - FacePanelView.gridSpacing*2)/2;
				pageSize = faces.length;
			}
		}

		@Override
		public int getCount()
		{
			return pageSize;
		}

		public FaceItem getFaceItem(int position)
		{
			// In seven-column mode, position 20 becomes the delete item, so only faces[0..19] show
			// and the array needs at least 20 entries. In other modes every entry shows.
			return ((numColumns == 7) && position == (pageSize - 1)) ? FaceItem.createDeleteItem() : faces[position];
		}
		
		@Override
		public Object getItem(int i)
		{
			return getFaceItem(i);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FaceItem data = getFaceItem(position);

			if (convertView == null)
			{
				PaintView iv = new PaintView(parent.getContext());
				int padding = ScreenUtils.dipToPx(parent.getContext(), 6);
				iv.setPadding(padding, padding, padding, padding);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
				convertView = iv;
			}

			PaintView iv = (PaintView) convertView;
			iv.setTag(data);
			// Emoji faces use a local resource; every other type is loaded from imageUrl.
			if (data.type == FaceItem.FACE_TYPE.TYPE_EMOJI)
			{
				iv.setImageResource(data.resId);
			}
			else
			{
				//非emoji表情按地址加载图片
				AppHelper.loadImage(iv, data.imageUrl, 0f);
			}
			return convertView;
		}
	}
}

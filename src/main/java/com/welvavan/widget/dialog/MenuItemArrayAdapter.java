/*
 * Feeds DialogMenuItem rows to a list, each showing a title and an optional icon. getView inflates
 * the row layout only when no recycled view is given and keeps its two child views in a ViewHolder
 * tag, so later binds skip the lookups.
 */
package com.welvavan.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.bbs.AppResources;

import java.util.List;

public class MenuItemArrayAdapter extends ArrayAdapter<DialogMenuItem> {

	Context context;

	/**
	 * resourceId only goes to ArrayAdapter; getView always inflates its own row layout instead.
	 */
	public MenuItemArrayAdapter(Context context, int resourceId, List<DialogMenuItem> objects) {
		super(context, resourceId, objects);
		this.context = context;

	}

	private class ViewHolder {
		TextView titleView;
		ImageView iconView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		DialogMenuItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(AppResources.LayoutRes.listitem_dialog, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(AppResources.IdRes.textview);
			holder.iconView = (ImageView) convertView.findViewById(AppResources.IdRes.imageview);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.titleView.setText(rowItem.getTitle());
		// An icon id of 0 or less means no icon. Hiding it explicitly matters because a recycled
		// row may still show the previous item's icon.
		if (rowItem.getIconRes() > 0) {
			holder.iconView.setImageResource(rowItem.getIconRes());
			holder.iconView.setVisibility(View.VISIBLE);
		} else
			holder.iconView.setVisibility(View.GONE);

		return convertView;
	}
}

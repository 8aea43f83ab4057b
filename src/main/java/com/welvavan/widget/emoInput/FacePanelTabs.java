/*
 * A horizontal strip of tab buttons for the face panel, starting with one default tab at index 0.
 * Each button's tag holds the index given to addTab. A click passes that tag to setCurrentTab,
 * which looks up the button by list position, so indexes must be added in order from 0. Selecting
 * a tab repaints all tabs with the static FacePanelView colours and notifies the listener only
 * when the index changes.
 */
package com.welvavan.widget.emoInput;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FacePanelTabs extends HorizontalScrollView
{
	/**
	 * Tab变化监听器
	 */
	public interface OnTabChangeListener
	{
		public void onTabChanged(View v, int index);
	}

	private LinearLayout container;
	private OnTabChangeListener listener = null;
	/**
	 * Starts at -1 so the first setCurrentTab always notifies the listener; clearTabs does not
	 * reset it.
	 */
	private int lastIndex = -1;
	private List<Button> tabButtons = new ArrayList<Button>();

	public FacePanelTabs(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		setBackgroundColor(FacePanelView.tabBackgroundColor);
		container = new LinearLayout(getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, FacePanelView.tabHeight));
		addView(container);

		// 默认标签
		addTab(" 默认 ", 0);
	}

	public void clearTabs()
	{
		container.removeAllViews();
		tabButtons.clear();
	}

	public void addTab(String title, int index)
	{
		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
				FacePanelView.tabWidth, FacePanelView.tabHeight);
		Button tabButton = new Button(getContext());
		tabButton.setLayoutParams(params1);
		tabButton.setText(title);
		tabButton.setPadding(10, 0, 10, 0);
		tabButton.setTag(Integer.valueOf(index));
		container.addView(tabButton);
		tabButtons.add(tabButton);
		tabButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setCurrentTab((Integer) v.getTag());
			}
		});
	}

	public void setCurrentTab(int index)
	{
		// All tabs get the unselected background first, then the chosen tab gets the panel
		// background colour.
		resetTabColors();
		Button v = tabButtons.get(index);
		boolean issel = v.isSelected();
		v.setSelected(issel);
		v.setBackgroundColor(FacePanelView.bgColor);
		v.setTextColor(FacePanelView.tabTextColor);

		Integer tag = (Integer) v.getTag();
		// Selecting the current index again only repaints, which reselectCurrentTab relies on to
		// refresh colours without a callback.
		if (lastIndex != tag.intValue())
		{
			lastIndex = tag;
			if (listener != null)
			{
				listener.onTabChanged(v, lastIndex);
			}
		}
	}

	private void resetTabColors()
	{
		for(Button btn: tabButtons)
		{
			btn.setBackgroundColor(FacePanelView.tabBackgroundColor);
		}
	}
	
	public void reselectCurrentTab()
	{
		setCurrentTab(lastIndex);
	}

	public OnTabChangeListener getOnTabChangeListener()
	{
		return listener;
	}

	public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener)
	{
		this.listener = onTabChangeListener;
	}
}

/*
 * The emoji input panel: a face area above a tab strip pinned to the bottom. Picking a tab loads
 * that tab's FaceItem array from FacePanelData into the face area. Sizes and colours live in
 * public static fields that each instance overwrites in init and that FacePanelTabs and FaceGrid
 * read, so they hold the values of the most recently built panel. init runs from each constructor
 * and loads the dimensions before creating the child views that size themselves from them.
 */
package com.welvavan.widget.emoInput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.simple.colorful.d;

public class FacePanelView extends RelativeLayout implements
		FacePanelTabs.OnTabChangeListener
{
	/**
	 * 表情点击事件
	 */
	public interface OnFaceClickListener
	{
		public void onFaceClick(FaceItem faceItem);
	}

	// 表情面板尺寸
	public static int panelWidth = 0;
	/**
	 * These pixel values come from fixed dp sizes in loadDimens and stay zero until a panel has
	 * been constructed.
	 */
	public static int faceAreaHeight = 0;
	public static int paddingHeight = 0;
	public static int tabHeight = 0;
	public static int tabWidth = 0;
	public static int gridSpacing = 0;

	// 颜色配置
	public static int bgColor = 0xFFF1F1F1;
	/**
	 * These are defaults until init or a setter replaces them; later reads by any panel or tab
	 * strip see the new value.
	 */
	public static int tabBackgroundColor = 0xFFD9D9D9;
	public static int tabTextColor = 0xFF616161;

	private FaceView faceView;
	private FacePanelTabs tabs;

	public FacePanelView(Context context)
	{
		super(context);
		init(context);
	}

	public FacePanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public FacePanelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void loadDimens(Context context)
	{
		panelWidth = ScreenUtils.dipToPx(context, 195);
		faceAreaHeight = ScreenUtils.dipToPx(context, 145);
		paddingHeight = ScreenUtils.dipToPx(context, 15);
		tabHeight = ScreenUtils.dipToPx(context, 35);
		tabWidth = ScreenUtils.dipToPx(context, 70);
		gridSpacing = ScreenUtils.dipToPx(context, 5);
	}

	protected void init(Context context)
	{
		loadDimens(context);
		bgColor = d.getColor(context, R.color.backgroundDefault);
		tabTextColor = d.getColor(context, R.color.colorDownButtonGrey);

		setBackgroundColor(bgColor);

		faceView = new FaceView(getContext(), this);

		// 内容
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, faceAreaHeight + paddingHeight);
		// The face area is faceAreaHeight plus paddingHeight tall, and the tabs sit at the bottom
		// below it.
		faceView.setLayoutParams(params);
		addView(faceView);

		// 标签页
		tabs = new FacePanelTabs(getContext());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, tabHeight);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabs.setHorizontalScrollBarEnabled(false);
		tabs.setHorizontalFadingEdgeEnabled(false);
		tabs.setLayoutParams(params1);
		tabs.setOnTabChangeListener(this);
		addView(tabs);

		// In a layout editor no tab is selected, so FacePanelData is not read there.
		if (!isInEditMode())
		{
			tabs.setCurrentTab(0);
		}
	}

	@SuppressWarnings("unused")
	private void loadFaces()
	{
		if (!isInEditMode())
		{
			FaceItem[] faces = FacePanelData.getInstance().get(0);
			faceView.setFaceItems(faces);
		}
	}

	@Override
	public void onTabChanged(View v, int index)
	{
		// The tab index is used directly as the FacePanelData key, so tab 0 maps to the default
		// set.
		FaceItem[] faces = FacePanelData.getInstance().get(index);
		faceView.setFaceItems(faces);
	}

	// 只显示默认标签，或同时显示泡泡兵标签
	public void setOnlyDefault(boolean isOnly)
	{
		if(isOnly)
		{
			tabs.clearTabs();
			tabs.addTab(" 默认 ", 0);
			// Highlights tab 0 again. The listener fires only if another tab was selected before;
			// otherwise the face area keeps its current items.
			tabs.setCurrentTab(0);
		}
		else
		{
			tabs.clearTabs();
			tabs.addTab(" 默认 ", 0);
			tabs.addTab("泡泡兵", 1);
			tabs.setCurrentTab(0);
		}
	}
	
	private OnFaceClickListener onFaceClickListener = null;

	public OnFaceClickListener getOnFaceClickListener()
	{
		return onFaceClickListener;
	}

	public void setOnFaceClickListener(OnFaceClickListener onItemFaceClick)
	{
		this.onFaceClickListener = onItemFaceClick;
	}

	/** 设置面板背景 **/
	public void setPanelBackgroundColor(int color)
	{
		bgColor = color;
		setBackgroundColor(bgColor);
	}

	/** 设置标签背景 **/
	public void setTabBackgroundColor(int color)
	{
		tabBackgroundColor = color;
		tabs.setBackgroundColor(tabBackgroundColor);
		// Reselecting repaints the buttons so they pick up the new static colour.
		tabs.reselectCurrentTab();
	}
}

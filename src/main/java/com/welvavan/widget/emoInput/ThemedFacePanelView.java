/*
 * A face panel that implements c. It sets its panel and tab colours from colour resources at
 * startup, and sets them again whenever NY is called.
 */
package com.welvavan.widget.emoInput;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.bbs.R;
import com.simple.colorful.c;
import com.simple.colorful.d;

/**
 * 实现了主题更换监听的默认面板
 */
public class ThemedFacePanelView extends FacePanelView implements c
{
	public ThemedFacePanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ThemedFacePanelView(Context context)
	{
		super(context);
	}

	@Override
	protected void init(Context context)
	{
		// Set before super.init because the parent's init runs from its constructor and paints
		// with these statics.
		bgColor = d.getColor(context, R.color.backgroundDefault);
		tabBackgroundColor = d.getColor(context, R.color.backgroundDim);
		super.init(context);
	}

	@Override
	public com.simple.colorful.a.a_2 b(com.simple.colorful.a.a_2 builder)
	{
		return builder;
	}

	@Override
	public void NY()
	{
		// Repaints the panel and tab strip with colours read again for the same resources.
		setPanelBackgroundColor(d.getColor(getContext(), R.color.backgroundDefault));
		setTabBackgroundColor(d.getColor(getContext(), R.color.backgroundDim));
	}
}

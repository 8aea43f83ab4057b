/*
 * Shows a seek amount as text with a fast-forward or rewind icon beside it. The constructors
 * inflate LayoutRes.video_seek_display_view into this layout and keep its tv_jump_time TextView;
 * showJumpTime then only updates that view.
 */
package com.welvavan.widget.topic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.bbs.AppResources.DrawableRes;
import com.welvavan.bbs.AppResources.IdRes;
import com.welvavan.bbs.AppResources.LayoutRes;
import com.welvavan.framework.base.utils.CollectionUtils;

/**
 * 视频快进、快退时显示的View
 */
public class SeekDisplayView extends RelativeLayout {
	
	private TextView jumpTimeView;

	public SeekDisplayView(Context context) {
		this(context, null);
	}

	public SeekDisplayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(LayoutRes.video_seek_display_view, this);

		jumpTimeView = (TextView) findViewById(IdRes.tv_jump_time);
	}
	
	/**
	 * An empty jumpTime returns early and leaves the earlier text and icon visible. Otherwise the
	 * icon is placed at the left of the text at its intrinsic size, and any other compound
	 * drawables are cleared.
	 */
	public void showJumpTime(String jumpTime, boolean isForward) {
		if (CollectionUtils.isEmpty(jumpTime)) {
			return;
		}
		
		jumpTimeView.setText(jumpTime);
		Drawable image;
		if (isForward) {
			image = getContext().getResources().getDrawable(DrawableRes.exo_controls_fastforward);
		} else {
			image = getContext().getResources().getDrawable(DrawableRes.exo_controls_rewind);
		}
		jumpTimeView.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
	}
}

/*
 * A dialog with a title, a message and up to three choice buttons, plus an optional checkbox row
 * and icon row that keep the layout's visibility until a show method makes them visible. The
 * constructors inflate the layout and bind the views. Callers then set text, colours and
 * visibility, register an OnChoiceListener and call showDialog. One shared click listener routes
 * each button by view id to the matching callback, and no path dismisses the dialog, so callbacks
 * must.
 */
package com.welvavan.widget.dialog.standard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.simple.colorful.d;

public class MultiChoiceDialog extends Dialog
{
	
	private Context mContext;
	
	private TextView titleView;
	private TextView messageView;
	private TextView leftChoice;
	private TextView centerChoice;
	private TextView rightChoice;
	private CheckBox additionalCheckBox;
	private TextView additionalChoiceText;
	
	private View additionalIconLayout;
	private ImageView iconView;
	private View additionalChoiceLayout;
	private View splitCenter;
	
	private OnChoiceListener choiceListener;
	
	/**
	 * Dispatches on view id; a click made while no listener is set is dropped without effect.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.tv_left_choice)
			{
				if (choiceListener != null)
				{
					choiceListener.onLeftChoice();
				}
			}
			else if (id == R.id.tv_center_choice)
			{
				if (choiceListener != null)
				{
					choiceListener.onCenterChoice();
				}
			}
			else if (id == R.id.tv_right_choice)
			{
				if (choiceListener != null)
				{
					choiceListener.onRightChoice();
				}
			}
		}
	};
	
	public MultiChoiceDialog(Context context)
	{
		super(context, d.avY());
		mContext = context;
		initViews();
	}
	
	/**
	 * Lets the caller pick the theme in place of the one from d.avY().
	 */
	public MultiChoiceDialog(Context context, int themeResId)
	{
		super(context, themeResId);
		mContext = context;
		initViews();
	}
	
	private void initViews()
	{
		setContentView(R.layout.dialog_type_secondary);
		
		titleView = (TextView)findViewById(R.id.tv_title);
		messageView = (TextView)findViewById(R.id.tv_msg);
		
		additionalChoiceLayout = findViewById(R.id.ll_additional_choice);
		additionalChoiceText = (TextView)findViewById(R.id.tv_additional_choice);
		additionalCheckBox = (CheckBox)findViewById(R.id.cb_additional_choice);
		
		additionalIconLayout = findViewById(R.id.ll_additional_icon);
		iconView = (ImageView)findViewById(R.id.iv_icon);
		
		splitCenter = findViewById(R.id.split_center);
		leftChoice = (TextView)findViewById(R.id.tv_left_choice);
		centerChoice = (TextView)findViewById(R.id.tv_center_choice);
		rightChoice = (TextView)findViewById(R.id.tv_right_choice);
		
		leftChoice.setOnClickListener(clickListener);
		centerChoice.setOnClickListener(clickListener);
		rightChoice.setOnClickListener(clickListener);
		
		// Outside taps do not close the dialog, but back still cancels it without calling any
		// OnChoiceListener method.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}
	
	public void setTitleText(String title)
	{
		// Null or empty input keeps the current title. Each text setter below follows the same
		// rule, so no text can be cleared through them.
		if (!TextUtils.isEmpty(title))
		{
			titleView.setText(title);
		}
	}
	
	public void setTitleVisible(boolean visible)
	{
		if (visible)
			titleView.setVisibility(View.VISIBLE);
		else
			titleView.setVisibility(View.GONE);
	}
	
	/**
	 * Takes a packed ARGB colour value, not a colour resource id; the other colour setters take
	 * the same.
	 */
	public void setTitleColor(@ColorInt int color)
	{
		titleView.setTextColor(color);
	}
	
	public void setMessage(String msg)
	{
		if (!TextUtils.isEmpty(msg))
		{
			messageView.setText(msg);
		}
	}
	
	public void setAdditionalChoiceText(String content)
	{
		if (!TextUtils.isEmpty(content))
		{
			additionalChoiceText.setText(content);
		}
	}
	
	public void setLeftChoiceText(String leftText)
	{
		if (!TextUtils.isEmpty(leftText))
		{
			leftChoice.setText(leftText);
		}
	}
	
	public void setLeftChoiceColor(@ColorInt int color)
	{
		leftChoice.setTextColor(color);
	}
	
	public void setRightChoiceText(String rightText)
	{
		if (!TextUtils.isEmpty(rightText))
		{
			rightChoice.setText(rightText);
		}
	}
	
	public void setRightChoiceColor(@ColorInt int color)
	{
		rightChoice.setTextColor(color);
	}
	
	public void setCenterChoiceText(String centerText)
	{
		if (!TextUtils.isEmpty(centerText))
		{
			centerChoice.setText(centerText);
		}
	}
	
	public void setCenterChoiceColor(@ColorInt int color)
	{
		centerChoice.setTextColor(color);
	}
	
	/**
	 * The show methods only set VISIBLE; nothing in this class hides these rows again.
	 */
	public void showAdditionalIcon()
	{
		additionalIconLayout.setVisibility(View.VISIBLE);
	}
	
	public void setIconResource(int iconRes)
	{
		iconView.setImageResource(iconRes);
	}
	
	public void showAdditionalChoice()
	{
		additionalChoiceLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reflects the checkbox as the user left it, so read it when a choice callback fires to get
	 * the final state.
	 */
	public boolean isAdditionalChecked()
	{
		return additionalCheckBox.isChecked();
	}
	
	public void setAdditionalChecked(boolean checked)
	{
		additionalCheckBox.setChecked(checked);
	}
	
	/**
	 * The centre button and its divider are made visible together.
	 */
	public void showCenterChoice()
	{
		centerChoice.setVisibility(View.VISIBLE);
		splitCenter.setVisibility(View.VISIBLE);
	}
	
	public void setOnChoiceListener(OnChoiceListener callback)
	{
		choiceListener = callback;
	}
	
	public void showDialog()
	{
		// For an Activity that is finishing, show is skipped, since adding a window for it can
		// fail. A null context shows nothing, and any other context shows directly.
		if (mContext != null && mContext instanceof Activity)
		{
			if (!((Activity) mContext).isFinishing())
			{
				show();
			}
		}
		else if(mContext != null)
		{
			show();
		}
	}
	
	public interface OnChoiceListener
	{
		void onLeftChoice();
		
		void onCenterChoice();
		
		void onRightChoice();
	}
}

/*
 * A confirm dialog with a title view whose text and typeface can be set. The constructor inflates
 * the layout and wires the confirm view. Callers fill in the text, register a listener and call
 * showDialog. That call shows nothing for a null context and, for an Activity, shows only while it
 * is not finishing. The confirm click only forwards to the listener and leaves dismissal to it.
 */
package com.welvavan.widget.dialog.standard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.simple.colorful.d;

/**
 * 带标题的对话框，带一个确认按钮
 */
public class TitledDialog extends Dialog
{
	
	private Context mContext;
	
	private TextView titleView;
	private TextView messageView;
	private TextView confirmButton;
	
	private OnTitledConfirmListener confirmListener;
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.tv_confirm)
			{
				if (confirmListener != null)
				{
					confirmListener.onConfirm();
				}
			}
		}
	};
	
	public TitledDialog(Context context)
	{
		super(context, d.avY());
		mContext = context;
		initViews();
	}
	
	private void initViews()
	{
		setContentView(R.layout.dialog_type_primary_with_title);
		
		titleView = (TextView)findViewById(R.id.tv_title);
		messageView = (TextView)findViewById(R.id.tv_msg);
		confirmButton = (TextView)findViewById(R.id.tv_confirm);
		
		confirmButton.setOnClickListener(clickListener);
	}
	
	public void showDialog()
	{
		if (mContext != null)
		{
			if (mContext instanceof Activity)
			{
				if (!((Activity) mContext).isFinishing())
				{
					super.show();
				}
			}
			else
			{
				super.show();
			}
		}
	}
	
	public void setMessage(String message)
	{
		// Null or empty input clears the message, while setTitle and setConfirmText keep their
		// current text on empty input.
		if (TextUtils.isEmpty(message))
		{
			messageView.setText("");
		}
		else
		{
			messageView.setText(message);
		}
	}
	
	public void setConfirmText(String confirm)
	{
		if (!TextUtils.isEmpty(confirm))
		{
			confirmButton.setText(confirm);
		}
	}
	
	public void setTitle(String title)
	{
		if (!TextUtils.isEmpty(title))
		{
			titleView.setText(title);
		}
	}
	
	public void setTypeface(Typeface typeface)
	{
		// A null typeface is ignored, and only the title view's typeface is changed.
		if (typeface != null)
		{
			titleView.setTypeface(typeface);
		}
	}
	
	public void setConfirmListener(OnTitledConfirmListener callback)
	{
		confirmListener = callback;
	}
	
	public interface OnTitledConfirmListener
	{
		void onConfirm();
	}
}

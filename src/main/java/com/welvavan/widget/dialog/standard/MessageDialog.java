/*
 * A single-button message dialog. The constructor inflates the layout and wires the confirm view.
 * Callers then set the message, button text and listener, and call showDialog. Tapping confirm
 * only invokes the listener, and nothing here dismisses the dialog, so the listener must do it.
 */
package com.welvavan.widget.dialog.standard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.simple.colorful.d;

public class MessageDialog extends Dialog
{

	private Context mContext;
	
	private TextView messageView;
	private TextView confirmButton;
	
	private OnConfirmListener confirmListener;
	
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
	
	public MessageDialog(Context context)
	{
		// The value from d.avY() is passed as the Dialog theme resource. The context is kept so
		// showDialog can check whether an owning Activity is finishing.
		super(context, d.avY());
		mContext = context;
		initViews();
	}
	
	private void initViews()
	{
		setContentView(R.layout.include_dialog_four);
		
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
		// A null or empty message clears the text, unlike setConfirmText, which keeps the layout's
		// label.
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
	
	public void setConfirmListener(OnConfirmListener callback)
	{
		confirmListener = callback;
	}
	
	public interface OnConfirmListener
	{
		void onConfirm();
	}
}

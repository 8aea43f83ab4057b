/*
 * Base for tool screens that close on Back and, when the last marker set was the float one, tell
 * FloatManager after finishing. The marker is one static value shared by every subclass, so the
 * most recent mark call decides what the next finish does.
 */
package com.welvavan.ui.tools.activity;

import android.view.KeyEvent;

import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.base.FloatManager;

public class FloatActivity extends BaseActivity {
	private enum FromWhich {
		SelfActivity,
		FloatActivity
	}
	private static FromWhich launchSource = FromWhich.SelfActivity;

	protected static void markSelfSource() {
		launchSource = FromWhich.SelfActivity;
	}
	protected static void markFloatSource() {
		launchSource = FromWhich.FloatActivity;
	}
	protected void finishActivity() {
		finish();
		if(launchSource ==FromWhich.FloatActivity) {
			FloatManager.getInstance().onFloatActivityFinished();
		}
	}
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtnFlag;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			rtnFlag = true;
		} else {
			rtnFlag = super.onKeyDown(keyCode, event);
		}
		return rtnFlag;
	}	
}

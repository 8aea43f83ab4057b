/*
 * Creates Typeface objects from asset paths and keeps them by path in one shared instance, so a
 * font that loads successfully is read from assets only once.
 */
package com.welvavan.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FontCache
{
	private static final String TAG = FontCache.class.getName();

	private Map<String, Typeface> fontMap;
	private AssetManager assetManager;
	private static FontCache instance;

	private FontCache(AssetManager assetManager)
	{
		this.assetManager = assetManager;
		fontMap = new HashMap<String, Typeface>();
	}

	public static FontCache getInstance(AssetManager assetManager)
	{
		// Only the first caller's AssetManager is kept; arguments to later calls are ignored.
		if (instance == null)
		{
			instance = new FontCache(assetManager);
		}
		return instance;
	}

	public Typeface getFont(String assetName)
	{
		Typeface ret = null;
		if (fontMap.containsKey(assetName))
		{
			ret = fontMap.get(assetName);
		}
		else
		{
			try
			{
				ret = Typeface.createFromAsset(assetManager, assetName);
				fontMap.put(assetName, ret);
			}
			catch (RuntimeException ex)
			{
				// A failed load is logged and not stored, so this call returns null and the next
				// call for the same path tries again.
				Log.e(TAG, "getFont: Can't create font from asset.", ex);
			}
		}
		return ret;
	}
}

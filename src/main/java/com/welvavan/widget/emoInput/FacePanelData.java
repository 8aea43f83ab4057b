/*
 * Builds the panel's tab contents once, lazily and under a lock, and serves them by tab index. Tab
 * 0 comes from EmojiManager's codes. Tab 1 is a fixed run of numbered GIF URLs on the configured
 * server.
 */
package com.welvavan.widget.emoInput;

import com.welvavan.http.request.HttpRequest;

import java.util.List;

/**
 * The face sets of the panel's tabs: tab 0 the default emoji, tab 1 the "泡泡兵" stickers, which
 * are GIF pictures on the server.
 */
public class FacePanelData
{
	private static final int STICKER_COUNT = 8;

	private static FacePanelData instance;

	private final FaceItem[][] sets;

	/**
	 * Synchronized so two threads cannot each build an instance on first use.
	 */
	public static synchronized FacePanelData getInstance()
	{
		if (instance == null)
		{
			instance = new FacePanelData();
		}
		return instance;
	}

	private FacePanelData()
	{
		// The array position is the tab index that get expects.
		sets = new FaceItem[][] { createEmojiSet(), createStickerSet() };
	}

	/**
	 * The faces of the tab with this index.
	 */
	public FaceItem[] get(int index)
	{
		// Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return sets[index];
	}

	private static FaceItem[] createEmojiSet()
	{
		EmojiManager emojis = EmojiManager.getInstance();
		List<String> tags = emojis.getTags();
		FaceItem[] items = new FaceItem[tags.size()];
		for (int i = 0; i < items.length; i++)
		{
			FaceItem item = new FaceItem();
			item.type = FaceItem.FACE_TYPE.TYPE_EMOJI;
			item.text = tags.get(i);
			item.resId = emojis.getFaceResId(item.text);
			items[i] = item;
		}
		return items;
	}

	private static FaceItem[] createStickerSet()
	{
		// Reads the server from a system property, falling back to the HttpRequest default when it
		// is not set.
		String server = System.getProperty(HttpRequest.SERVER_PROPERTY, HttpRequest.DEFAULT_SERVER);
		FaceItem[] items = new FaceItem[STICKER_COUNT];
		for (int i = 0; i < items.length; i++)
		{
			FaceItem item = new FaceItem();
			item.type = FaceItem.FACE_TYPE.TYPE_GIF;
			// Numbering starts at 1: item 0 is ".../face/paopaobing/1.gif" and item 7 is
			// ".../8.gif".
			item.imageUrl = server + "/face/paopaobing/" + (i + 1) + ".gif";
			items[i] = item;
		}
		return items;
	}
}

/*
 * Holds the data for one face, either an emoji resource or an image by URL. createDeleteItem
 * builds an emoji item whose text and resource id come from the "[删除]" code through EmojiManager.
 */
package com.welvavan.widget.emoInput;

public class FaceItem
{

	public static enum FACE_TYPE
	{
		TYPE_EMOJI, TYPE_GIF
	}

	public FACE_TYPE type;
	public int resId = 0;
	public String text = "";
	public String name = "";
	public String imageUrl = "";
	public String altUrl = "";
	
	public static FaceItem createDeleteItem()
	{
		FaceItem item = new FaceItem();
		item.type = FACE_TYPE.TYPE_EMOJI;
		String code = "[删除]";
		item.resId = EmojiManager.getInstance().getFaceResId(code);
		item.text = code;
		return item;
	}
}

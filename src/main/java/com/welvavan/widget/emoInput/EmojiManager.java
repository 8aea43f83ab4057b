/*
 * Keeps a single, eagerly built table of emoji codes. The list gives panel order, and the map
 * gives each code's drawable. Shown text and counting share one regex that finds bracketed codes.
 * Matches not in the map are ignored, so any other bracketed text stays as it is.
 */
package com.welvavan.widget.emoInput;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.welvavan.bbs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default emoji set: each code such as "[微笑]" and its picture. Text holds the codes; shown
 * text replaces each known code with its picture.
 */
public class EmojiManager
{
	private static final String DELETE_CODE = "[删除]";
	/**
	 * Matches a bracket, one or more characters that are not brackets, and a closing bracket. In
	 * "[[微笑]" only "[微笑]" matches.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * Built when the class loads, so the table is complete before any caller can get the instance.
	 */
	private static final EmojiManager instance = new EmojiManager();

	/**
	 * Panel order is the order of the add calls.
	 */
	private final List<String> tags = new ArrayList<String>();
	private final Map<String, Integer> faces = new HashMap<String, Integer>();

	public static EmojiManager getInstance()
	{
		return instance;
	}

	private EmojiManager()
	{
		add("[微笑]", R.drawable.emoji_face_01);
		add("[撇嘴]", R.drawable.emoji_face_02);
		add("[色]", R.drawable.emoji_face_03);
		add("[发呆]", R.drawable.emoji_face_04);
		add("[得意]", R.drawable.emoji_face_05);
		add("[流泪]", R.drawable.emoji_face_06);
		add("[害羞]", R.drawable.emoji_face_07);
		add("[闭嘴]", R.drawable.emoji_face_08);
		add("[睡]", R.drawable.emoji_face_09);
		add("[大哭]", R.drawable.emoji_face_10);
		add("[尴尬]", R.drawable.emoji_face_11);
		add("[发怒]", R.drawable.emoji_face_12);
		add("[调皮]", R.drawable.emoji_face_13);
		add("[呲牙]", R.drawable.emoji_face_14);
		add("[惊讶]", R.drawable.emoji_face_15);
		add("[难过]", R.drawable.emoji_face_16);
		add("[酷]", R.drawable.emoji_face_17);
		add("[冷汗]", R.drawable.emoji_face_18);
		add("[抓狂]", R.drawable.emoji_face_19);
		add("[吐]", R.drawable.emoji_face_20);
		add("[偷笑]", R.drawable.emoji_face_21);
		add("[可爱]", R.drawable.emoji_face_22);
		add("[白眼]", R.drawable.emoji_face_23);
		add("[傲慢]", R.drawable.emoji_face_24);
		add("[饥饿]", R.drawable.emoji_face_25);
		add("[困]", R.drawable.emoji_face_26);
		add("[惊恐]", R.drawable.emoji_face_27);
		add("[流汗]", R.drawable.emoji_face_28);
		add("[憨笑]", R.drawable.emoji_face_29);
		add("[奋斗]", R.drawable.emoji_face_30);
	}

	private void add(String code, int resId)
	{
		// A duplicate code would be listed twice while the map kept only the later resource.
		tags.add(code);
		faces.put(code, resId);
	}

	/**
	 * Every emoji code, in panel order (the delete key is not one of them).
	 */
	public List<String> getTags()
	{
		return tags;
	}

	/**
	 * The picture of an emoji code or of the delete key "[删除]"; 0 for an unknown code.
	 */
	public int getFaceResId(String code)
	{
		// The delete key is checked before the map, so it has a picture without being counted or
		// offered in the panel.
		if (DELETE_CODE.equals(code))
		{
			return R.drawable.emoji_face_delete;
		}
		Integer resId = faces.get(code);
		return resId == null ? 0 : resId;
	}

	/**
	 * The text with every known emoji code from index start on shown as its picture, faceSize
	 * pixels square. Unknown codes stay as text.
	 */
	public CharSequence buildSpannable(Context context, String text, int faceSize, int start)
	{
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = CODE_PATTERN.matcher(text);
		// Only codes at or after start become pictures. The text before start is still copied into
		// the result unchanged.
		matcher.region(start, text.length());
		while (matcher.find())
		{
			Integer resId = faces.get(matcher.group());
			if (resId != null)
			{
				Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
				// An ImageSpan sizes itself from the drawable's bounds, so these bounds set each
				// face to faceSize square.
				drawable.setBounds(0, 0, faceSize, faceSize);
				// The span covers exactly the code. In "a[微笑][x]" it covers indices 1 to 5, and
				// "[x]" stays text. Exclusive ends keep typed text at either edge out of the
				// picture.
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * How many known emoji codes the text holds.
	 */
	public int countEmoji(String text)
	{
		int count = 0;
		Matcher matcher = CODE_PATTERN.matcher(text);
		// Scans the whole text from index 0. "[删除]" is not in the map, so it is never counted.
		while (matcher.find())
		{
			if (faces.containsKey(matcher.group()))
			{
				count++;
			}
		}
		return count;
	}
}

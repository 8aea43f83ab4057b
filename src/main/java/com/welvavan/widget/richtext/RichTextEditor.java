/*
 * Runs a scrollable post editor made of one vertical list of views: a title box at position 0, a
 * thin divider at 1, then text boxes and image blocks mixed in any order from position 2 on. Focus
 * changes, image insertion, deletes and backspace merges all keep currentEdit pointing at the text
 * box where the next image goes. The getters skip the first two children and read the rest in
 * order, by class or by view tag, to build item lists, tagged markup, upload markup or plain text.
 * The photo list is kept apart from the views, so addPhoto and removePhoto must be called as
 * images are added and deleted.
 */
package com.welvavan.widget.richtext;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.framework.base.utils.ExifUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.widget.emoInput.EmojiManager;
import com.simple.colorful.d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RichTextEditor extends ScrollView
{
	private static final String TAG = "RichTextEditor";

	/**
	 * Upper bound checked by addPhoto; a photo added past it is silently ignored.
	 */
	public static final int MAX_PHOTO_COUNT = 9;
	/**
	 * Used as a dp value when converted into editPadding, but also passed unconverted as a raw
	 * pixel bottom padding for content boxes.
	 */
	private static final int PADDING_BOTTOM = 10;
	/**
	 * Longest side, in pixels, that calcImageSize allows before scaling the stored width and
	 * height down.
	 */
	private static final int MAX_IMAGE_SIZE = 4096;
	
	private LayoutInflater mInflater;
	private LinearLayout container;
	private LayoutTransition layoutTransition;
	private EditText titleEdit;
	/**
	 * Text box that receives the next inserted image; updated by the focus listener, insertImage,
	 * backspace merges and deleteImage.
	 */
	private EditText currentEdit;
	/**
	 * Main body box, normally at position 2; replaced in insertEditText when it was removed and
	 * only the title and divider remain.
	 */
	private EditText contentEdit;
	private int defaultIndex = 1;   // 默认编辑框的index
	/**
	 * 10dp in pixels; used as the side padding of every text box and as the container's bottom
	 * margin.
	 */
	private int editPadding = 0;
	private int screenWidth = 0;
	/**
	 * 22dp in pixels, passed to the emoji spannable builder each time text is set
	 * programmatically.
	 */
	private int textSize = 0;
	/**
	 * Set on the title box so the focus listener can tell it apart from other text boxes by id.
	 */
	private static final int TITLE_ID = 291;

	/**
	 * Y of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a scroll.
	 */
	private float touchDownY;

    /**
     * Index of the child last handed to deleteImage; mergeEditText reads it as the position of the
     * lower box.
     */
    private int selectedIndex = 0;

    /**
     * Photos the caller registered, kept separately from the image views; deleteImage removes the
     * matching entry.
     */
    private ArrayList<PictureUnit> photoList = new ArrayList<PictureUnit>();

    private EditorTouchListener editorTouchListener;
    private TextLengthListener textLengthListener;
    private ImageDeleteListener imageDeleteListener;
    private TitleFocusListener titleFocusListener;

    /**
     * Tags set on each child view; getTaggedContent and getUploadContent choose the output format
     * by these values.
     */
    public static final String VIEW_TYPE_TEXT = "view_type_text";
    public static final String VIEW_TYPE_IMAGE = "view_type_image";
    public static final String VIEW_TYPE_GIF = "view_type_gif";
    public static final String VIEW_TYPE_SPLIT = "view_type_split";

	public RichTextEditor(Context context)
	{
		this(context, null);
	}

	public RichTextEditor(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Builds the fixed top of the editor in order: container, title box, divider, content box. The
	 * getters depend on this order because they start reading at index 2.
	 */
	private void init(Context context) 
	{
		mInflater = LayoutInflater.from(context);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// Animated add/remove is only set up on Honeycomb and later, where LayoutTransition
		// exists.
		if (DeviceUtils.hasHoneycomb()) {
            setupLayoutTransition();
        }

		editPadding = ScreenUtils.dipToPx(getContext(), PADDING_BOTTOM);
		screenWidth = ScreenUtils.getScreenWidth(context);
		textSize = ScreenUtils.dipToPx(getContext(), 22);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = editPadding;
		addView(container, layoutParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleEdit = createEditText(ScreenUtils.dipToPx(getContext(), 12),ScreenUtils.dipToPx(getContext(), 12));
        // createEditText attaches the text watcher to every box; removing it here keeps title
        // typing from firing the content length recount.
        titleEdit.removeTextChangedListener(textWatcher);
        titleEdit.setHint("填写标题, 5~32个字符");
        titleEdit.setId(TITLE_ID);
		titleEdit.setTextSize(18);
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        titleEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        titleEdit.setSingleLine(false);
        titleEdit.setMaxLines(2);
        View splitView = createSplitView();
        LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		contentEdit = createEditText(editPadding, PADDING_BOTTOM);
        contentEdit.setHint("填写内容, 5~2000个字符");

        container.addView(titleEdit, params);
        container.addView(splitView, splitParams);
        container.addView(contentEdit, params);

		// Until a content box takes focus, an inserted image goes right after the title.
		currentEdit = titleEdit;
	}

	private View createSplitView(){
        View view = mInflater.inflate(AppResources.LayoutRes.include_split_thin, null);
        view.setTag(VIEW_TYPE_SPLIT);
        return view;
    }

    /**
     * 处理软键盘backSpace回退事件
     */
    private OnKeyListener keyListener = new OnKeyListener() {
        // Returns false so the text box still performs its own delete after a possible merge.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                EditText et = (EditText) v;
                mergeWithPrevious(et);
            }
            return false;
        }
    };

    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        // Runs on focus loss as well as gain, so currentEdit is whichever box last changed focus.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText et = (EditText) v;
			currentEdit = et;
            if(v.getId() == titleEdit.getId()){
				if(titleFocusListener != null)
				titleFocusListener.onTitleFocusChanged(hasFocus);
			}
        }
    };

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(editorTouchListener != null) {
				editorTouchListener.onEditorTouched();
			}
		}
	};

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(editorTouchListener != null) {
				editorTouchListener.onEditorTouched();
			}
			return false;
		}
	};

    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close icon sits directly inside the image block, so its parent is the block that
            // deleteImage removes.
            RelativeLayout parent = (RelativeLayout) v.getParent();
            deleteImage(parent);
        }
    };


    /**
     * A tap at or below the top of the last child focuses that box and opens the keyboard when the
     * last child is a text box; other touches go to the ScrollView as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float touchUpY = ev.getY();
                // A move of more than 10 pixels between down and up counts as a scroll, and the
                // event is passed on unhandled.
                if (touchUpY < touchDownY - 10 || touchUpY > touchDownY + 10) {
                    break;
                }

                int[] location = new int[2];
                View lastChild = container.getChildAt(container.getChildCount() - 1);
                lastChild.getLocationOnScreen(location);
                float lastY = location[1];
                // The tap's screen Y is compared with the last child's top as reported by
                // getLocationOnScreen. The tap is only handled when the last child is a text box.
                if (ev.getRawY() >= lastY && (lastChild instanceof EditText)) {
                    EditText etLast = (EditText) lastChild;
                    //如果最后的编辑框没有焦点， 则将光标移动到文字末尾
                    if (!etLast.isFocused()) {
                        etLast.setSelection(etLast.getText().length());
                    }
                    etLast.setFocusable(true);
                    etLast.setFocusableInTouchMode(true);
                    etLast.requestFocus();
                    InputMethodManager imm = (InputMethodManager) etLast.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etLast, 0);

                    if(editorTouchListener != null){
                        editorTouchListener.onEditorTouched();
                    }
                    // Consumes the tap so the ScrollView does not handle it again.
                    return true;
                }

				break;
		    default:
                break;
        }
    	return super.onTouchEvent(ev);
    }

    /**
     * 光标在起始位置时, 将当前编辑框的文字合并到上一个编辑框, 然后删掉当前的
     *
     * @param editText 触发回退事件的编辑框
     */
    private void mergeWithPrevious(EditText editText) {
        // Only acts when the cursor is at the very start; a backspace anywhere else deletes text
        // as usual.
        int start = editText.getSelectionStart();
        if (start == 0) { //起始位置
            int index = container.indexOfChild(editText);
            // When the previous child is an image block or any other non-text view, nothing is
            // merged.
            View preView = container.getChildAt(index - 1);

            if (null != preView) {
                if (preView instanceof RelativeLayout) {    //图片View
                    return;
                } else if (preView instanceof EditText) {   //文本框
                    // 获取两个编辑框的文字内容
                    EditText preEdit = (EditText) preView;
                    String preStr = preEdit.getText().toString();
                    String curStr = editText.getText().toString();
                    //合并文字
                    container.removeView(editText);
                    String str = preStr + curStr;
                    // The text is joined before it is set, so emoji spans are rebuilt over the
                    // whole merged string.
                    preEdit.setText(CollectionUtils.isEmpty(str) ? str : EmojiManager.getInstance().buildSpannable(getContext(), str, textSize, 0));
                    preEdit.requestFocus();

                    // Puts the cursor at the join point. Example: "ab" merged with "cd" gives
                    // "abcd" with the cursor at 2.
                    preEdit.setSelection(preStr.length(), preStr.length());
					currentEdit = preEdit;
                }
            }
        }
    }


    /**
     * 删除图片
     */
    private void deleteImage(View view) {
        // Removes the image block, its photo entry and, when empty, the text box right after it.
        int index = container.indexOfChild(view);
        selectedIndex = index;

        View nextView = container.getChildAt(index + 1);
        List<EditItemInfo> dataList = getEditItemList();
        if(index < 2)
            return;

        // getEditItemList has one entry per child from index 2 on, so entry index - 2 belongs to
        // this block.
        EditItemInfo editInfo = dataList.get(index - 2);
        removePhoto(editInfo.picture);
        container.removeView(view);

        if (imageDeleteListener != null) {
            imageDeleteListener.onImageDeleted();
        }

        // A following text box is only removed when empty, so text written after the image
        // survives. If it was currentEdit, the view just before the deleted image becomes current,
        // but only when that view is a text box.
        if(nextView != null && nextView instanceof EditText){
           String content = ((EditText) nextView).getText().toString();
            if(CollectionUtils.isEmpty(content)){
                container.removeView(nextView);
                if (nextView == currentEdit) {
                    setCurrentEditIndex(index - 1);
                }
            }
        }
    }

	/**
	 * Leaves only the title and divider, which makes the next insertEditText create a new content
	 * box.
	 */
	public void removeContentEdit(){
		container.removeView(contentEdit);
	}

    public void setTitle(String title){
		titleEdit.setText(title);
	}

	public EditText getTitleEdit(){
		return titleEdit;
	}

	public String getTitle(){
		return titleEdit.getText().toString();
	}

    public int getItemCount() {
		return container.getChildCount();
    }

	public int getCurrentEditIndex(){
		return container.indexOfChild(currentEdit);
	}

	public int getCursorPosition(){
		return currentEdit.getSelectionStart();
	}

	/**
	 * Out-of-range indexes and non-text children are ignored, leaving currentEdit unchanged.
	 */
	public void setCurrentEditIndex(int index){
		View view = container.getChildAt(index);
		if (null != view) {
			if(view instanceof EditText){
				currentEdit = (EditText)view;
			}
		}
	}

	public EditText getCurrentEdit(){
		return currentEdit;
	}

    public EditText getContentEdit(){
        return contentEdit;
    }

    /**
     * True only while currentEdit is the title box, which sits at index 0.
     */
    public boolean isFirstEditFocused(){
        int index = container.indexOfChild(currentEdit);
        if(index == 0){
            return true;
        }
        return false;
    }

    /**
     * 初始化 LayoutTransition
     */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupLayoutTransition() {
		layoutTransition = new LayoutTransition();
		container.setLayoutTransition(layoutTransition);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // The condition has an empty body, so this listener has no effect beyond being
                // registered.
                if (!transition.isRunning() && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                }
            }
        });
		// Duration in milliseconds for every add and remove animation in the container.
		layoutTransition.setDuration(300);
	}

	/**
	 * 合并上一个edittext和下一个edittext
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void mergeEditText() {
        // Expects selectedIndex to point at the lower of two adjacent text boxes; does nothing
        // unless both views are text boxes.
        View view1 = container.getChildAt(selectedIndex - 1);
        View view2 = container.getChildAt(selectedIndex);
		
		if (view1 != null && view1 instanceof EditText
                && view2 != null && view2 instanceof EditText) {
			Logger.i("mergeEditText", "EditText");
			
			EditText edt1 = (EditText) view1;
			EditText edt2 = (EditText) view2;
			
			String text1 = edt1.getText().toString();
			String text2 = edt2.getText().toString();
			String str = null;
			// The texts are joined with a newline only when the lower box has text, and the cursor
			// is placed at the end of the upper box's old text.
			if (text2.length() > 0) {
				str = text1 + "\n" + text2;
			} else {
				str = text1;
			}
			
			// Clears the container's layout transition before the removal, and it is not set again
			// here.
			container.setLayoutTransition(null);
			container.removeView(edt2);
			edt1.setText(CollectionUtils.isEmpty(str) ? str : EmojiManager.getInstance().buildSpannable(getContext(), str, textSize, 0));
			edt1.requestFocus();
			edt1.setSelection(text1.length(), text1.length());
		}
	}

    /**
     * 生成文本输入框
     */
    private EditText createEditText(int paddingTop, int paddingBottom) {
        // Every text box gets the same key, focus, click, touch and text listeners; paddingTop and
        // paddingBottom are in pixels.
        EditText editText = (EditText) mInflater.inflate(AppResources.LayoutRes.item_hybrid_edittext, null);
        editText.setTag(VIEW_TYPE_TEXT);
        editText.setOnKeyListener(keyListener);
        editText.setOnFocusChangeListener(focusChangeListener);
        editText.setOnClickListener(clickListener);
        editText.setOnTouchListener(touchListener);
        editText.addTextChangedListener(textWatcher);
        editText.setPadding(editPadding, paddingTop, editPadding, paddingBottom);
        return editText;
    }

    /**
     * Shared by all content boxes: after any edit it sums the lengths of every non-title text box
     * and reports the total.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
			int length = 0;
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if(view instanceof EditText && view != titleEdit){
					Editable edit = ((EditText)view).getText();
					if(edit != null){
						length += edit.length();
					}
                }
            }

			if(textLengthListener != null){
				textLengthListener.onTextLengthChanged(length);
			}

			// The content hint shows only while all content boxes are empty.
			if(length > 0)
				contentEdit.setHint("");
			else
				contentEdit.setHint("填写内容, 5~2000个字符");

        }
    };

    /**
     * 生成图片View
     */
    private RelativeLayout createImageLayout(boolean isGif) {
        // GIF and still images share one layout and differ only in their tag, which picks the
        // output format later.
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(AppResources.LayoutRes.item_hybrid_edit_image, null);
        if(isGif)
            layout.setTag(VIEW_TYPE_GIF);
        else
            layout.setTag(VIEW_TYPE_IMAGE);
        ImageView delView = (ImageView) layout.findViewById(AppResources.IdRes.image_close);
        delView.setOnClickListener(deleteClickListener);
        return layout;
    }

    /**
     * 计算图片宽高, 最长边不超过MAX_IMAGE_SIZE, 旋转90或270度时交换宽高
     *
     * @param imageUnit
     *            图片信息
     */
    private void calcImageSize(PictureUnit imageUnit) {

        // Fills the unit's width and height from the file header, scaled so neither side exceeds
        // MAX_IMAGE_SIZE, then swapped for 90 or 270 degree EXIF rotation.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUnit.localPath, options);

        // The longer side is scaled to the limit. Example: 8000x2000 becomes 4096 wide and
        // 2000*4096/8000 = 1024 high.
        if(options.outWidth>MAX_IMAGE_SIZE && options.outWidth>=options.outHeight){
            imageUnit.width=MAX_IMAGE_SIZE;
            imageUnit.height=options.outHeight*MAX_IMAGE_SIZE/options.outWidth;
        }else if(options.outHeight>MAX_IMAGE_SIZE){
            imageUnit.width=options.outWidth*MAX_IMAGE_SIZE/options.outHeight;
            imageUnit.height=MAX_IMAGE_SIZE;
        }else{
            imageUnit.width=options.outWidth;
            imageUnit.height=options.outHeight;
        }

		int rotate = ExifUtils.getRotation(imageUnit.localPath);
		// Swapping after scaling gives display orientation. Example: a 4000x3000 file rotated 90
		// stores 3000x4000.
		if (rotate == 90 || rotate == 270) {
			int temp = imageUnit.width;
			imageUnit.width = imageUnit.height;
			imageUnit.height = temp;
		}
    }

    /**
     * 在光标位置插入图片, 光标后的文字放到图片后面新的EditText中
     *
     * @param imageUnit 图片信息
     */
    public void insertImage(PictureUnit imageUnit){
        if(imageUnit != null){

            calcImageSize(imageUnit);

            // Splits the current box at the cursor: text before it stays, the image goes next, and
            // text after it moves to a new box below the image. Example: "abcdef" with cursor 3
            // keeps "abc", adds the image, then a box with "def" and the cursor at 0.
            String lastEditStr = currentEdit.getText().toString();
            int cursorIndex = currentEdit.getSelectionStart();
            // Both halves are trimmed, so spaces around the cursor are dropped.
            String editStr1 = lastEditStr.substring(0, cursorIndex).trim();
            int lastEditIndex = container.indexOfChild(currentEdit);

            // An empty box is not split; the image and an empty box are simply added after it.
            if(lastEditStr.length() == 0){

                addImageView(lastEditIndex+1,imageUnit);
                currentEdit = insertEditText(lastEditIndex+2, "");
                currentEdit.requestFocus();
            }else{
                currentEdit.setText(CollectionUtils.isEmpty(editStr1) ? editStr1 : EmojiManager.getInstance().buildSpannable(getContext(), editStr1, textSize, 0));
                String editStr2 = lastEditStr.substring(cursorIndex).trim();
                addImageView(lastEditIndex+1,imageUnit);
                currentEdit = insertEditText(lastEditIndex+2, editStr2);
                currentEdit.requestFocus();
                currentEdit.setSelection(0);
            }

			ScreenUtils.showKeyboard(currentEdit, 0);
        }
    }

    /**
     * 在特定位置插入EditText
     *
     * @param index 位置
     * @param editStr EditText显示的文字
     */
    public EditText insertEditText(int index, String editStr) {
        EditText edt;
		// Two children means only title and divider remain, so the new box becomes the content box
		// with its padding and hint. Any other box gets a 10 pixel top padding.
		if(container.getChildCount() == 2){
			edt = createEditText(editPadding, PADDING_BOTTOM);
			contentEdit = edt;
			edt.setHint("填写内容, 5~2000个字符");
		}else {
			edt = createEditText(10, PADDING_BOTTOM);
		}
		container.addView(edt, index);
        // Empty text is set as is; any other text is rebuilt as an emoji spannable.
        edt.setText(CollectionUtils.isEmpty(editStr) ? editStr : EmojiManager.getInstance().buildSpannable(getContext(), editStr, textSize, 0));

        return edt;
    }

    /**
     * 在特定位置添加ImageView
     */
    public void addImageView(int index, PictureUnit imageUnit) {
        if(imageUnit != null){
            RelativeLayout imageLayout;
            if(imageUnit.getIsGif())
                imageLayout = createImageLayout(true);
            else
                imageLayout = createImageLayout(false);

            TextView tvLongPic = (TextView) imageLayout.findViewById(AppResources.IdRes.tv_long_pic);
            tvLongPic.setVisibility(View.GONE);
            RichImageView imageView = (RichImageView) imageLayout.findViewById(AppResources.IdRes.edit_imageView);
            // The picture is stored on the view so getEditItemList and the content getters can
            // read it back.
            imageView.setPicture(imageUnit);

            // A local file is loaded first; the URL is used only when the file is missing and the
            // URL is not empty. With neither, only the size below is applied.
            if (FileUtils.exists(imageUnit.localPath)) {
                File file = new File(imageUnit.localPath);
                loadLocalImage(file, imageView ,imageUnit);
            }else if (!CollectionUtils.isEmpty(imageUnit.url)) {
                loadImageUrl(imageUnit.url, imageView ,imageUnit);
            }

            int finalWidth ;
            int finalHeight ;
            // Fits the image to screen width, by width if it is wider or by height if it is
            // taller, and keeps its size when both sides fit. Example with screenWidth 1080:
            // 500x300 shows at 1080x648, and 400x600 stays 400x600.
            if(imageUnit.width < screenWidth){
                if(imageUnit.width > imageUnit.height){
                    finalWidth = screenWidth;
                    finalHeight = screenWidth * imageUnit.height / imageUnit.width;
                }else{
                    if(imageUnit.height > screenWidth){
                        finalWidth = screenWidth * imageUnit.width / imageUnit.height;
                        finalHeight = screenWidth;
                    }else{
                        finalWidth = imageUnit.width;
                        finalHeight = imageUnit.height;
                    }
                }
            }else{
                if(imageUnit.width < imageUnit.height){
                    finalWidth = screenWidth * imageUnit.width / imageUnit.height;
                    finalHeight = screenWidth;
                }else{
                    finalWidth = screenWidth;
                    finalHeight = screenWidth * imageUnit.height / imageUnit.width;
                }
            }

            // Images longer than three times their other side, and longer than the screen width,
            // get a fixed box with the long-picture label. Example: 2000x500 on a 1080 screen
            // shows at 1080x540, and 300x2000 shows at 540x1080.
            if(imageUnit.width > screenWidth && imageUnit.width > imageUnit.height * 3){
                finalWidth = screenWidth;
                finalHeight = screenWidth / 2;
                tvLongPic.setVisibility(View.VISIBLE);
            }else if(imageUnit.height > screenWidth && imageUnit.height > imageUnit.width * 3){
                finalWidth = screenWidth / 2;
                finalHeight = screenWidth;
                tvLongPic.setVisibility(View.VISIBLE);
            }

            //图片宽高过小时，使用最小尺寸
            int defaultSize = ScreenUtils.dipToPx(getContext(), 30);
            // Each side is raised to at least 30dp so tiny images stay visible and tappable.
            if(finalWidth <= defaultSize)
                finalWidth = defaultSize;
            if(finalHeight <= defaultSize)
                finalHeight = defaultSize;

			RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
                    finalWidth,
                    finalHeight);

            imageView.setLayoutParams(pl);

            container.addView(imageLayout, index);
        }
    }

    /**
     * Values stored in EditItemInfo.type: 0 for text boxes, 1 for image blocks.
     */
    public enum ViewDataType
    {
        TEXT(0),IMAGE(1);

        int m_val;
        ViewDataType(int val) {
            m_val = val;
        }

        public int getValue() {
            return m_val;
        }
    }

	/**
	 * One entry per editor child after the divider: text is set for text boxes and picture for
	 * image blocks.
	 */
	public class EditItemInfo{
		public int type;
		public String text;
		public PictureUnit picture;
	};


    /**
     * 获取创建帖子内容的图文混排信息
     *
     * @return List<EditItemInfo>
     */
    public List<EditItemInfo> getEditItemList() {
        List<EditItemInfo> list = new ArrayList<EditItemInfo>();
        int count = container.getChildCount();
        //前两个View(标题和分割线)不读取，从index 2的Item开始读取
        for (int i = 2; i < count; i++) {
            View itemView = container.getChildAt(i);
            EditItemInfo itemInfo = new EditItemInfo();
            // A child that is neither a text box nor an image block still adds an entry with
            // default fields, keeping list positions equal to child index minus 2.
            if (itemView instanceof EditText) {
				EditText item = (EditText) itemView;
                itemInfo.type = ViewDataType.TEXT.getValue();
				itemInfo.text = item.getText().toString();
            } else if (itemView instanceof RelativeLayout) {
				RichImageView item = (RichImageView) itemView.findViewById(AppResources.IdRes.edit_imageView);
                itemInfo.type = ViewDataType.IMAGE.getValue();
				itemInfo.picture = item.getPicture();
            }

            list.add(itemInfo);
        }
        return list;
    }

	/**
	 * 生成带标签的内容，文字为<text>文字</text>，图片为<image>fid,width,height</image>，
	 * gif为<gif>url,width,height@@gifUrl</gif>
	 *
	 * @return String
	 */
	public String getTaggedContent() {
		// Output is the tagged pieces joined in view order with no separators. Example:
		// "<text>hi</text><image>fid,640,480</image>". Text is appended as typed, and views with
		// other tags are skipped.
		StringBuilder sb = new StringBuilder();
		int count = container.getChildCount();
		//前两个View(标题和分割线)不读取，从index 2的Item开始读取
		for (int i = 2; i < count; i++) {
			View itemView = container.getChildAt(i);
            String viewType = (String)(itemView.getTag());
            if(VIEW_TYPE_TEXT.equals(viewType)){
                EditText item = (EditText) itemView;
                sb.append("<text>");
                sb.append(item.getText().toString());
                sb.append("</text>");
            }else if(VIEW_TYPE_IMAGE.equals(viewType)){
                RichImageView item = (RichImageView) itemView.findViewById(AppResources.IdRes.edit_imageView);
                sb.append("<image>");
                sb.append(String.format("%s,%d,%d",
                        item.getPicture().fid,
                        item.getPicture().width,
                        item.getPicture().height));
                sb.append("</image>");
            }else if(VIEW_TYPE_GIF.equals(viewType)){
                RichImageView item = (RichImageView) itemView.findViewById(AppResources.IdRes.edit_imageView);
                sb.append("<gif>");
                // Stores the still-image url and the gif url in one element, separated by "@@"
                // after the size.
                sb.append(String.format("%s,%d,%d@@%s",
                        item.getPicture().url,
                        item.getPicture().width,
                        item.getPicture().height, item.getPicture().gifUrl));
                sb.append("</gif>");
            }
		}

		return sb.toString();
	}
	
	/**
	 * 生成上传内容，文字为<text>文字</text>，图片为<image>url,width,height</image>，
	 * url为远程图片的url，否则为本地路径
	 *
	 * @return String
	 */
	public String getUploadContent() {
		StringBuilder sb = new StringBuilder();
		int count = container.getChildCount();
		//前两个View(标题和分割线)不读取，从index 2的Item开始读取
		for (int i = 2; i < count; i++) {
			View itemView = container.getChildAt(i);
            String viewType = (String)(itemView.getTag());
            if(VIEW_TYPE_TEXT.equals(viewType)){
                EditText item = (EditText) itemView;
                sb.append("<text>");
                sb.append(item.getText().toString());
                sb.append("</text>");
            }else if(VIEW_TYPE_IMAGE.equals(viewType)){
                RichImageView item = (RichImageView) itemView.findViewById(AppResources.IdRes.edit_imageView);
                String url = null;
                // The stored url is used when it parses as a network URI; otherwise the local path
                // is written. GIF blocks are not written at all.
                if(ImageUtils.isNetworkUri(ImageUtils.parseUri(item.getPicture().url)))
                    url = item.getPicture().url;
                else
                    url = item.getPicture().localPath;
				sb.append("<image>");
				sb.append(String.format("%s,%d,%d",
						url,
						item.getPicture().width,
						item.getPicture().height));
                sb.append("</image>");
            }
		}

		return sb.toString();
	}

	/**
	 * 获取所有编辑框的纯文本内容
	 *
	 * @return String
	 */
	public String getPlainText() {

		StringBuilder sb = new StringBuilder();
		int count = container.getChildCount();
		//前两个View(标题和分割线)不读取，从index 2的Item开始读取
		for (int i = 2; i < count; i++) {
			View itemView = container.getChildAt(i);
			if (itemView instanceof EditText) {
				EditText item = (EditText) itemView;
				String text = item.getText().toString();
				// Each box's text is followed by a newline, and the final trim also removes
				// surrounding whitespace from the first and last boxes.
				sb.append(text).append("\n");
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Both loaders request a center-cropped image resized to the unit's stored width and height,
	 * with a placeholder until it loads.
	 */
	private void loadImageUrl(String mImageUrl, PaintView mImageView, PictureUnit unit) {
        mImageView.placeHolder(d.isDayMode()?
                AppResources.DrawableRes.place_holder_normal:
				AppResources.DrawableRes.place_holder_night_normal).
				scaleType(ImageView.ScaleType.CENTER_CROP).
						resize(unit.width, unit.height).
						setUri(ImageUtils.parseUri(mImageUrl)).load();
	}

	private void loadLocalImage(File localFile, PaintView mImageView, PictureUnit unit) {
        mImageView.placeHolder(d.isDayMode()?
                        AppResources.DrawableRes.place_holder_normal:
						AppResources.DrawableRes.place_holder_night_normal).
				scaleType(ImageView.ScaleType.CENTER_CROP).
						resize(unit.width, unit.height).
						setUri(ImageUtils.fromFile(localFile)).load();
	}

	public void addPhoto(PictureUnit photo){
        if(photo != null){
            if(photoList.size() < RichTextEditor.MAX_PHOTO_COUNT) {
                photoList.add(photo);
            }
        }
    }

    public void removePhoto(PictureUnit editPhoto){
        photoList.remove(editPhoto);
    }

	public void clearPhotosAndImages(){
		photoList.clear();

		int count = container.getChildCount();
		//保留前三个View(标题、分割线和内容框)，删除之后的View
		for (int i = count - 1; i >= 3; i--) {
			View itemView = container.getChildAt(i);
			container.removeView(itemView);
		}
	}

    /**
     * 获取编辑列表的图片列表
     *
     * @return List<PictureUnit>
     */
    public ArrayList<PictureUnit> getPhotos(){
        // Returns a new list with only the photos whose local file still exists; photos that have
        // only a URL are left out.
        ArrayList<PictureUnit> list = new ArrayList<PictureUnit>();
		
		for (PictureUnit photo : photoList) {
			if (!CollectionUtils.isEmpty(photo.localPath) && FileUtils.exists(photo.localPath)) {
				list.add(photo);
			}
		}
		
        return list;
    }
	
	public interface EditorTouchListener {
		void onEditorTouched();
	}

	public interface TextLengthListener{
		void onTextLengthChanged(int length);
	}

    public interface ImageDeleteListener{
        void onImageDeleted();
    }

	public interface TitleFocusListener{
		void onTitleFocusChanged(boolean hasFocus);
	}

	/**
	 * All four listener setters replace any earlier listener; passing null turns the callback off.
	 */
	public void setEditorTouchListener(EditorTouchListener listener){
		editorTouchListener = listener;
	}

	public void setTextLengthListener(TextLengthListener listener){
		textLengthListener = listener;
	}

    public void setImageDeleteListener(ImageDeleteListener listener){
        imageDeleteListener = listener;
    }

	public void setTitleFocusListener(TitleFocusListener titleCursorChangeListener) {
		titleFocusListener = titleCursorChangeListener;
	}
}

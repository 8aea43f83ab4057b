/*
 * Shows a full-screen guide overlay in a PopupWindow that steps through a list of cases, one per
 * touch. Each add method turns a view or a rectangle into a CaseItem and appends it, and show
 * opens the popup and displays case 0. showCase copies that case's target and highlight into
 * fields, pads the layout to place the tip image above or below the target, and invalidates.
 * onDraw then paints a translucent mask into an off-screen bitmap and lets the highlight cut its
 * shape out. A touch-down moves to the next case; after the last one it dismisses the popup and
 * frees the bitmap.
 */
package com.welvavan.widget.caseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;

import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.widget.caseview.highlight.CircleHighlight;
import com.welvavan.widget.caseview.highlight.Highlight;
import com.welvavan.widget.caseview.highlight.RectHighlight;
import com.welvavan.widget.caseview.highlight.RoundRectHighlight;
import com.welvavan.widget.caseview.target.Target;

import java.util.ArrayList;
import java.util.List;

public class CaseView extends FrameLayout {
    private static final int defaultMaskColor = 0x99000000;
    /**
     * Gap in pixels between the target and the tip image, set to 4dp in init.
     */
    private int padding;
    private Activity mActivity;
    // 图片
    private ImageView imageView;
    /**
     * Index of the case on screen; hasNextCase and onTouchEvent read it to decide what the next
     * touch does.
     */
    private int currentIndex;
    // 目标视图
    private Target target;
    private Highlight highlight;
    private List<CaseItem> cases;
    private PopupWindow popupWindow;
    // 遮罩层的颜色，默认黑半透明
    private int maskColor = defaultMaskColor;
    /**
     * Passed to every highlight's draw call; its CLEAR transfer mode makes anything drawn with it
     * erase the mask pixels beneath.
     */
    private Paint paint;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Size the bitmap was made for; a change in measured size makes onDraw allocate a new one.
     */
    private int lastWidth;
    private int lastHeight;
    private OnCaseChangeListener listener;
    
    public CaseView(Context context) {
        super(context);
        init(context);
    }
    
    public CaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public CaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // A new ARGB_8888 buffer is made on the first draw, after recycleBitmap has set the field
        // to null, or after a resize; otherwise the same buffer is reused.
        if (bitmap == null || this.canvas == null || lastHeight != h || lastWidth != w) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }
        // Because the bitmap is reused between cases, it is wiped with CLEAR before the mask is
        // repainted; without that, the previous case's hole would stay open.
        lastWidth = w;
        lastHeight = h;
        // 清除画布
        this.canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        // 绘制背景遮罩
        this.canvas.drawColor(maskColor);
        // Drawn after the mask so the CLEAR paint punches the target's shape through it; target
        // and highlight are only set by showCase, so this relies on a case having been shown.
        this.highlight.draw(popupWindow, this.target, this.canvas, paint);
        // onDraw runs before a ViewGroup draws its children, so the tip ImageView ends up on top
        // of this mask.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }
    
    private void init(Context context) {
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        this.mActivity = (Activity) context;
        imageView = new ImageView(context);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(imageView, lp);
        // FrameLayout skips onDraw by default; clearing this flag is what lets the mask be
        // painted.
        this.setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 4dp converted to pixels, for example 8 at a density of 2.0.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources()
                .getDisplayMetrics());
        this.cases = new ArrayList<CaseItem>();
    }
    
    public void show() {
        // With no case added, nothing is shown, as there is no highlight to draw.
        if (cases != null && !cases.isEmpty()) {
            // The popup is as tall as the screen height plus the title-bar top padding, and it is
            // shown that far above the origin with clipping off, so it also covers that extra
            // strip at the top.
            popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT,
                    ScreenUtils.getScreenHeight(mActivity)
                            + (int) (getResources().getDimension(AppResources.DimenRes.title_bar_padding_top)));
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setClippingEnabled(false);
            popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 
                    -(int) (getResources().getDimension(AppResources.DimenRes.title_bar_padding_top)));
            showCase(0);
        }
    }
    
    private void showCase(int position) {
        // Positions at or past the end are ignored, which is how stepping never goes beyond the
        // last case.
        if (cases == null || position >= cases.size()) {
            return;
        }
        if (listener != null) {
            // onBeforeShow fires while the previous case is still in the fields, and onAfterShow
            // fires once the redraw has been requested.
            listener.onBeforeShow(position);
        }
        CaseItem aCase = cases.get(position);
        imageView.setImageResource(aCase.getImageRes());
        currentIndex = position;
        target = aCase.getTarget();
        highlight = aCase.getHighlight();
        // getBounds receives the popup, which show creates before calling here, so showCase relies
        // on show having run first.
        positionTip(target.getBounds(popupWindow), padding);
        invalidate();
        if (listener != null) {
            listener.onAfterShow(position);
        }
    }
    
    /**
     * The tip is positioned by padding this layout, not the image. If the target centre is in the
     * upper half, top padding = target bottom + padding and the image gravity is TOP. Otherwise,
     * bottom padding = popup height - target top + padding and the gravity is BOTTOM, as the bounds
     * are in the popup's coordinates. For example, 1970 - 1500 + 8 = 478.
     */
    private void positionTip(RectF bounds, int padding) {
        // 目标在屏幕上半部分时图片显示在目标下方，否则显示在目标上方
        int y = (int) bounds.centerY();
        // This compares against the display height, while the bottom branch measures from the
        // popup height. For example, a centerY of 600 on a 1920-pixel display is under 960, so the
        // top branch is taken.
        int h = mActivity.getResources().getDisplayMetrics().heightPixels;
        if (y < h / 2) {
            int pad = (int) bounds.bottom + padding;
            // setPadding sets all four sides, so any bottom padding left by an earlier case is
            // reset to 0.
            setPadding(0, pad, 0, 0);
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            lp.gravity = Gravity.TOP;
            imageView.setLayoutParams(lp);
        } else {
            int pad = popupWindow.getHeight() - (int) bounds.top + padding;
            setPadding(0, 0, 0, pad);
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            lp.gravity = Gravity.BOTTOM;
            imageView.setLayoutParams(lp);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN advances the tour, but every event returns true, so all touches are
        // consumed by the overlay.
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            if (hasNextCase()) {
                showCase(currentIndex + 1);
            } else {
                // After the last case the popup closes and the bitmap is freed; the case list
                // itself is kept.
                popupWindow.dismiss();
                recycleBitmap();
            }
        }
        
        return true;
    }
    
    private void recycleBitmap() {
        // Setting the field to null makes onDraw allocate afresh if the view is drawn again, and
        // the isRecycled check lets this run twice without error.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
    
    // 默认使用矩形高亮
    public CaseView addTarget(View target, @DrawableRes int imgRes) {
        return addViewTarget(target, imgRes, false);
    }
    
    public CaseView addRectTarget(RectF target, @DrawableRes int imgRes) {
        return addRectCase(target, imgRes, false);
    }
    
    // 需要指定是否圆型
    public CaseView addViewTarget(View target, @DrawableRes int imgRes, boolean circle) {
        // Null targets are skipped. Since build returns null for an image resource of 0, such a
        // case is dropped without notice, and the method still returns this for chaining.
        if (target != null) {
            CaseItem caze = new CaseItem.Builder().withTarget(target).withImageRes(imgRes)
                    .withHighlight(circle ? new CircleHighlight() : new RectHighlight()).build();
            if (caze != null) {
                cases.add(caze);
            }
        }
        return this;
    }
    
    public CaseView addRectCase(RectF target, @DrawableRes int imgRes, boolean circle) {
        if (target != null) {
            // Same skipping rules as addViewTarget, but the rectangle is wrapped in a RectTarget
            // built with this view's context.
            CaseItem caze = new CaseItem.Builder().withRectTarget(target, this.getContext()).withImageRes(imgRes)
                    .withHighlight(circle ? new CircleHighlight() : new RectHighlight()).build();
            if (caze != null) {
                cases.add(caze);
            }
        }
        return this;
    }
    
    public CaseView addRoundRectCase(RectF target, @DrawableRes int imgRes, int radiusX, int radiusY) {
        if (target != null) {
            // The corner radii go straight to RoundRectHighlight; the case is kept only under the
            // same checks as the other add methods.
            Highlight highLight = new RoundRectHighlight(radiusX, radiusY);
            CaseItem caze = new CaseItem.Builder().withRectTarget(target, this.getContext()).withImageRes(imgRes)
                    .withHighlight(highLight).build();
            if (caze != null) {
                cases.add(caze);
            }
        }
        return this;
    }
    
    private boolean hasNextCase() {
        // For example, with 3 cases and currentIndex 2, 3 < 3 is false, so the next touch
        // dismisses instead of advancing.
        return cases != null && currentIndex + 1 < cases.size();
    }
    
    public void dismiss() {
        recycleBitmap();
        // popupWindow stays null until show has run with at least one case, hence the check.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    
    /**
     * Positions are zero-based indexes into the list of cases in the order they were added.
     */
    public static interface OnCaseChangeListener {
        void onBeforeShow(int position);
        
        void onAfterShow(int position);
    }
    
    public void setOnCaseChangeListener(OnCaseChangeListener listener) {
        this.listener = listener;
    }
}

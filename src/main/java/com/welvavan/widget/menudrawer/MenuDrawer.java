/*
 * Wraps an activity's content in a frame that stacks the content, a tap-to-close shade and a
 * right-aligned menu panel, in that drawing order. openMenu shows the shade and panel and slides
 * the panel in from one menu width off the edge. closeMenu slides it back and then hides both
 * through closeMenuImmediately. The state field guards these calls: only a closed drawer opens,
 * and a closing slide keeps the earlier state until it finishes.
 */
package com.welvavan.widget.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavan.bbs.R;

/**
 * A side menu laid over an activity's content. The activity's content goes into the content container
 * ({@link #getContentContainer()}); the menu slides in from its side over it, the content shaded behind it, and a
 * tap on the content closes it. States: 0 closed, 4 opening, 8 open.
 */
public class MenuDrawer extends FrameLayout {
    /** How the menu sits beside the content. */
    public enum Type {
        OVERLAY
    }

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;
    private static final int SHADE = 0x66000000;
    private static final int ANIMATION_MS = 250;

    private final FrameLayout contentContainer;
    private final View shade;
    private final FrameLayout menuContainer;
    private int menuSize;
    /**
     * Goes from closed to opening in openMenu, to open when the slide ends, and back to closed
     * only in closeMenuImmediately.
     */
    private int state = STATE_CLOSED;

    private MenuDrawer(Context context) {
        super(context);
        contentContainer = new FrameLayout(context);
        contentContainer.setId(R.id.menu_drawer_content);
        // Children draw in the order they are added, so the shade covers the content and the menu
        // covers the shade.
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shade = new View(context);
        shade.setBackgroundColor(SHADE);
        shade.setVisibility(GONE);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuContainer = new FrameLayout(context);
        // Clickable so that taps on the panel stop there instead of reaching the shade and closing
        // the menu.
        menuContainer.setClickable(true);
        menuContainer.setVisibility(GONE);
        addView(menuContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    /** Makes the drawer the activity's content view. */
    public static MenuDrawer attach(Activity activity, Type type, Position position) {
        MenuDrawer drawer = new MenuDrawer(activity);
        // Replaces the activity's existing content view; the caller then puts its own layout into
        // getContentContainer.
        activity.setContentView(drawer);
        return drawer;
    }

    /** The menu's view, from a layout. */
    public void setMenuView(int layoutRes) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menuContainer, true);
    }

    /** The menu's width in pixels. */
    public void setMenuSize(int size) {
        menuSize = size;
        // Also the distance the panel is offset when hidden; with 0 the panel appears without
        // sliding.
        menuContainer.getLayoutParams().width = size;
        menuContainer.requestLayout();
    }

    /** Where the activity's content goes. */
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public int getDrawerState() {
        return state;
    }

    /** Whether the content behind the open menu is shaded. */
    public void setShadeEnabled(boolean enabled) {
        // With 0 the shade is transparent but still shown, so a tap on the content still closes
        // the menu.
        shade.setBackgroundColor(enabled ? SHADE : 0);
    }

    /** Slides the menu in. */
    public void openMenu() {
        // An opening or open drawer ignores the call, as does one still sliding closed.
        if (state != STATE_CLOSED) {
            return;
        }
        state = STATE_OPENING;
        shade.setVisibility(VISIBLE);
        menuContainer.setVisibility(VISIBLE);
        // Starts the panel one menu width to the right, past the right edge, then slides it into
        // place.
        menuContainer.setTranslationX(menuSize);
        menuContainer.animate().translationX(0).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Runs only if the slide ends normally, so a close that cancels it keeps the state
                // from becoming open.
                state = STATE_OPEN;
            }
        });
    }

    /** Slides the menu out. */
    public void closeMenu() {
        if (state == STATE_CLOSED) {
            return;
        }
        // Stops an opening slide partway, so the closing slide starts from wherever the panel is.
        menuContainer.animate().cancel();
        menuContainer.animate().translationX(menuSize).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                closeMenuImmediately();
            }
        });
    }

    /** Closes the menu at once. */
    public void closeMenuImmediately() {
        // Cancelling here also drops a pending closing slide, whose end action would otherwise
        // call this again.
        menuContainer.animate().cancel();
        state = STATE_CLOSED;
        shade.setVisibility(GONE);
        menuContainer.setVisibility(GONE);
    }
}

/*
 * Builds the header from two server lists. setSlideList inflates one row per slide into slideList,
 * and setBtnList shows or hides four fixed buttons by matching each item's tabid. A button's
 * matching TabBtnItem is stored as its tag, which the game button's click reads for the game id.
 * The slide list is kept so refreshTitle can inflate it again with placeholders for the current
 * day or night mode.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.module.home.TabBtnItem;
import com.welvavan.module.home.TabSlideInfo;
import com.welvavan.ui.area.detail.AreaRecommendActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource tab's header: the slides, then the buttons the server lists (movies 6, games 1, resources 2,
 * digest 3). The resources button opens the tools and ringtones screen, the games button its game's area.
 */
public class GameRecommendTitle extends LinearLayout {
    private final ViewGroup slideList;
    /**
     * The list last given to setSlideList, held as given and never null.
     */
    private List<TabSlideInfo.Slide> slides = new ArrayList<>();
    private int areaFlag;

    public GameRecommendTitle(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.include_game_recommend_title, this, true);
        slideList = (ViewGroup) findViewById(R.id.slide_list);
        findViewById(R.id.btn_resource).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tools and ringtones screen with no extras.
                getContext().startActivity(new Intent(getContext(), ResourceToolRingActivity.class));
            }
        });
        findViewById(R.id.btn_game).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set in showButton before the button becomes visible, so it is present
                // whenever this button can be tapped.
                getContext().startActivity(new Intent(getContext(), AreaRecommendActivity.class)
                        .putExtra("GAME_ID", ((TabBtnItem) v.getTag()).appid));
            }
        });
    }

    public void setSlideList(List<TabSlideInfo.Slide> slideItems) {
        // Null becomes an empty list, which clears the slides.
        slides = slideItems == null ? new ArrayList<TabSlideInfo.Slide>() : slideItems;
        // Old rows are dropped first, so repeated calls do not stack slides.
        slideList.removeAllViews();
        for (TabSlideInfo.Slide slide : slides) {
            // Each row gets its title and an image loaded from imgurl, with the placeholder chosen
            // by the day mode check at this moment.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_recommend_slide, slideList, false);
            ((TextView) item.findViewById(R.id.slide_title)).setText(slide.title);
            ((PaintView) item.findViewById(R.id.slide_image)).setUri(ImageUtils.parseUri(slide.imgurl))
                    .placeHolder(d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                    .load();
            slideList.addView(item);
        }
    }

    /** Shows the buttons of the listed kinds, labelled as listed, and hides the others. */
    public void setBtnList(List<TabBtnItem> buttons) {
        showButton(R.id.btn_movie, R.id.tv_home_movie, 6, buttons);
        showButton(R.id.btn_game, R.id.tv_home_game, 1, buttons);
        showButton(R.id.btn_resource, R.id.tv_home_Res, 2, buttons);
        showButton(R.id.btn_digest, R.id.tv_home_digest, 3, buttons);
    }

    /** Whether the game area is open (1) or closed (0). */
    public void setAreaFlag(int flag) {
        areaFlag = flag;
    }

    /** Draws the slides again, with the placeholders of the current day/night mode. */
    public void refreshTitle() {
        // Passes the held list back in, so no new data is needed to redraw.
        setSlideList(slides);
    }

    private void showButton(int buttonId, int textId, int tabId, List<TabBtnItem> buttons) {
        View button = findViewById(buttonId);
        // Hidden first, so a kind missing from the list, or a null list, leaves the button hidden.
        button.setVisibility(GONE);
        if (buttons != null) {
            for (TabBtnItem item : buttons) {
                // If two items share a tabid, the later one's name and tag win.
                if (item.tabid == tabId) {
                    ((TextView) findViewById(textId)).setText(item.name);
                    button.setTag(item);
                    button.setVisibility(VISIBLE);
                }
            }
        }
    }
}

/*
 * Shows one mixed list: games with an icon, name, version and download button, then topic and news
 * rows that show only a title and open their detail on tap. setData appends the three lists in
 * that order, replacing the rows only when clear is true. Two view types keep recycled views
 * matched to their layout, and game rows pass their button and state text to the inherited
 * bindDownload.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.simple.colorful.b;
import com.simple.colorful.d;
import com.simple.colorful.setter.k;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

/** A list of games with their download buttons, then the recommended topics and news, one title row each. */
public class GameDownloadItemAdapter extends AbstractGameDownloadItemAdapter implements b {
    /**
     * Holds GameInfo, TopicItem and News objects together; getView tells them apart with
     * instanceof.
     */
    private final List<Object> rows = new ArrayList<>();

    public GameDownloadItemAdapter(Activity activity, String page) {
        super(activity, page);
    }

    public void setData(List<GameInfo> apps, List<TopicItem> posts, List<News> news, boolean clear) {
        if (clear) {
            rows.clear();
        }
        // Null lists are skipped, so the same call can add only games, or only topics.
        for (List<?> list : new List<?>[]{apps, posts, news}) {
            if (list != null) {
                rows.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<GameInfo> apps, List<TopicItem> posts, boolean clear) {
        setData(apps, posts, null, clear);
    }

    /** Whether the game area is open (1) or closed (0); the rows are the same either way. */
    public void setAreaFlag(int flag) {
        notifyDataSetChanged();
    }

    public void clear() {
        rows.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types so a recycled game row is never handed to a title row or the other way round,
        // which keeps the casts in getView valid.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a game row; type 1 covers both topics and news, which share the text row
        // layout.
        return rows.get(position) instanceof GameInfo ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Object row = rows.get(position);
        if (!(row instanceof GameInfo)) {
            TextView title = (TextView) (view != null ? view
                    : LayoutInflater.from(activity).inflate(R.layout.item_text_row, parent, false));
            // Any row that is neither a game nor a News is taken to be a TopicItem.
            title.setText(row instanceof News ? ((News) row).title : ((TopicItem) row).getTitle());
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row instanceof News) {
                        AppHelper.startNewsDetail(activity, ((News) row).infoId);
                    } else {
                        AppHelper.openTopicDetail(activity, ((TopicItem) row).getPostID(), false);
                    }
                }
            });
            return title;
        }
        // Only a new view is inflated; a recycled one is type 0 and so already has the game
        // layout.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_game_download, parent, false);
        }
        GameInfo game = (GameInfo) row;
        ((PaintView) view.findViewById(R.id.game_icon)).setUri(ImageUtils.parseUri(game.applogo))
                .placeHolder(d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .load();
        ((TextView) view.findViewById(R.id.game_name)).setText(game.apptitle);
        ((TextView) view.findViewById(R.id.game_info)).setText(game.appversion == null ? "" : "版本 " + game.appversion);
        bindDownload(game, (Button) view.findViewById(R.id.btn_download), (TextView) view.findViewById(R.id.game_state));
        return view;
    }

    /** The rows take their colours from the theme when they are bound again. */
    @Override
    public void applyColorful(k setter) {
    }
}

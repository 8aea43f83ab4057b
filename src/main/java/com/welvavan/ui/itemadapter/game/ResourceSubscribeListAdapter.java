/*
 * A subscription list adapter that shows each resource's icon, title and a button labelled by its
 * subscribed flag. A tap only sends HomeApi a request for the opposite state; the row does not
 * change. The host calls updateSubscribeState with the result, and that method flips the flag and
 * redraws.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.module.game.ResourceSubscribeList;
import com.welvavan.module.home.HomeApi;

import java.util.ArrayList;
import java.util.List;

/** The user's subscribed resources, each with a button that unsubscribes it, or subscribes it again. */
public class ResourceSubscribeListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ResourceSubscribeList.SubscribeApp> apps = new ArrayList<>();

    public ResourceSubscribeListAdapter(Context context) {
        this.context = context;
    }

    /** The first page replaces the list, a later one is added to it. */
    public void setAppList(List<ResourceSubscribeList.SubscribeApp> list, boolean first) {
        // first true drops the earlier pages. A null list keeps what is shown and just redraws.
        if (first) {
            apps.clear();
        }
        if (list != null) {
            apps.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Changes every entry with that appid, so duplicates stay in step. An unknown id changes
     * nothing but still redraws.
     */
    public void updateSubscribeState(long appId, boolean subscribed) {
        for (ResourceSubscribeList.SubscribeApp app : apps) {
            if (app.appid == appId) {
                app.subscribed = subscribed;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The appid is the row id.
        return apps.get(position).appid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_resource_subscribe, parent, false);
        }
        final ResourceSubscribeList.SubscribeApp app = apps.get(position);
        ((PaintView) view.findViewById(R.id.game_icon)).setUri(ImageUtils.parseUri(app.applogo))
                .placeHolder(d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .load();
        ((TextView) view.findViewById(R.id.game_name)).setText(app.apptitle);
        TextView button = (TextView) view.findViewById(R.id.btn_subscribe);
        // The label always follows the stored flag, which only updateSubscribeState changes.
        button.setText(app.subscribed ? "取消订阅" : "订阅");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the inverse of the current flag. The flag is unchanged until the host
                // reports back, so repeated taps before then send the same request again.
                HomeApi.getInstance().requestSubscribe(app.appid, !app.subscribed);
            }
        });
        return view;
    }
}

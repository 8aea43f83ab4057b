/*
 * Fetches the ringtone list in the background, posts the reply to the main thread and replaces
 * rings with it. Each row reads its download state from ResourcePool when drawn, so the three
 * order events only need to redraw the list. The event callback lives from onCreate to onDestroy,
 * across view recreations. A tap starts a RingRequest download and redraws at once.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderEvents;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.RingRequest;
import com.welvavan.ui.base.BaseThemeFragment;

import java.util.ArrayList;
import java.util.List;

/** The ringtones, each with its download button; a downloaded ringtone is kept in the ringtone folder. */
public class ResourceRingFragment extends BaseThemeFragment {
    /**
     * The adapter's backing list; changed only on the main thread.
     */
    private final List<RingInfo> rings = new ArrayList<>();
    private final RingAdapter adapter = new RingAdapter();

    /**
     * Each handler ignores the url and redraws every row.
     */
    private final CallbackHandler orderCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not just the view's.
        EventNotifyCenter.add(OrderEvents.class, orderCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(orderCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_ring_list, container, false);
        listView.setAdapter(adapter);
        // Each new view fetches again, for example after returning from the back stack.
        loadRings();
        return listView;
    }

    private void loadRings() {
        final HttpRequest request = HttpManager.getInstance().url("/ring/list").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // A null body or a null parse result counts as a failure.
                final RingList reply = body == null ? null : JsonHelper.fromJson(body, RingList.class);
                // Posted to the main handler so rings and the adapter change on the UI thread.
                AppFramework.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply == null || !reply.isSucc()) {
                            // The toast needs an activity, so a detached fragment shows nothing.
                            if (getActivity() != null) {
                                AppHelper.showToast(getActivity(), "访问出错,请稍后重试");
                            }
                            return;
                        }
                        // The list is replaced whole, not merged.
                        rings.clear();
                        rings.addAll(reply.ringlist);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private static class RingList extends SimpleBaseInfo {
        List<RingInfo> ringlist = new ArrayList<>();
    }

    /** The ringtone rows: name, state and a button that starts the download. */
    private class RingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rings.size();
        }

        @Override
        public Object getItem(int position) {
            return rings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the ring's own id.
            return rings.get(position).id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reused rows are rebound fully below, including a fresh click listener, so a recycled
            // button starts the right ring.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ring, parent, false);
            }
            final RingInfo ring = rings.get(position);
            ResourceState.State state = ResourcePool.getInstance().getRingResourceState(ring).getState();
            ((TextView) view.findViewById(R.id.ring_name)).setText(ring.name);
            TextView button = (TextView) view.findViewById(R.id.btn_download);
            // SUCCESS reads "已下载", DOWNLOADING reads "下载中", and any other state reads "下载".
            button.setText(state == ResourceState.State.SUCCESS ? "已下载"
                    : state == ResourceState.State.DOWNLOADING ? "下载中" : "下载");
            // Disabled while downloading or once done, so only a ring in another state can start a
            // download.
            button.setEnabled(state != ResourceState.State.SUCCESS && state != ResourceState.State.DOWNLOADING);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourcePool.getInstance().startRingDownload(new RingRequest(ring));
                    // Redraws at once so the button can show the state ResourcePool now reports.
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}

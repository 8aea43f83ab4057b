/*
 * Lists tool resources page by page, sorted by a two-choice filter header, with pull-to-refresh
 * and infinite scroll. Each load calls HomeApi.requestResourceList with catId, typeId, orderType,
 * an offset and PAGE_SIZE. The reply comes back through the handler for message 587. That handler
 * drops replies whose three ids differ from the current ones, and it either replaces listInfo or
 * appends to it before handing the whole list to the adapter. Download, order and install events
 * all just redraw the rows. The adapter also calls back into setReadyDownloadVisible and
 * showPatch. showPatch fills patchInfo and patchCode, which the patch panel's buttons later send
 * back to the adapter.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderEvents;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.NoopsycheEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.game.ResourceListInfo;
import com.welvavan.module.home.HomeApi;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.game.ResourceFilterHeader.FilterItem;
import com.welvavan.ui.game.ResourceFilterHeader.FilterListener;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.InfiniteScrollListener;
import com.welvavan.utils.PatchUtils;
import com.simple.colorful.d;
import com.simple.colorful.a.a_2;
import com.simple.colorful.setter.k;

import java.util.ArrayList;
import java.util.Properties;

public class ResourceToolFragment extends BaseThemeFragment implements AbstractGameDownloadItemAdapter.DownloadItemListener {

    /**
     * Sent as the count on every request. It is also the threshold the list handler uses to decide
     * between appending and replacing.
     */
    public static final int PAGE_SIZE = 20;

    private View loadingView;
    private PullToRefreshListView listView;
    private ResourceFilterHeader filterHeader;
    private InfiniteScrollListener loadMoreHelper;

    private GameDownloadItemAdapter downloadAdapter;
    private FilterItem selectedFilter;
    /**
     * Holds every page loaded so far. It is null before the first reply and after a filter change,
     * which makes canLoadMore return false.
     */
    private ResourceListInfo listInfo;

    /**
     * catId and typeId never change here, while orderType follows the filter. Its default of 1
     * matches the value of the filter item created as selected.
     */
    private int catId = 22;
    private int typeId = 1;
    private int orderType = 1;

    private View readyDownloadView;

    /**
     * Kept from showPatch until the patch panel's buttons pass them back to the adapter.
     */
    private PatchUtils.PatchInfo patchInfo;
    private String patchCode;

    private View patchPanel;
    private PaintView patchImage;
    private EditText patchInput;

    public static ResourceToolFragment newInstance() {
        return new ResourceToolFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, toolsCallback);
        EventNotifyCenter.add(NoopsycheEvents.class, noopsycheCallback);
        EventNotifyCenter.add(OrderEvents.class, orderCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_resource_game_recommend, container, false);
        loadingView = view.findViewById(R.id.loading);
        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);

        // The header must exist before setupFilter. setupList must run before the
        // setDownloadItemListener call below, because it creates downloadAdapter.
        filterHeader = new ResourceFilterHeader(getActivity());
        // The header is added before setupList calls setAdapter, which older ListView versions
        // require.
        listView.getRefreshableView().addHeaderView(filterHeader);
        setupFilter();
        setupList();

        readyDownloadView = view.findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);
        downloadAdapter.setDownloadItemListener(this);

        patchPanel = view.findViewById(R.id.rly_patch);
        patchImage = (PaintView) view.findViewById(R.id.iv_patch);
        patchInput = (EditText) view.findViewById(R.id.tv_patch);
        Button patchButton = (Button) view.findViewById(R.id.btn_patch);
        Button patchCancelButton = (Button) view.findViewById(R.id.btn_patchcancle);
        patchImage.setOnClickListener(patchClickListener);
        patchButton.setOnClickListener(patchClickListener);
        patchCancelButton.setOnClickListener(patchClickListener);

        return view;
    }

    private void setupFilter() {
        setupFilterItems();
        filterHeader.setFilterListener(new FilterListener() {
            @Override
            public void onFilterChanged() {
                // Only the selection at key 0 is read. If the array is null, the previous
                // selectedFilter is kept. If there is no selection at all, orderType falls back to
                // 0.
                SparseArray<FilterItem> array = filterHeader.getSelectedFilters();
                if (array != null) {
                    selectedFilter = array.get(0);
                }

                orderType = selectedFilter != null ? selectedFilter.value : 0;
                // Clearing listInfo makes canLoadMore report no more pages until the new first
                // page arrives, so no old offset is requested under the new order.
                downloadAdapter.clear();
                listInfo = null;

                loadingView.setVisibility(View.VISIBLE);
                loadFirstPage();

                // Names are looked up by group and value. For example, the most-downloaded item
                // gives the key "0_2".
                String ordername = filterHeader.getName("0_" + orderType);
                downloadAdapter.setStatisticsParams("resource", "", "", ordername, "");
                Properties properties = Analytics.createProperties("tool");
                properties.put("orderid", String.valueOf(orderType));
                properties.put("ordername", ordername);
                Analytics.getInstance().sendProperties(properties);

                // Any order other than 1, including the fallback 0, is logged as the hottest tab.
                if (orderType == 1) {
                    Analytics.getInstance().logEvent("click_resource_page_tab_tool_list_latest");
                } else {
                    Analytics.getInstance().logEvent("click_resource_page_tab_tool_list_hottest");
                }
            }
        });

        // The default is selected only when the header already has child views.
        if (filterHeader.getChildCount() > 0) {
            filterHeader.selectDefaultFilter();
        }

        // Pads the loading view by the header's measured height so it shows below the header. The
        // listener removes itself after its first call, so later height changes are not followed.
        filterHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                final int height = filterHeader.getHeight();
                loadingView.setPadding(0, height, 0, 0);

                // removeOnGlobalLayoutListener exists only from API 16. Older devices need the
                // differently named method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    filterHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    filterHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void setupFilterItems() {
        ArrayList<FilterItem> filter = new ArrayList<FilterItem>();
        // Values 1 and 2 become orderType when selected. Only the first item is passed true.
        FilterItem item = new FilterItem(getString(R.string.recent_update), 1, true);
        FilterItem item2 = new FilterItem(getString(R.string.the_most_download), 2, false);
        filter.add(item);
        filter.add(item2);
        filterHeader.setFilterItems(filter);
    }

    private void setupList() {
        downloadAdapter = new GameDownloadItemAdapter(getActivity(), "tool_0");
        downloadAdapter.setStatisticsParams("resource", "", "", getString(R.string.recent_update), "");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }
        });
        listView.setAdapter(downloadAdapter);

        loadMoreHelper = new InfiniteScrollListener(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreCallback(new InfiniteScrollListener.LoadMoreCallback() {
            @Override
            public void onLoadMore() {
                // The next offset comes from the last merged reply. canLoadMore already returns
                // false while listInfo is null, so 0 is only a fallback.
                int start = listInfo == null ? 0 : listInfo.start;
                HomeApi.getInstance().requestResourceList(catId, typeId, orderType, start, PAGE_SIZE);
            }

            @Override
            public boolean canLoadMore() {
                boolean hasMore;
                if (listInfo == null) {
                    loadMoreHelper.onLoadComplete();
                    hasMore = false;
                } else {
                    hasMore = listInfo.more > 0;
                }
                return hasMore;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);

        // The first request goes out as the view is built, before any filter callback fires.
        loadingView.setVisibility(View.VISIBLE);
        loadFirstPage();
    }

    private void loadFirstPage() {
        HomeApi.getInstance().requestResourceList(catId, typeId, orderType, 0, PAGE_SIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(toolsCallback);
        EventNotifyCenter.remove(noopsycheCallback);
        EventNotifyCenter.remove(orderCallback);
    }

    private CallbackHandler toolsCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 587)
        public void onRecvToolsInfo(ResourceListInfo info, int catId, int typeId, int order) {
            Logger.d("ResourceToolFragment", "onRecvRecommendInfo info = " + info);
            listView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            if (ResourceToolFragment.this.catId == catId && ResourceToolFragment.this.typeId == typeId && orderType == order) {
                if (downloadAdapter != null && info != null && info.isSucc()) {
                    loadMoreHelper.onLoadComplete();
                    // a start past the first page means this is a further page to append
                    if (info.start > PAGE_SIZE) {
                        listInfo.start = info.start;
                        listInfo.more = info.more;
                        listInfo.gameapps.addAll(info.gameapps);
                    } else {
                        listInfo = info;
                    }
                    // The full accumulated list is handed over on every reply, not only the new
                    // page.
                    downloadAdapter.setData(listInfo.gameapps, null, true);
                } else {
                    // A missing adapter, a null reply or an unsuccessful one marks the page load
                    // as failed. The toast asks the user to pull down to refresh.
                    loadMoreHelper.onLoadFailed();
                    AppHelper.showToast(getActivity(), "访问出错,请下拉刷新重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };

    private CallbackHandler noopsycheCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean wifiAvailable) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };

    private CallbackHandler orderCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String file) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void setReadyDownloadVisible(boolean show) {
        if (readyDownloadView != null) {
            readyDownloadView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private View.OnClickListener patchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The image asks the adapter to refresh using the stored patchInfo. Submit sends the
            // typed text with the stored code and hides the panel. Cancel only hides the panel and
            // keeps patchInfo and patchCode.
            if (view.getId() == R.id.iv_patch) {
                downloadAdapter.refreshPatch(patchInfo);
            } else if (view.getId() == R.id.btn_patch) {
                String patchText = patchInput.getText().toString();
                downloadAdapter.submitPatch(patchInfo, patchText, patchCode);
                patchPanel.setVisibility(View.GONE);
            } else if (view.getId() == R.id.btn_patchcancle) {
                patchPanel.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void showPatch(PatchUtils.PatchInfo patch, String url, String code, boolean show) {
        if (!show) {
            patchInfo = null;
            patchCode = null;
            patchPanel.setVisibility(View.GONE);
        } else {
            patchInfo = patch;
            patchCode = code;
            patchPanel.setVisibility(View.VISIBLE);
            patchImage.setUri(Uri.parse(url)).placeHolder(
                    d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).load();
        }
    }

    @Override
    protected void applyTheme(a_2 builder) {
        super.applyTheme(builder);

        k listSetter = new k(listView.getRefreshableView());
        listSetter.a(downloadAdapter);

        k headerSetter = new k(filterHeader);
        headerSetter.setChildBackgroundColor(R.id.block_split_top, R.attr.splitColor)
                .setChildBackgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .setChildBackgroundColor(R.id.view_divider, R.attr.splitColorDim);

        builder.a(listSetter)
                .a(headerSetter);
    }

    @Override
    protected void onThemeChanged(int theme) {
        super.onThemeChanged(theme);
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }
}

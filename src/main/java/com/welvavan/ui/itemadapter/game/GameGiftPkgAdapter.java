/*
 * A claimable-gift list adapter whose one shared loading flag gates every row's claim button. A
 * tap sets the flag and asks HomeRecommendModule for that gift's code. The host is expected to
 * clear the flag with setLoading(false), then call showDialog and setGiftCode. showDialog must
 * come first, because it creates the text view that setGiftCode writes into.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.module.area.GiftsInfo;
import com.welvavan.module.home.HomeRecommendModule;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's gift packages, each with its claim button. A claim asks the server for a code (ModuleEvents
 * 557); the host shows the code with showDialog and setGiftCode. Until the answer comes, no other claim starts.
 */
public class GameGiftPkgAdapter extends BaseAdapter {
    private final Context context;
    private final List<GiftsInfo.Gift> gifts = new ArrayList<>();
    /**
     * Shared by all rows. While it is true, every claim button shows the waiting label and is
     * disabled. Only setLoading changes it, so the host must clear it once the answer arrives, or
     * every row stays blocked.
     */
    private boolean loading;
    /**
     * Null until setColors is called. The index order is fixed: 0 row background, 1 name, 2
     * description, 3 divider, 4 claim button.
     */
    private int[] colors;
    private LoadingDialog dialog;
    /**
     * Null until the first showDialog. A setGiftCode call before that is ignored.
     */
    private TextView codeView;

    public GameGiftPkgAdapter(Context context) {
        this.context = context;
    }

    /**
     * With clear false the list is appended to, for paging. A null list only re-renders.
     */
    public void setData(List<GiftsInfo.Gift> list, boolean clear) {
        if (clear) {
            gifts.clear();
        }
        if (list != null) {
            gifts.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Whether a claim is waiting for its answer. */
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        notifyDataSetChanged();
    }

    /** Shows the dialog that will hold the claimed code. */
    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gift_code, null);
        codeView = (TextView) view.findViewById(R.id.tv_gift_code);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new LoadingDialog(context);
        dialog.showCustomView(view);
    }

    public void setGiftCode(String code) {
        if (codeView != null) {
            codeView.setText(code);
        }
    }

    /** The game page's colours for the rows: background, main text, second text, lines, and the claim button. */
    public void setColors(int background, int primary, int secondary, int split, int quote) {
        colors = new int[]{background, primary, secondary, split, quote};
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The server's gift id is the stable row id.
        return gifts.get(position).giftid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gift_package, parent, false);
        }
        final GiftsInfo.Gift gift = gifts.get(position);
        TextView name = (TextView) view.findViewById(R.id.gift_name);
        TextView desc = (TextView) view.findViewById(R.id.gift_desc);
        TextView claim = (TextView) view.findViewById(R.id.btn_claim);
        name.setText(gift.name);
        // Description, two spaces, then the remaining label with the count. For example, remain 3
        // gives the description followed by "剩余3".
        desc.setText(gift.desc + "  剩余" + gift.remain);
        claim.setText(loading ? "领取中" : "领取");
        // The button is disabled while any claim is pending, or when none are left. For example,
        // remain 0 disables it even when not loading.
        claim.setEnabled(!loading && gift.remain > 0);
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the check because a tap can land before the re-render disables the
                // button. The flag is set before the request, so a second tap is ignored.
                if (!loading) {
                    setLoading(true);
                    HomeRecommendModule.getInstance().requestGiftCode(gift.giftid);
                }
            }
        });
        // Colours are applied only after setColors. Until then rows keep the layout's own colours.
        if (colors != null) {
            view.setBackgroundColor(colors[0]);
            name.setTextColor(colors[1]);
            desc.setTextColor(colors[2]);
            view.findViewById(R.id.split_item).setBackgroundColor(colors[3]);
            claim.setBackgroundColor(colors[4]);
        }
        return view;
    }
}

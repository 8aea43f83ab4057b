/*
 * Inflates a page with a title and a list, keeps the list in listView for subclasses, and gives
 * applyTheme the title and content view ids with their attributes.
 */
package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.simple.colorful.a.a_2;
import com.welvavan.bbs.R;

/** A page of the home screen: a title bar over a list. */
public class HomePageFragment extends BaseThemeFragment {
    protected ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        listView = (ListView) view.findViewById(R.id.page_list);
        return view;
    }

    /**
     * Usable only after onCreateView, because getView() is null until the view exists.
     */
    protected void setPageTitle(CharSequence title) {
        ((TextView) getView().findViewById(R.id.page_title)).setText(title);
    }

    @Override
    protected void applyTheme(a_2 builder) {
        builder.ch(R.id.page_title, R.attr.backgroundTitleBar)
                .ch(R.id.page_content, R.attr.backgroundDefault);
    }
}

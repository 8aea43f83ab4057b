/*
 * Base adapter whose protected newsList subclasses fill and render.
 */
package com.welvavan.ui.itemadapter.news;

import android.widget.BaseAdapter;

import com.welvavan.module.news.News;

import java.util.ArrayList;

/** A list of news items, shown by its subclass. */
public abstract class NewsListAdapter extends BaseAdapter {
    protected ArrayList<News> newsList = new ArrayList<>();
}

package com.welvavan.framework.base.widget.pager;

import android.support.v4.app.Fragment;

/** A page of a {@link PagerSelectedAdapter}. */
public class PagerFragment extends Fragment {
}

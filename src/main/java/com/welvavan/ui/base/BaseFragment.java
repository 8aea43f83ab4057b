package com.welvavan.ui.base;

import com.welvavan.framework.base.widget.pager.PagerFragment;

/** Base of the app's fragments. */
public class BaseFragment extends PagerFragment {
}

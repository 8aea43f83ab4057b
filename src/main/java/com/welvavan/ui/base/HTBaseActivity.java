package com.welvavan.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.bbs.R;

/** A themed activity with the app's title bar above its content: back, title and right-hand actions. */
public class HTBaseActivity extends HTBaseThemeActivity {
    protected View titleBackView;
    protected TextView titleRightButton;
    protected View titleRightIcon;
    protected View titleRightView;
    protected View titleBottomView;
    private TextView titleTextView;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.include_title_bar, root, true);
        inflater.inflate(layoutResID, root, true);
        View content = root.getChildAt(1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        params.height = 0;
        params.weight = 1;
        super.setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleBackView = findViewById(R.id.title_back);
        titleTextView = (TextView) findViewById(R.id.title_text);
        titleRightView = findViewById(R.id.title_right);
        titleRightIcon = findViewById(R.id.title_right_icon);
        titleRightButton = (TextView) findViewById(R.id.title_right_button);
        titleBottomView = findViewById(R.id.title_bottom);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitleText(String title) {
        titleTextView.setText(title);
    }
}

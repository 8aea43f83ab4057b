package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseActivity;

/** A topic (extra "postID"), opened from lists and notifications: its title, author, text and pictures. */
public class TopicDetailActivity extends HTBaseActivity {
    private long postId;

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 602)
        public void onRecvTopicDetail(boolean succ, long id, TopicItem topic) {
            if (id != postId) {
                return;
            }
            if (!succ || topic == null) {
                AppHelper.showToast(TopicDetailActivity.this, getString(R.string.topic_load_failed));
                return;
            }
            showTopic(topic);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        setTitleText(getString(R.string.topic_detail_title));
        postId = getIntent().getLongExtra("postID", 0);
        EventNotifyCenter.add(ModuleEvents.class, callback);
        TopicRequestManager.getInstance().requestTopicDetail(postId);
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(callback);
        super.onDestroy();
    }

    private void showTopic(TopicItem topic) {
        ((TextView) findViewById(R.id.tv_title)).setText(topic.getTitle());
        if (topic.getUserInfo() != null) {
            ((TextView) findViewById(R.id.tv_author)).setText(topic.getUserInfo().nick);
        }
        ((TextView) findViewById(R.id.tv_content)).setText(topic.getDetail());
        LinearLayout pictures = (LinearLayout) findViewById(R.id.ll_pictures);
        pictures.removeAllViews();
        for (String url : topic.getImages()) {
            PipelineView picture = new PipelineView(this);
            picture.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ScreenUtils.dipToPx(this, 8);
            pictures.addView(picture, params);
            picture.loadImage(ImageUriUtils.toUri(url), Config.defaultConfig(), null);
        }
    }
}

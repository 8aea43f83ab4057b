/*
 * Shows a post that is still under review, loaded by its id, read-only, with an optional delete
 * action. The post id and review status come from the launching intent, or from the saved state
 * after recreation, and onSaveInstanceState writes them back. onCreate registers the handler and
 * then requests the detail. The reply binds the title, category, time, text and photos. When the
 * status is 6, a delete button replaces the back view. A successful delete of this post is
 * broadcast as an event before the screen closes. Tapping the bubble area copies the post text.
 */
package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicItemOnAudit;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.DateUtil;
import com.welvavan.utils.RichTextParser;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.HyperlinkTextView;
import com.simple.colorful.d;

import java.util.List;

public class TopicDetailOnAuditActivity extends HTBaseActivity implements View.OnClickListener{
    /**
     * These key names are used both as intent extras and as saved-state keys.
     */
    public static final String POST_ID_KEY = "POST_ID";
    public static final String TOPIC_AUDIT_STATUS_KEY = "TOPIC_AUDIT_STATUS";

    private TopicDetailOnAuditActivity activity;

    private EmojiTextView titleView;//标题
    private HyperlinkTextView contentView;//内容
    private PhotoWall photoWall;
    private RelativeLayout classLayout;//分类
    private TextView classView;//分类
    private RelativeLayout popoLayout;//泡泡
    private TextView publishTimeView;//发表时间
    private ImageView imageIcon;

    private TopicItemOnAudit auditTopic;
    private long postID;
    private int auditStatus;

    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 614)
        public void onTopicDetail(boolean succ, TopicItemOnAudit topic) {
            // The loading layout is hidden for any reply. The stored topic may be null, and
            // nothing is bound unless it carries a post.
            showBaseLoadingLayout(false);
            TopicDetailOnAuditActivity.this.auditTopic = topic;
            if (topic != null && topic.post != null)
                bindTopicContent(topic.post);
        }

        @EventNotifyCenter.MessageHandler(message = 618)
        public void onRecDeleteResult(boolean succ, long postId, SimpleBaseInfo info) {
            // Re-enabled on every delete reply, because the click disables it until a reply comes.
            headerImageButton.setEnabled(true);
            // Delete results for other post ids are ignored apart from re-enabling the button.
            if (postID == postId) {
                if (succ) {
                    AppHelper.showToast(activity, "删帖成功！");
                    // Sends event 619 with true and the deleted id, so other screens can react,
                    // before this one finishes.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 619, true, postID);
                    finish();
                } else {
                    AppHelper.showErrorToast(activity, info == null ? "操作失败，请重试" : info.msg);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(AppResources.LayoutRes.activity_topic_on_audit);
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        // Missing values default to 0 in both branches.
        if (savedInstanceState == null) {
            postID = getIntent().getLongExtra(POST_ID_KEY, 0);
            auditStatus = getIntent().getIntExtra(TOPIC_AUDIT_STATUS_KEY, 0);
        } else {
            postID = savedInstanceState.getLong(POST_ID_KEY, 0);
            auditStatus = savedInstanceState.getInt(TOPIC_AUDIT_STATUS_KEY, 0);
        }

        initDeleteAction();
        init();
        showBaseLoadingLayout(true);
        // Sent after the views are looked up in init, so the reply handler has views to bind into.
        TopicRequestManager.getInstance().requestTopicOnAuditDetail(postID);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(POST_ID_KEY, postID);
        outState.putInt(TOPIC_AUDIT_STATUS_KEY, auditStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void onRequestFail(HttpResponse response) {
        // A failed request and a finished request both end the loading display.
        showBaseLoadingLayout(false);
    }

    @Override
    public void onRequestDone(HttpResponse response) {
        showBaseLoadingLayout(false);
    }

    private void initDeleteAction() {
        titleRightIcon.setVisibility(View.GONE);
        // 审核状态为6时显示删除按钮
        if (6 == auditStatus) {
            // The back view and the delete button are never visible together.
            titleBackView.setVisibility(View.GONE);
            headerImageButton.setVisibility(View.VISIBLE);
        } else {
            titleBackView.setVisibility(View.VISIBLE);
            headerImageButton.setVisibility(View.GONE);
        }

        headerImageButton.setImageResource(d.y(this, AppResources.AttrRes.icon_topic_delete));
        headerImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot send more delete requests before the reply
                // arrives.
                headerImageButton.setEnabled(false);
                TopicRequestManager.getInstance().requestDeleteTopic(postID);
            }
        });
    }

    private void init() {
        popoLayout = (RelativeLayout) findViewById(AppResources.IdRes.rly_popo);
        popoLayout.setOnClickListener(this);

        titleView = (EmojiTextView) findViewById(AppResources.IdRes.title);

        classLayout = (RelativeLayout) findViewById(AppResources.IdRes.rly_class);
        classView = (TextView) findViewById(AppResources.IdRes.tv_class);

        publishTimeView = (TextView) findViewById(AppResources.IdRes.publish_time);

        imageIcon = (ImageView) findViewById(AppResources.IdRes.iv_tu);

        contentView = (HyperlinkTextView) findViewById(AppResources.IdRes.content);

        photoWall = (PhotoWall) findViewById(AppResources.IdRes.photoWall);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.IdRes.rly_popo) {
            copyContentToClipboard();
        }
    }

    private void bindTopicHeader(TopicItem category) {
        titleView.setText(category.getTitle());

        if (category.getCategory() != null) {
            // The category row starts hidden unless the post has a category, and it is only made
            // visible here.
            classLayout = (RelativeLayout) findViewById(AppResources.IdRes.rly_class);
            classLayout.setVisibility(View.VISIBLE);

            classView = (TextView) findViewById(AppResources.IdRes.tv_class);
            classView.setText(category.getCategory().getTitle());
        }

        publishTimeView.setText("发帖时间：" + DateUtil.formatTime(category.getCreateTime()));
        publishTimeView.setVisibility(View.VISIBLE);
        if (!CollectionUtils.isEmpty(category.getImages())) {
            imageIcon.setVisibility(View.VISIBLE);
        } else {
            imageIcon.setVisibility(View.GONE);
        }
    }

    private void bindTopicContent(TopicItem category) {
        bindTopicHeader(category);
        CharSequence content = category.getDetail();
        // Any non-zero rich flag parses the detail as rich text. Zero shows the raw detail string.
        if (category.getRich() != 0) {
            content = RichTextParser.parse(category.getDetail());
        }
        contentView.setText(content);

        List<String> images = category.getImages();
        bindPhotos(photoWall, images);
    }
    private void bindPhotos(PhotoWall photoWall, List<String> imgLst) {
        photoWall.setReadOnly(true);
        // Old photo units are cleared only when new images exist. With no images, the wall is
        // simply hidden.
        if (!CollectionUtils.isEmpty(imgLst)) {
            photoWall.clearUnits();
            photoWall.setVisibility(View.VISIBLE);
            setPhotoWallColumns(photoWall, imgLst.size());
            for (String url : imgLst) {
                PhotoWall.Unit unit = new PhotoWall.Unit();
                unit.setUrl(url);
                photoWall.addUnit(unit);
            }
        } else {
            photoWall.setVisibility(View.GONE);
        }
    }

    /**
     * Photos are sized to a quarter of the screen width. On a 1080-pixel screen each cell is 270:
     * 2 photos give a 540 width with 2 columns, 4 give a 2x2 grid 540 wide, and 7 give 3 columns
     * 810 wide. Zero is not passed here, because bindPhotos calls this only for a non-empty list.
     */
    private void setPhotoWallColumns(PhotoWall photoWall, int count) {
        final int scw = ScreenUtils.getScreenWidth(photoWall.getContext());
        final int nitemW = scw / 4;
        if (count < 4) {
            photoWall.getLayoutParams().width = nitemW * count;
            photoWall.setPhotoCount(count);
            photoWall.setNumColumns(count);
        } else if (count == 4) {
            photoWall.getLayoutParams().width = nitemW * 2;
            photoWall.setPhotoCount(count);
            photoWall.setNumColumns(2);
        } else {
            photoWall.getLayoutParams().width = nitemW * 3;
            photoWall.setPhotoCount(count);
            photoWall.setNumColumns(3);
        }
    }

    private void copyContentToClipboard() {
        final String txt = contentView.getText().toString();
        // Empty text is not copied and no toast is shown.
        if (txt != null && txt.length() != 0) {
            ClipboardUtils.copyText(txt);
            AppHelper.showToast(activity, "正文已经复制到粘贴板");
        }
    }
}

/*
 * Lets the user choose profile tags from groups returned by ProfileManager, add custom tags, and
 * submit the chosen set. onCreate registers callbackHandler with EventNotifyCenter, and initViews
 * then shows the loading state and asks for the tag list. The 1285 handler stores userTagInfo and
 * rebuilds selectedTags from the items flagged selected. It then fills three views: the chips of
 * chosen tags, the custom tag list, and one FlowTagLayout for each group whose fid is not 0.
 * Flow-layout selections, delete events and custom-label results all edit the shared selectedTags
 * list, and several of them also adjust the ProfileUtils tag count. Save sends buildTagIdString,
 * the 1286 handler returns the joined titles to the caller, and onDestroy unregisters the handler.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.UserTagGroup;
import com.welvavan.module.profile.UserTagInfo;
import com.welvavan.module.profile.UserTagItem;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.edit.UserTagAdapter;
import com.welvavan.utils.profile.ProfileUtils;
import com.welvavan.widget.profile.ChipListItemView;
import com.welvavan.widget.profile.FlowTagLayout;
import com.welvavan.widget.profile.TagListItemView;
import com.welvavan.widget.swipebacklayout.SwipeBackLayout;
import com.simple.colorful.d;

import java.util.ArrayList;
import java.util.List;

public class LabelEditActivity extends HTBaseActivity {

    private final static int DEFAULT_REQUEST_CODE = 0;
    /**
     * onActivityResult checks for this request code before it accepts a custom label; its value is
     * 0, taken from DEFAULT_REQUEST_CODE.
     */
    public final static int REQUEST_CUSTOM_LABEL = DEFAULT_REQUEST_CODE;
    /**
     * Intent extra that carries the new custom label's title back to onActivityResult.
     */
    public final static String EXTRA_CUSTOM_LABEL = "custom_label";

    private View loadingView;
    private BaseLoadingLayout loadingLayout;
    private ChipListItemView chooseTagsView;

    private LinearLayout commonTagsContainer;
    private TagListItemView customTagsView;

    private TextView progressText;
    private UserTagInfo userTagInfo;
    /**
     * Tags currently chosen, in the order they are shown as chips and sent on save. The
     * constructor starts it empty so that callbacks arriving before the first load see an empty
     * list, and each successful load replaces it.
     */
    private List<UserTagItem> selectedTags;

    public LabelEditActivity() {
        super();
        selectedTags = new ArrayList<>();
    }

    /**
     * Each method carries a message id through its annotation and receives events posted through
     * EventNotifyCenter. The handler is registered in onCreate and removed in onDestroy.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1285)
        public void onRecvUserTagList(boolean succ, UserTagInfo info) {
            showLoading(false);
            // Only a success with a non-null body replaces userTagInfo; a failure keeps whatever
            // data and views were already shown.
            if (succ && info != null) {
                loadingLayout.showContent();
                userTagInfo = info;
                // Rebuilt from the selected flags of every group, including the custom group with
                // fid 0, so the chips match the server state.
                selectedTags = getSelectedTags();
                ProfileUtils.setTagCount(CollectionUtils.isEmpty(selectedTags) ? 0 : selectedTags.size());
                refreshTagViews();
            } else {
                // In state 0 the failure replaces the layout with its load-failed view, whose
                // retry calls reload. In any other state only a toast appears and the current
                // content stays.
                int curState = loadingLayout.getState();
                if (curState == 0) {
                    loadingLayout.showLoadFailed();
                } else {
                    AppHelper.showToast(LabelEditActivity.this, "加载标签失败");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1286)
        public void onUserTagSubmit(boolean succ, SimpleBaseInfo info) {
            showLoading(false);
            if (succ && info != null) {
                Intent i = new Intent();
                // The caller receives the selected titles joined by commas, for example
                // "music,run".
                i.putExtra("RESULT_STRING", buildTagTitleString());
                setResult(RESULT_OK, i);
                finish();
            } else {
                // Uses the server message when it is non-empty and otherwise a fixed
                // network-failure text. The activity stays open so the user can press Save again.
                String msg = info != null && !CollectionUtils.isEmpty(info.msg) ? info.msg : "标签提交失败，网络问题!";
                AppHelper.showToast(LabelEditActivity.this, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1287)
        public void onDeleteCommonTag(UserTagItem currTag) {
            selectedTags.remove(currTag);
            // Group items are matched by fid and id and their selected flag is cleared; the groups
            // are then rebuilt so the flow layouts redraw without that tag.
            deselectTagInGroups(currTag);
            rebuildCommonTagGroups();
        }

        @EventNotifyCenter.MessageHandler(message = 1288)
        public void onDeleteCustomTag(UserTagItem currTag) {
            selectedTags.remove(currTag);
            // The custom tag leaves both the chip view and the custom list. Group views are not
            // rebuilt, because rebuildCommonTagGroups never draws the fid 0 group.
            chooseTagsView.removeTag(currTag);
            customTagsView.removeTag(currTag);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_edit);
        // Registered before initViews sends the tag request, so the list response has a receiver.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        setupTitleBar();
        initViews();
    }

    private void setupTitleBar() {
        titleFilterView.setVisibility(View.GONE);
        titleRightIcon.setVisibility(View.GONE);
        setTitleText("我的标签");
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("click_tags_edit_back");
                finish();
            }
        });
        /* Save标题栏目 */
        titleRightButton.setVisibility(View.VISIBLE);
        // Save shows the progress overlay and submits; the outcome arrives in the 1286 handler,
        // which hides the overlay again.
        titleRightButton.setText(R.string.save);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressText.setText("正在提交,请稍后...");
                showLoading(true);
                ProfileManager.getInstance().submitUserTags(buildTagIdString());
                Analytics.getInstance().logEvent("click_tags_edit_save");
            }
        });
    }

    /**
     * Joins entries with ";". A group tag is written as "fid:id" and a custom tag (fid 0) as
     * "0:title", so two tags {fid 3, id 7} and custom "run" give "3:7;0:run". Null entries are
     * skipped, and a null or empty list gives "".
     */
    private String buildTagIdString() {
        String tagIdString = "";
        if (selectedTags != null && selectedTags.size() > 0) {
            StringBuilder tagIdStrs = new StringBuilder();
            for (int i = 0; i < selectedTags.size(); i++) {
                UserTagItem tag = selectedTags.get(i);
                if (tag != null) {
                    if (tag.fid == 0) { // custom tag
                        tagIdStrs.append(String.valueOf(tag.fid)).append(":").append(tag.title);
                    } else {
                        tagIdStrs.append(String.valueOf(tag.fid)).append(":").append(String.valueOf(tag.id));
                    }
                    if (i != selectedTags.size() - 1) {
                        tagIdStrs.append(";");
                    }
                }
            }
            tagIdString = tagIdStrs.toString();
        }

        return tagIdString;
    }

    /**
     * Joins the titles of selectedTags with ",", in list order; a null or empty list gives "".
     */
    private String buildTagTitleString() {
        String title = "";
        if (selectedTags != null && selectedTags.size() > 0) {
            StringBuilder tagTitleStrs = new StringBuilder();
            for (int i = 0; i < selectedTags.size(); i++) {
                UserTagItem tag = selectedTags.get(i);
                tagTitleStrs.append(tag.title);
                if (i != selectedTags.size() - 1) {
                    tagTitleStrs.append(",");
                }
            }
            title = tagTitleStrs.toString();
        }

        return title;
    }

    private void initViews() {
        chooseTagsView = (ChipListItemView) findViewById(R.id.choose_tags);
        commonTagsContainer = (LinearLayout) findViewById(R.id.common_tags_container);
        customTagsView = (TagListItemView) findViewById(R.id.custom_tags);

        loadingLayout = (BaseLoadingLayout) findViewById(R.id.loading_layout);
        // Retrying from the load-failed view runs the same request as the first load.
        loadingLayout.setLoadingListener(new BaseLoadingLayout.LoadingListener() {
            @Override
            public void onRetry(View v) {
                reload();
            }
        });

        loadingView = findViewById(R.id.loading);
        // The overlay stays hidden until Save is pressed; progressText is the label that the Save
        // button rewrites.
        loadingView.setVisibility(View.GONE);
        progressText = (TextView) findViewById(R.id.progressTxt);
        setLoadingText("正在提交");

        // A swipe that starts at the left edge logs the same back event as the title back button
        // and the back key.
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {
                if (edgeFlag == SwipeBackLayout.EDGE_LEFT) {
                    Analytics.getInstance().logEvent("click_tags_edit_back");
                }
            }

            @Override
            public void onScrollOverThreshold() {
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }
        });

        // The loading state is shown before the request so the layout has something to display
        // until the 1285 handler answers.
        loadingLayout.showLoading();
        reload();
    }

    /**
     * Requests only while a user is logged in; otherwise nothing is requested and the loading
     * layout keeps its current state.
     */
    private void reload() {
        if (UserManager.getInstance().isLogin()) {
            ProfileManager.getInstance().requestUserTags();
        }
    }

    private void refreshTagViews() {
        chooseTagsView.setTags(selectedTags, true);
        customTagsView.setTags(getCustomTagItems(), true);
        rebuildCommonTagGroups();
    }

    /**
     * Removes every group view and creates one vertical block for each group with fid not 0 and a
     * non-null item list. Each block holds a title TextView above a FlowTagLayout backed by a
     * UserTagAdapter over that group's items, with a 15dp margin on every side. It runs after
     * every deselection, so the flow layouts are always redrawn from the items' current flags.
     */
    private void rebuildCommonTagGroups() {
        commonTagsContainer.removeAllViews();
        int padding = ScreenUtils.dipToPx(this, 15);
        if (userTagInfo != null && userTagInfo.list != null) {
            for (UserTagGroup tagGroup : userTagInfo.list) {
                if (tagGroup != null && tagGroup.fid != 0 && tagGroup.userTagInfos != null) {
                    LinearLayout tagGroupContainer = new LinearLayout(this);
                    LinearLayout.LayoutParams tagGroupLp =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tagGroupLp.setMargins(padding, padding, padding, padding);
                    tagGroupContainer.setLayoutParams(tagGroupLp);
                    tagGroupContainer.setOrientation(LinearLayout.VERTICAL);

                    TextView title = new TextView(this);
                    title.setText(tagGroup.title);
                    title.setTextSize(13);
                    title.setTextColor(d.getColor(this, R.attr.textColorProfileTextDark));
                    tagGroupContainer.addView(title);

                    FlowTagLayout flowTagLayout = new FlowTagLayout(this);
                    UserTagAdapter adapter = new UserTagAdapter(LabelEditActivity.this);
                    flowTagLayout.setAdapter(adapter);
                    flowTagLayout.setTagCheckedMode(1);
                    adapter.setData(tagGroup.userTagInfos, true);
                    flowTagLayout.setOnTagSelectListener(new FlowTagLayout.OnTagSelectListener() {
                        @Override
                        public void onTagSelected(FlowTagLayout parent, UserTagItem tag) {
                            // A selection appends to selectedTags and to the chips, and raises the
                            // shared count by one.
                            selectedTags.add(tag);
                            chooseTagsView.addTag(tag);
                            ProfileUtils.setTagCount(ProfileUtils.getTagCount() + 1);
                        }

                        @Override
                        public void onTagDeselected(FlowTagLayout parent, UserTagItem tag) {
                            // A deselection removes the tag, rebuilds all group views and lowers
                            // the shared count by one.
                            selectedTags.remove(tag);
                            chooseTagsView.removeTag(tag);
                            rebuildCommonTagGroups();
                            ProfileUtils.setTagCount(ProfileUtils.getTagCount() - 1);
                        }
                    });

                    tagGroupContainer.addView(flowTagLayout);
                    commonTagsContainer.addView(tagGroupContainer);
                }
            }
        }
    }

    // 获取自定义标签
    private List<UserTagItem> getCustomTagItems() {
        // Returns the item list of the first group with fid 0, or null when there is no such
        // group; refreshTagViews passes that result straight to the custom list view.
        if (userTagInfo != null && userTagInfo.list != null) {
            for (UserTagGroup tagGroup : userTagInfo.list) {
                if (tagGroup != null && tagGroup.fid == 0) {
                    return tagGroup.userTagInfos;
                }
            }
        }
        return null;
    }

    // 获取已选中的标签
    private List<UserTagItem> getSelectedTags() {
        // Walks every group in list order and collects the items whose selected is 1; the result
        // is never null.
        List<UserTagItem> tagItems = new ArrayList<>();
        if (userTagInfo != null && userTagInfo.list != null) {
            for (UserTagGroup tagGroup : userTagInfo.list) {
                if (tagGroup != null && tagGroup.userTagInfos != null && tagGroup.userTagInfos.size() > 0) {
                    for (UserTagItem tag : tagGroup.userTagInfos) {
                        if (tag != null && (tag.selected == 1)) {
                            tagItems.add(tag);
                        }
                    }
                }
            }
        }

        return tagItems;
    }

    private void deselectTagInGroups(UserTagItem currTag) {
        // Compares by fid and id rather than by reference, so an equal copy of an item also clears
        // the flag. Groups with fid 0 are skipped.
        if (currTag != null && userTagInfo != null && userTagInfo.list != null) {
            for (UserTagGroup tagGroup : userTagInfo.list) {
                if (tagGroup != null && tagGroup.fid != 0 && tagGroup.userTagInfos != null) {
                    for (UserTagItem tag : tagGroup.userTagInfos) {
                        if (tag.fid == currTag.fid && tag.id == currTag.id) {
                            tag.selected = 0;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String title = data.getStringExtra(EXTRA_CUSTOM_LABEL);
            if (requestCode == REQUEST_CUSTOM_LABEL) {
                // A result is used only when it is RESULT_OK, carries the custom-label request
                // code and has a non-empty title.
                if (!CollectionUtils.isEmpty(title)) {
                    // Duplicates are detected by an exact title match against the custom list view
                    // and are rejected with a toast.
                    if (hasCustomTag(title)) {
                        AppHelper.showToast(this, "已存在自定义标签");
                    } else {
                        List<UserTagItem> customTags = new ArrayList<UserTagItem>();
                        // The current custom tags are copied into a new list before the new tag is
                        // appended, and the view is then reset from that copy.
                        customTags.addAll(customTagsView.getTags());
                        UserTagItem tag = new UserTagItem();
                        tag.fid = 0;
                        // fid 0 makes buildTagIdString send the title. The id is the new tag's
                        // position, so with two existing custom tags it gets id 2.
                        tag.id = customTags.size();
                        tag.title = title;
                        tag.selected = 1;
                        tag.isCustom = 1;
                        customTags.add(tag);

                        customTagsView.setTags(customTags, true);
                        selectedTags.add(tag);
                        // The chips are reset from the whole of selectedTags so the new tag
                        // appears at the end.
                        chooseTagsView.setTags(selectedTags, true);
                        ProfileUtils.setTagCount(ProfileUtils.getTagCount() + 1);
                    }
                }
            }
        }
    }

    /**
     * Case-sensitive comparison of the title against each tag in the custom list view; a null list
     * gives false.
     */
    private boolean hasCustomTag(String tag) {
        List<UserTagItem> tags = customTagsView.getTags();
        if (tags != null) {
            for (UserTagItem t : tags) {
                if (tag.equals(t.title)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaves without submitting and sets no result, so the caller receives RESULT_CANCELED.
        Analytics.getInstance().logEvent("click_tags_edit_back");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

}

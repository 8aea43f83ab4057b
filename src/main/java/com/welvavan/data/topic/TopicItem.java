/*
 * Forum topic holder that can travel between Android components as a Parcel. Its Parcel
 * constructor and writeToParcel walk the same fields in the same order: booleans are sent as ints,
 * the author and category are nested in their own Parcelable formats, and the two string lists are
 * written whole. The getters and setters are plain, and the list getters hand out the live lists.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.TopicCategory;

import java.util.ArrayList;
import java.util.List;

/** A forum topic: its text, pictures or video (voice), author, category and, for an app share, the app's details. */
public class TopicItem implements Parcelable {
    private long postID;
    private String title;
    private String detail;
    /** The video's JSON (VideoInfo) of a video topic; while it is published, the local video's path. */
    private String voice;
    /**
     * Starts empty; with no setter, callers change it through getImages.
     */
    private List<String> images = new ArrayList<>();
    private long createTime;
    private long activeTime;
    private long hit;
    private long commentCount;
    private long tagID;
    /** 1: the detail is rich text (text blocks and pictures). */
    private int rich;
    /**
     * notice and weight are booleans here but cross a Parcel as 1 or 0.
     */
    private boolean notice;
    private boolean weight;
    /** 1: the first regular topic of the list, drawn with the line above it. */
    private int line;
    private UserBaseInfo userInfo;
    private TopicCategory category;
    private String categoryName;
    /** The local picture shown while the topic is published. */
    private String postTopicLocalUrl;
    /** 1: an app share. */
    private int appPost;
    private String appVersion;
    private String appSize;
    private String appSystem;
    private String appUrl;
    private String appIntroduce;
    private String appLanguage;
    private String appLogo;
    /** The screenshots' orientation. */
    private int appOrientation;
    /**
     * Starts empty; setScreenshots may replace it, with null included.
     */
    private List<String> screenshots = new ArrayList<>();
    /** Sent for the user's own topic that the server holds under audit: its audit status; else 0. */
    private int auditStatus;

    public TopicItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If a field is added, moved
     * or changed in width on one side only, every later read lands on the wrong bytes.
     */
    protected TopicItem(Parcel in) {
        postID = in.readLong();
        title = in.readString();
        detail = in.readString();
        voice = in.readString();
        // createStringArrayList gives null when a null list was written, so images can be null
        // after the trip although it starts empty.
        images = in.createStringArrayList();
        createTime = in.readLong();
        activeTime = in.readLong();
        hit = in.readLong();
        commentCount = in.readLong();
        tagID = in.readLong();
        rich = in.readInt();
        // Any value other than 1 reads as false; writeToParcel only ever writes 1 or 0.
        notice = in.readInt() == 1;
        weight = in.readInt() == 1;
        line = in.readInt();
        // The class loader lets the Parcel find UserBaseInfo's CREATOR; an author written as null
        // comes back as null.
        userInfo = in.readParcelable(UserBaseInfo.class.getClassLoader());
        // The same holds for the category, which brings its tags with it.
        category = in.readParcelable(TopicCategory.class.getClassLoader());
        categoryName = in.readString();
        postTopicLocalUrl = in.readString();
        appPost = in.readInt();
        appVersion = in.readString();
        appSize = in.readString();
        appSystem = in.readString();
        appUrl = in.readString();
        appIntroduce = in.readString();
        appLanguage = in.readString();
        appLogo = in.readString();
        appOrientation = in.readInt();
        // Follows the same null rule as images.
        screenshots = in.createStringArrayList();
        auditStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field.
        dest.writeLong(postID);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(voice);
        dest.writeStringList(images);
        dest.writeLong(createTime);
        dest.writeLong(activeTime);
        dest.writeLong(hit);
        dest.writeLong(commentCount);
        dest.writeLong(tagID);
        dest.writeInt(rich);
        dest.writeInt(notice ? 1 : 0);
        dest.writeInt(weight ? 1 : 0);
        dest.writeInt(line);
        // writeParcelable records the class and then calls the object's own writeToParcel, so the
        // formats of UserBaseInfo and TopicCategory become part of this one.
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(category, flags);
        dest.writeString(categoryName);
        dest.writeString(postTopicLocalUrl);
        dest.writeInt(appPost);
        dest.writeString(appVersion);
        dest.writeString(appSize);
        dest.writeString(appSystem);
        dest.writeString(appUrl);
        dest.writeString(appIntroduce);
        dest.writeString(appLanguage);
        dest.writeString(appLogo);
        dest.writeInt(appOrientation);
        dest.writeStringList(screenshots);
        dest.writeInt(auditStatus);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild topics and arrays of them.
     */
    public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel in) {
            return new TopicItem(in);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };

    public long getPostID() {
        return postID;
    }

    public void setPostID(long postID) {
        this.postID = postID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * Returns the live list, not a copy, so additions show in this topic.
     */
    public List<String> getImages() {
        return images;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** The time of the last reply. */
    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setHit(long hit) {
        this.hit = hit;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getTagID() {
        return tagID;
    }

    public void setTagID(long tagID) {
        this.tagID = tagID;
    }

    public int getRich() {
        return rich;
    }

    public boolean isNotice() {
        return notice;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    /**
     * There is no setter; only a Parcel or something outside these methods sets this value.
     */
    public boolean isWeight() {
        return weight;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public UserBaseInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserBaseInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Null until a category is given; there is no setter.
     */
    public TopicCategory getCategory() {
        return category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setPostTopicLocalUrl(String postTopicLocalUrl) {
        this.postTopicLocalUrl = postTopicLocalUrl;
    }

    public int getAppPost() {
        return appPost;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getAppSystem() {
        return appSystem;
    }

    public void setAppSystem(String appSystem) {
        this.appSystem = appSystem;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppIntroduce() {
        return appIntroduce;
    }

    public void setAppIntroduce(String appIntroduce) {
        this.appIntroduce = appIntroduce;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public int getAppOrientation() {
        return appOrientation;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    /**
     * Keeps the caller's list itself; null is stored as it is and written to the Parcel as a null
     * list.
     */
    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public int getAuditStatus() {
        return auditStatus;
    }
}

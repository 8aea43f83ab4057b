/*
 * Plain bean with a getter and a setter for each field, holding what a topic needs for each edit
 * type: category and tag, title and text, media, mentions, rich blocks and the shared app's
 * details. Every field starts null or 0 until it is set.
 */
package com.welvavan.data.topic;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.widget.richtext.RichTextEditor;

import java.util.List;

/** A topic being written: what the publisher holds, kept as JSON while it waits (a draft) and handed to the background publish. */
public class TopicDraft {
    /**
     * Stored as given; nothing here checks it against the logged-in user.
     */
    private long userId;
    private long catId;
    private long tagId;
    /** UtilsMenu.MENU_PUBLISH_TOPIC_LIST value: normal, rich (text and pictures) or app share. */
    private int editType;
    private String title;
    private String content;
    /**
     * The list setters store the caller's list itself, so later changes to that list show in the
     * draft.
     */
    private List<PictureUnit> photos;
    private List<VideoUnit> videos;
    private long videoSize;
    private List<UserBaseInfo> remindUsers;
    private List<RichTextEditor.EditItemInfo> richInfos;
    /**
     * The app-share details are kept as strings, including the size; the logo is a PictureUnit
     * like the photos.
     */
    private String appName;
    private String appVersion;
    private String appSize;
    private String appSystem;
    private String appLink;
    private PictureUnit logo;
    private String appIntroduce;
    private int appOrientation;
    private String appLanguage;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCatId() {
        return catId;
    }

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<PictureUnit> getPhotos() {
        return photos;
    }

    /**
     * Stores the list itself, not a copy; null is accepted.
     */
    public void setPhotos(List<PictureUnit> photos) {
        this.photos = photos;
    }

    public List<VideoUnit> getVideos() {
        return videos;
    }

    /**
     * Stores the list itself, not a copy; null is accepted.
     */
    public void setVideos(List<VideoUnit> videos) {
        this.videos = videos;
    }

    public long getVideoSize() {
        return videoSize;
    }

    /**
     * Stored as given; nothing ties it to the videos list.
     */
    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public List<UserBaseInfo> getRemindUsers() {
        return remindUsers;
    }

    /**
     * Stores the list itself, not a copy; null is accepted.
     */
    public void setRemindUsers(List<UserBaseInfo> remindUsers) {
        this.remindUsers = remindUsers;
    }

    public List<RichTextEditor.EditItemInfo> getRichInfos() {
        return richInfos;
    }

    /**
     * Stores the list itself, not a copy; null is accepted.
     */
    public void setRichInfos(List<RichTextEditor.EditItemInfo> richInfos) {
        this.richInfos = richInfos;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public PictureUnit getLogo() {
        return logo;
    }

    /**
     * Keeps the given PictureUnit itself.
     */
    public void setLogo(PictureUnit logo) {
        this.logo = logo;
    }

    public String getAppIntroduce() {
        return appIntroduce;
    }

    public void setAppIntroduce(String appIntroduce) {
        this.appIntroduce = appIntroduce;
    }

    public int getAppOrientation() {
        return appOrientation;
    }

    /**
     * Any int is stored; no range is checked here.
     */
    public void setAppOrientation(int appOrientation) {
        this.appOrientation = appOrientation;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }
}

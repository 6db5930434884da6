/*
 * Serializable data holder for one video's metadata, filled field by field through setters. Both
 * URL setters also copy their value into a second raw field, so getVideoUrl and getRawVideoURL,
 * and getVideoThumb and getRawThumb, return the same value after a set. Some fields, such as
 * uniqueName, uploadUserPic, duetPrivacy and isWatermarkAdded, have a setter but no getter, so
 * they are only written here.
 */
package com.prirotix.model;

import java.io.Serializable;

/**
 * One video of a feed or a profile grid (legacy screens, the following feed cache in
 * DatabaseHelper, search results). Serializable: lists of it travel in Intent extras
 * ("DiscoverVideos") and a single one arrives as the "NOTIFICATION_DATA" extra.
 */
public class VideosModel implements Serializable {

    private String videoId;
    private String category;
    private String videoTitle;
    private String description;
    private String tagValues;
    private String videoUrl;
    private String rawVideoURL;
    private String videoThumb;
    private String rawThumbURL;
    private String emailID;
    private String uploadedBy;
    private String uniqueName;
    private String uploadUserPic;
    private String deviceId;
    private String soundId;
    private String appVersion;
    private String createdAt;
    /**
     * Likes are kept as text, so callers must parse before counting; the constructor starts it at
     * "0" rather than null.
     */
    private String likes;
    /**
     * hits and flag start at 0 and comment_count at 0L as Java defaults, since the constructor
     * leaves them alone.
     */
    private int hits;
    private long comment_count;
    private int flag;
    private int comment_privacy;
    private int video_privacy;
    private int duetPrivacy;
    private int isWatermarkAdded;

    /**
     * Gives defaults so a video built without every field still reads sensibly: tags "NA", likes
     * "0", all three privacy values 0 and the watermark flag 1; every other String stays null.
     */
    public VideosModel() {
        tagValues = "NA";
        likes = "0";
        isWatermarkAdded = 1;
        comment_privacy = 0;
        video_privacy = 0;
        duetPrivacy = 0;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTagValues() {
        return tagValues;
    }

    public void setTagValues(String tagValues) {
        this.tagValues = tagValues;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        // The raw copy is kept in step with videoUrl, since no other method writes rawVideoURL.
        this.rawVideoURL = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getRawVideoURL() {
        return rawVideoURL;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
        // Same pairing as the video URL: rawThumbURL is only written here.
        this.rawThumbURL = videoThumb;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public String getRawThumb() {
        return rawThumbURL;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    /**
     * Display name of the uploader (the feeds deliver it as UploadedBy).
     */
    public String getUserName() {
        // Reads the same field as getUploadedBy, so the two getters never differ.
        return uploadedBy;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public void setUploadUserPic(String uploadUserPic) {
        this.uploadUserPic = uploadUserPic;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public long getComment_count() {
        return comment_count;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getComment_privacy() {
        return comment_privacy;
    }

    public void setComment_privacy(int comment_privacy) {
        this.comment_privacy = comment_privacy;
    }

    public int getVideo_privacy() {
        return video_privacy;
    }

    /**
     * setVideo_privacy and setVideoPrivacy write the same field, so whichever runs last wins.
     */
    public void setVideo_privacy(int video_privacy) {
        this.video_privacy = video_privacy;
    }

    public void setVideoPrivacy(int videoPrivacy) {
        this.video_privacy = videoPrivacy;
    }

    public void setDuetPrivacy(int duetPrivacy) {
        this.duetPrivacy = duetPrivacy;
    }

    /**
     * The field holds 1 from the constructor unless this setter changes it.
     */
    public void setIsWatermarkAdded(int isWatermarkAdded) {
        this.isWatermarkAdded = isWatermarkAdded;
    }
}

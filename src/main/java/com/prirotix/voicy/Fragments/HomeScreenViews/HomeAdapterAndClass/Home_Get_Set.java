/*
 * Serializable holder for one video item's data, mixing public fields read directly with private
 * fields behind getters and setters. The constructor presets tagValues to "NA", the watermark flag
 * to 1 and the three privacy ints to 0, while the other fields keep Java defaults. setVideoUrl and
 * setVideoThumb also overwrite their raw counterparts. To keep a raw URL different from the
 * display one, call the raw setter after the plain setter; the reverse order erases it. Every
 * field is a String, int or boolean, so Java serialization can write the whole object.
 */
package com.prirotix.voicy.Fragments.HomeScreenViews.HomeAdapterAndClass;

import java.io.Serializable;

public class Home_Get_Set implements Serializable {

    /**
     * The public fields with no accessors, such as video_comment_count, views, gif and like_count,
     * can only be read and written directly.
     */
    public String thumbImageUrl;
    public String video_comment_count;
    public String video_description;
    public String gif;
    public String views;
    /**
     * likes and like_count are separate values; only likes has a getter and setter.
     */
    public String likes, like_count;
    public String liked;
    public String uploadUserPic;
    public String uniqueName;
    /**
     * Defaults to false, so a new item is not hidden until setHideStatus(true).
     */
    public boolean hideStatus;
    private String emailID;
    private String uploadedBy;
    private String deviceId;
    private String tagValues;
    private int isWatermarkAdded;
    private int comment_privacy;
    private int video_privacy;
    private String videoTitle;
    /**
     * Public yet also behind getDuetPrivacy and setDuetPrivacy, so direct writes and setter writes
     * change the same value.
     */
    public int duetPrivacy;
    private String videoUrl;
    /**
     * Mirrors videoUrl after each setVideoUrl call and diverges only through setRawVideoURL.
     */
    private String rawVideoURL;
    private String videoId;
    /**
     * Left at 0 until setHits is called.
     */
    private int hits;
    private String videoThumb;
    private String rawThumbURL;
    /**
     * Left at 0 by the constructor, so an item starts with follow status 0.
     */
    private int followStatus;
    private String soundId;
    public String fb_id;
    public String profile_pic;
    public String category;
    public String thum, sound_pic, sound_name, first_name, last_name;
    public Home_Get_Set() {
        tagValues = "NA";
        isWatermarkAdded = 1;
        comment_privacy = 0;
        video_privacy = 0;
        duetPrivacy=0;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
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

    public void setVideo_privacy(int video_privacy) {
        this.video_privacy = video_privacy;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns "NA" for an item whose tags were never set.
     */
    public String getTagValues() {
        return tagValues;
    }

    public void setTagValues(String tagValues) {
        this.tagValues = tagValues;
    }

    /**
     * Returns 1 unless setIsWatermarkAdded changed it.
     */
    public int getIsWatermarkAdded() {
        return this.isWatermarkAdded;
    }

    public void setIsWatermarkAdded(int isWatermarkAdded) {
        this.isWatermarkAdded = isWatermarkAdded;
    }

    public String getVideoTitle() {
        return this.videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }
    public int getDuetPrivacy() {
        return this.duetPrivacy;
    }

    public void setDuetPrivacy(int duetPrivacy) {
        this.duetPrivacy = duetPrivacy;
    }

    /**
     * Resets rawVideoURL as well; for example, setRawVideoURL("a") followed by setVideoUrl("b")
     * leaves both fields "b".
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        this.rawVideoURL = videoUrl;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public String getRawVideoURL() {
        return this.rawVideoURL;
    }

    /**
     * Must come after setVideoUrl, or the next setVideoUrl overwrites it.
     */
    public void setRawVideoURL(String rawVideoURL) {
        this.rawVideoURL = rawVideoURL;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Like setVideoUrl, this also overwrites rawThumbURL, so a separate raw thumbnail must be set
     * afterwards.
     */
    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
        this.rawThumbURL = videoThumb;
    }

    public String getVideoThumb() {
        return this.videoThumb;
    }

    public String getRawThumbURL() {
        return this.rawThumbURL;
    }

    /**
     * Must come after setVideoThumb, or that setter replaces this value.
     */
    public void setRawThumbURL(String rawThumbURL) {
        this.rawThumbURL = rawThumbURL;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public int getHits() {
        return this.hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public boolean isHideStatus() {
        return this.hideStatus;
    }

    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    public String getUniqueName() {
        return this.uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUploadUserPic() {
        return this.uploadUserPic;
    }

    public void setUploadUserPic(String uploadUserPic) {
        this.uploadUserPic = uploadUserPic;
    }
}

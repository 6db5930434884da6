/*
 * Mutable video-list entry whose URL setters prepend fixed base addresses, so callers pass only
 * the path part. Other fields, including likes as text and the flag int, are stored as given.
 */
package com.prirotix.model;

public class MyVideosModel {

	private int flag;
	private String likes;
	private boolean isLiked;
	private String videoId;
	private String category;
	private String soundId;
	private String videoUrl;
	private String videoThumb;
	private String uploadedBy;
	/**
	 * Prefixes are joined by plain concatenation, so a path starting with a slash gives a doubled
	 * slash, and a null path gives the prefix followed by "null".
	 */
	String videoBase= "https://media.example/videos/";
	String  videoThumbBase= "https://media.example/videothumburl/";


	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public boolean isLiked() {
		return isLiked;
	}

	public void setLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public String getSoundId() {
		return soundId;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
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

	/**
	 * playStatus is public and also has accessors, so it can change without going through
	 * setPlayStatus.
	 */
	public boolean playStatus = false;

	public void setPlayStatus(boolean playStatus) {
		this.playStatus = playStatus;
	}

	public boolean getPlayStatus() {
		return playStatus;
	}

	public void setVideoUrl(String path) {
		this.videoUrl = videoBase+path;
	}

	/**
	 * Returns the already-prefixed value; passing it back into setVideoUrl would prefix it twice.
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoThumb(String path) {
		this.videoThumb = videoThumbBase+path;
	}

	public String getVideoThumb() {
		return videoThumb;
	}

	public void setUploadedBy(String uploadedBy) {
		this.uploadedBy = uploadedBy;
	}

	public String getUploadedBy() {
		return uploadedBy;
	}

}

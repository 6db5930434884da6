/*
 * Plain mutable holder for one sound entry: text metadata plus two UI flags, playPause and
 * favourateSound. Every value, including duration and hits, is kept as an unparsed String, so
 * callers handle any numeric conversion themselves.
 */
package com.prirotix.model;

public class AudioSound {

	private String createdAt;
	private String duration;
	private String eMail;
	private String sbsid;
	private String songUrl;
	private String uploadedBy;
	private String soundName;
	private String hits;
	private String language;
	private String soundId;
	/**
	 * Defaults to false like favourateSound; no other member touches either flag, so they change
	 * only through their setters.
	 */
	private boolean playPause;
	private boolean favourateSound = false;

	public String getSoundId() {
		return soundId;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * The accessors spell SBSID in capitals while the backing field is sbsid; renaming one side
	 * does not rename the other.
	 */
	public String getSBSID() {
		return sbsid;
	}

	public void setSBSID(String sBSID) {
		this.sbsid = sBSID;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

	public String getUploadedBy() {
		return uploadedBy;
	}

	public void setUploadedBy(String uploadedBy) {
		this.uploadedBy = uploadedBy;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Likewise, getEmail and setEmail read and write the field eMail.
	 */
	public String getEmail() {
		return eMail;
	}

	public void setEmail(String eMail) {
		this.eMail = eMail;
	}

	public boolean isPlayPause() {
		return playPause;
	}

	public void setPlayPause(boolean playPause) {
		this.playPause = playPause;
	}

	public boolean isFavourateSound() {
		return favourateSound;
	}

	public void setFavourateSound(boolean favourateSound) {
		this.favourateSound = favourateSound;
	}
}

/*
 * Holds one song's data as a mutable bean: two identifiers, name, uploader, file URL, a duration
 * string and two flags, each read and written through plain getter and setter pairs with no
 * validation or checks.
 */
package com.prirotix.voicy;

public class Songs {

	private String SBSID;
	private String songId;
	private String SongName;
	private String UploadedBy;
	private String SongFileURL;
	/**
	 * Starts false, so a new song counts as not favourite until setFavourateSound(true) is called.
	 */
	private boolean favourateSound = false;
	/**
	 * Public and null by default, so callers may write it directly or through setSongDuration, and
	 * getSongDuration returns null until either happens.
	 */
	public String songDuration = null;
	/**
	 * Left at Java's boolean default of false until setPlayPause changes it.
	 */
	private boolean playPause;

	/**
	 * @return the playPause
	 */
	public boolean isPlayPause() {
		return playPause;
	}
	/**
	 * @param playPause the playPause to set
	 */
	public void setPlayPause(boolean playPause) {
		this.playPause = playPause;
	}
	
	public String getSBSID() {
		return SBSID;
	}
	public void setSBSID(String sBSID) {
		SBSID = sBSID;
	}
	public String getSongId() {
		return songId;
	}
	public void setSongId(String songId) {
		this.songId = songId;
	}
	public String getSongName() {
		return SongName;
	}
	public void setSongName(String songName) {
		SongName = songName;
	}
	public void setUploadedBy(String uploadedBy) {
		UploadedBy = uploadedBy;
	}
	public String getUploadedBy() {
		return UploadedBy;
	}
	public void setSongFileURL(String songFileURL) {
		SongFileURL = songFileURL;
	}
	public String getSongFileURL() {
		return SongFileURL;
	}
	public boolean isFavourateSound() {
		return favourateSound;
	}
	public void setFavourateSound(boolean favourateSound) {
		this.favourateSound = favourateSound;
	}
	public String getSongDuration() {
		return songDuration;
	}
	public void setSongDuration(String songDuration) {
		this.songDuration = songDuration;
	}

}

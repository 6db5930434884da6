/*
 * Serializable holder for a titled, described group with an int content type and two untyped
 * lists.
 */
package com.prirotix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoDiscoverModel implements Serializable{

	private String discoverTitle;
	private String description;
	private int contentType;
	/**
	 * Raw ArrayLists carry no element type, so callers must cast on read; for Java serialization
	 * to succeed, every element must itself be serializable.
	 */
	private ArrayList contentIds;
	private ArrayList videoModelArrayList;


	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getDiscoverTitle() {
		return discoverTitle;
	}

	public void setDiscoverTitle(String discoverTitle) {
		this.discoverTitle = discoverTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList getContentIds() {
		return contentIds;
	}

	/**
	 * The setters keep the caller's list reference, so later changes to that list show through
	 * this object.
	 */
	public void setContentIds(ArrayList contentIds) {
		this.contentIds = contentIds;
	}

	public ArrayList getVideoModelArrayList() {
		return videoModelArrayList;
	}

	public void setVideoModelArrayList(ArrayList videoModelArrayList) {
		this.videoModelArrayList = videoModelArrayList;
	}

}

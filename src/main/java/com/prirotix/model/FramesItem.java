/*
 * Mutable record pairing a frame name with an InputStream and an extraction flag; the stream is
 * only held, never opened or closed here, so closing it stays with whoever set it.
 */
package com.prirotix.model;

import java.io.InputStream;

public class FramesItem {

	public static int STATE_EXTRACTION_FINISHED = 0;
	private boolean isExtracted;
	private InputStream inputStream;
	private String frameName;

	public boolean isExtracted() {
		return isExtracted;
	}

	public void setExtracted(boolean isExtracted) {
		this.isExtracted = isExtracted;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public String getFrameName() {
		return frameName;
	}

	public void setFrameName(String frameName) {
		this.frameName = frameName;
	}
}

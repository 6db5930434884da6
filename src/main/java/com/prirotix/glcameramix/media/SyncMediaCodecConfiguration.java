/*
 * Holds MediaCodec configure() arguments and runs the call under a lock on this class.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

public class SyncMediaCodecConfiguration {

	private final MediaCodec mediaCodec;
	private final MediaFormat format;
	private final Surface surface;
	private final MediaCrypto crypto;
	private final int configureFlag;

	public SyncMediaCodecConfiguration(MediaCodec mediaCodec, MediaFormat format, Surface surface, MediaCrypto crypto, int configureFlag) {
		this.mediaCodec = mediaCodec;
		this.format = format;
		this.surface = surface;
		this.crypto = crypto;
		this.configureFlag = configureFlag;
	}

	public void configure() {
	    // The class-level lock means no two codecs in this process configure through this class at
	    // the same time.
	    synchronized (SyncMediaCodecConfiguration.class) {
		mediaCodec.configure(format, surface, crypto, configureFlag);
	    }
	}

}

package com.prirotix.glcameramix.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.List;

/** Tells whether the device's encoder for a MIME type is one of the given codecs (by name). */
public class EncoderNameTest {

    private final String mimeType;
    private final List<String> names;

    public EncoderNameTest(String mimeType, List<String> names) {
        this.mimeType = mimeType;
        this.names = names;
    }

    /** True if an encoder supporting the MIME type has one of the names (case-insensitive). */
    public boolean contains() {
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder() || !supports(info)) {
                continue;
            }
            for (String name : names) {
                if (name.equalsIgnoreCase(info.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean supports(MediaCodecInfo info) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }
}

package com.prirotix.glcameramix.media.config;

import com.prirotix.glcameramix.media.VideoPart;

/** What a {@link com.prirotix.glcameramix.media.MediaService} reads: a file, a track MIME type and a part of it. */
public class MediaServiceConfig {

    private final String mimeType;
    private final String path;
    private final VideoPart videoPart;

    private MediaServiceConfig(Builder builder) {
        mimeType = builder.mimeType;
        path = builder.path;
        videoPart = builder.videoPart;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public static class Builder {
        private String mimeType;
        private String path;
        private VideoPart videoPart;

        /** An extractor config: the track of {@code mimeType} in the file at {@code path}, limited to {@code part}. */
        public Builder forExtractor(String mimeType, String path, VideoPart part) {
            this.mimeType = mimeType;
            this.path = path;
            this.videoPart = part;
            return this;
        }

        public MediaServiceConfig build() {
            if (path == null || mimeType == null || videoPart == null) {
                throw new IllegalStateException("path, mime type and part are required");
            }
            return new MediaServiceConfig(this);
        }
    }
}

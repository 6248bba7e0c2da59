package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.PhotoMetadata;

/** Places stand-in: a place photo and the largest size wanted. */
public final class FetchPhotoRequest {
    private final PhotoMetadata photoMetadata;
    private final Integer maxWidth;
    private final Integer maxHeight;

    private FetchPhotoRequest(Builder builder) {
        photoMetadata = builder.photoMetadata;
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
    }

    public static Builder builder(PhotoMetadata photoMetadata) {
        return new Builder(photoMetadata);
    }

    public PhotoMetadata getPhotoMetadata() {
        return photoMetadata;
    }

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public Integer getMaxHeight() {
        return maxHeight;
    }

    public static final class Builder {
        private final PhotoMetadata photoMetadata;
        private Integer maxWidth;
        private Integer maxHeight;

        private Builder(PhotoMetadata photoMetadata) {
            this.photoMetadata = photoMetadata;
        }

        public Builder setMaxWidth(Integer maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(Integer maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public FetchPhotoRequest build() {
            return new FetchPhotoRequest(this);
        }
    }
}

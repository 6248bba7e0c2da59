// Stand-in for PictureSelector v2 (customized; not served here): the kinds of media it picks.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final String PNG = ".png";

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}

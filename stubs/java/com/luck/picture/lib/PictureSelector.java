// Stand-in for PictureSelector v2 (customized; not served by any registry here): opens the picker
// (PictureSelectorActivity) and reads the media that it hands back.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    static final String EXTRA_RESULT = "extra_result_media";
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType: PictureMimeType.ofImage() or ofVideo(). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /** The media picked, from the picker's result; empty when there is none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        ArrayList<LocalMedia> result = data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULT);
        return result == null ? new ArrayList<>() : result;
    }
}

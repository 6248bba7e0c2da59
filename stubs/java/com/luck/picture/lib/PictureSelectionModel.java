// Stand-in for PictureSelector v2 (customized; not served here): the picker's settings. Those that
// only tune the real library's looks, camera, crop or compression are taken and have no effect.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        intent = new Intent(selector.activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType)
                .putExtra(PictureSelectorActivity.EXTRA_MODE, PictureConfig.MULTIPLE);
    }

    public PictureSelectionModel maxSelectNum(int max) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX, max);
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MIN, min);
        return this;
    }

    /** PictureConfig.SINGLE or MULTIPLE. */
    public PictureSelectionModel selectionMode(int mode) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MODE, mode);
        return this;
    }

    /** The media already picked: shown checked. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> media) {
        ArrayList<String> paths = new ArrayList<>();
        if (media != null) {
            for (LocalMedia m : media) {
                if (m != null) paths.add(m.getPath());
            }
        }
        intent.putStringArrayListExtra(PictureSelectorActivity.EXTRA_SELECTED, paths);
        return this;
    }

    /** Offers an "upgrade" action that hands back is_upgrade_plan instead of media. */
    public PictureSelectionModel setShowUpgrade(boolean show) {
        intent.putExtra(PictureSelectorActivity.EXTRA_SHOW_UPGRADE, show);
        return this;
    }

    public void forResult(int requestCode) {
        selector.activity.startActivityForResult(intent, requestCode);
    }

    public PictureSelectionModel theme(int style) { return this; }
    public PictureSelectionModel imageSpanCount(int count) { return this; }
    public PictureSelectionModel previewImage(boolean enable) { return this; }
    public PictureSelectionModel previewVideo(boolean enable) { return this; }
    public PictureSelectionModel enablePreviewAudio(boolean enable) { return this; }
    public PictureSelectionModel isCamera(boolean enable) { return this; }
    public PictureSelectionModel isZoomAnim(boolean enable) { return this; }
    public PictureSelectionModel imageFormat(String suffix) { return this; }
    public PictureSelectionModel enableCrop(boolean enable) { return this; }
    public PictureSelectionModel compress(boolean enable) { return this; }
    public PictureSelectionModel synOrAsy(boolean sync) { return this; }
    public PictureSelectionModel glideOverride(int width, int height) { return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }
    public PictureSelectionModel hideBottomControls(boolean hide) { return this; }
    /**
     * The real picker shows GIF images in its list only when this is enabled; the stub ignores the
     * flag.
     */
    public PictureSelectionModel isGif(boolean enable) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean enable) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean enable) { return this; }
    public PictureSelectionModel showCropFrame(boolean show) { return this; }
    public PictureSelectionModel showCropGrid(boolean show) { return this; }
    public PictureSelectionModel openClickSound(boolean enable) { return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { return this; }
    /**
     * The real picker lists only videos no longer than this many seconds; the stub ignores the
     * value.
     */
    public PictureSelectionModel videoMaxSecond(int seconds) { return this; }
    public PictureSelectionModel recordVideoSecond(int seconds) { return this; }
    public PictureSelectionModel setSelectorType(int type) { return this; }
}

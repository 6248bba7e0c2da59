package com.norvirex.norvirex;

/** Hears the choice made in the photo source dialog of Utils.selectImage. */
public interface OnPhotoSelect {
    void onCameraClick();

    void onGalleryClick();

    void onMultiPhotoClick();

    void onVideoClick();
}

// Stand-in for the app's square camera (a device's camera screen, not rebuilt here): opening it
// hands on to the device's own camera app, if there is one.
package com.norvirex.squarecamera.stickercamera.app.camera;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    public static CameraManager getInst() {
        return INSTANCE;
    }

    public void openCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}

// Stand-in for the square camera's photo editor (part of the device camera screens, not rebuilt here): a titled
// screen only.
package com.norvirex.squarecamera.stickercamera.app.camera.ui;

import android.app.Activity;
import android.os.Bundle;

public class PhotoProcessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.norvirex.norvirex.R.string.title_photo_edit);
    }
}

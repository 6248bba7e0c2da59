// Stand-in for the device's camera (a device, not rebuilt here): it sees nothing by itself. frame(bitmap)
// hands it an image as if the camera had seen it (a test's call); the image goes to the scanner that runs.
package com.norvirex.android.barcodescanner;

import android.graphics.Bitmap;

public final class CameraSource {
    private static BarcodeScanningProcessor running;

    private CameraSource() {
    }

    public static void start(BarcodeScanningProcessor processor) {
        running = processor;
    }

    public static void stop() {
        running = null;
    }

    public static void frame(Bitmap bitmap) {
        if (running != null) running.detectInVisionImage(bitmap);
    }
}

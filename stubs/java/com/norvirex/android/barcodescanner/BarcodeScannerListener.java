// Stand-in for the app's ML Kit barcode scanner (firebase-ml-vision is not served): what a scan reports to its screen.
package com.norvirex.android.barcodescanner;

import android.graphics.Bitmap;

import java.util.List;

public interface BarcodeScannerListener<T> {
    /** The codes found in the image (an empty list when it holds none). */
    void onSuccess(Bitmap originalCameraImage, List<T> barcodes);

    void onFailure(Exception e);
}

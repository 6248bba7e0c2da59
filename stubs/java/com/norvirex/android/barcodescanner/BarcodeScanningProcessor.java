// Stand-in for the app's ML Kit barcode scanner (firebase-ml-vision is not served): finds the QR codes of an
// image with zxing core and reports them to the screen that it was made for.
package com.norvirex.android.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScanningProcessor {
    private final BarcodeScannerListener<FirebaseVisionBarcode> listener;

    /** context: the screen, which listens to the scans. */
    @SuppressWarnings("unchecked")
    public BarcodeScanningProcessor(Context context) {
        listener = (BarcodeScannerListener<FirebaseVisionBarcode>) context;
    }

    public void detectInVisionImage(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            for (Result result : new QRCodeMultiReader().decodeMultiple(image)) {
                barcodes.add(new FirebaseVisionBarcode(result.getText()));
            }
        } catch (NotFoundException e) {
            // no code in the image: an empty list
        } catch (RuntimeException e) {
            listener.onFailure(e);
            return;
        }
        listener.onSuccess(bitmap, barcodes);
    }
}

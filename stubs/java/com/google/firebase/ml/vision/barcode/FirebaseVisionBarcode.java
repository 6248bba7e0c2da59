// Stand-in for Firebase ML Kit's barcode (firebase-ml-vision is not served): a code found in an image, by its text.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {
    private final String rawValue;

    public FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}

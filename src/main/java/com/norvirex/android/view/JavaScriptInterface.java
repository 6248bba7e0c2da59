package com.norvirex.android.view;

/** Scripts that a web page runs to hand its blob downloads to the app. */
public class JavaScriptInterface {
    /** A script that reads the blob and passes it, base64, to the page's "Android" interface. */
    public static String getBase64StringFromBlobUrl(String blobUrl) {
        return "javascript: var xhr = new XMLHttpRequest(); xhr.open('GET', '" + blobUrl + "', true);"
                + " xhr.responseType = 'blob'; xhr.onload = function() { if (this.status == 200) {"
                + " var reader = new FileReader(); reader.readAsDataURL(this.response);"
                + " reader.onloadend = function() { Android.getBase64FromBlobData(reader.result); } } }; xhr.send();";
    }
}

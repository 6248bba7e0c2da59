package com.norvirex.norvirex.api.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** A file upload's body that reports its progress (percent sent) to a listener, if one is given. */
public class ProgressRequestBody extends RequestBody {
    private static final int BUFFER = 8192;

    /** Hears how much of an upload is sent. */
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    private final File file;
    private final MediaType contentType;
    private final UploadCallbacks listener;

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        String type = URLConnection.guessContentTypeFromName(file.getName());
        this.contentType = MediaType.parse(type == null ? "application/octet-stream" : type);
        this.listener = listener;
    }

    /** The file as the "media" part of a multipart upload. */
    public static MultipartBody.Part createMultipartBodyPart(File file, UploadCallbacks listener) {
        return MultipartBody.Part.createFormData("media", file.getName(), new ProgressRequestBody(file, listener));
    }

    /** A plain text part's body. */
    public static RequestBody createPartFromString(String value) {
        return RequestBody.create(value, MultipartBody.FORM);
    }

    /** The media's type (what it is for) as the "type" part of a multipart upload. */
    public static MultipartBody.Part createMultipartBodyPartString(String type) {
        return MultipartBody.Part.createFormData("type", type);
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long sent = 0;
        byte[] buffer = new byte[BUFFER];
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                if (listener != null && total > 0) {
                    listener.onProgressUpdate((int) (100 * sent / total));
                }
            }
        }
    }
}

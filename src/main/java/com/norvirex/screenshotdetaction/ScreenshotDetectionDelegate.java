/*
 * Turns image changes into screenshot callbacks. startScreenshotDetection registers an observer on
 * external images, and each change goes to onImageChanged. That method checks the media-read
 * permission, finds the newest image's path, and calls the listener when the path contains
 * "screenshot". stopScreenshotDetection unregisters the observer, after which start can register
 * again.
 */
package com.norvirex.screenshotdetaction;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * Watches the device's images while started and tells the listener when a new one is a
 * screenshot (its path names a screenshot folder or file).
 */
public class ScreenshotDetectionDelegate {
    /**
     * Weak, so the delegate doesn't keep the activity alive. Once the activity is gone, start does
     * nothing and changes are ignored.
     */
    private final WeakReference<Activity> activityReference;
    private final ScreenshotDetectionListener listener;
    private ContentObserver observer;

    public interface ScreenshotDetectionListener {
        void onScreenCaptured(String path);

        void onScreenCapturedWithDeniedPermission();
    }

    public ScreenshotDetectionDelegate(Activity activity, ScreenshotDetectionListener listener) {
        this.activityReference = new WeakReference<>(activity);
        this.listener = listener;
    }

    public void startScreenshotDetection() {
        Activity activity = activityReference.get();
        // A second start while already observing is ignored, so the observer is never registered
        // twice.
        if (activity == null || observer != null) {
            return;
        }
        // Callbacks run on the main thread, so listener code can touch views.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onImageChanged(uri);
            }
        };
        // true also reports changes to each image's own URI beneath the collection.
        activity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopScreenshotDetection() {
        Activity activity = activityReference.get();
        if (activity != null && observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
        }
        // Cleared even when the activity is gone, so a later start can register again.
        observer = null;
    }

    private void onImageChanged(Uri uri) {
        Activity activity = activityReference.get();
        if (activity == null || uri == null) {
            return;
        }
        // On API 33 and up, images are read with READ_MEDIA_IMAGES; below that, with
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the path can't be read, so the listener only learns that an
            // image changed.
            listener.onScreenCapturedWithDeniedPermission();
            return;
        }
        String path = latestPath(activity, uri);
        // Case is ignored: ".../Pictures/Screenshots/Screenshot_1.png" matches.
        if (path != null && path.toLowerCase().contains("screenshot")) {
            listener.onScreenCaptured(path);
        }
    }

    private static String latestPath(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Newest first, so when uri is the whole collection, the first row is the latest image
        // added.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            // A failed query, such as a missing DATA column, counts as no path, so no callback is
            // made.
            return null;
        }
        return null;
    }
}

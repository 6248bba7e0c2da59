package com.norvirex.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Helpers that the screens share. */
public class Utils {

    /** True for null, empty or blank text, and for the literal "null" that the server sends. */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty() || text.trim().equalsIgnoreCase("null");
    }

    /** This device's id, sent with each API call. */
    @SuppressLint("HardwareIds")
    public static String udid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Slides the next screen in: from the right when forward, from the left when back. */
    public static void activityChangeAnimationSlide(Activity activity, boolean forward) {
        if (forward) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    public static void finishActivitySlide(Activity activity) {
        activity.finish();
        activityChangeAnimationSlide(activity, false);
    }

    /** Finds the action bar's title view and lets a long title scroll instead of being cut. */
    public static void findTextViewTitle(String title, ActionBar actionBar, Activity activity) {
        TextView titleView = findTextView(activity.getWindow().getDecorView(), title);
        if (titleView != null) {
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSelected(true);
        }
    }

    private static TextView findTextView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes a player view out of the FrameLayout that holds it (a list row's player container), so
     * that it can move to another row; a view laid out in any other parent stays where it is.
     */
    public static void removeViewFormParent(View view) {
        if (view != null && view.getParent() instanceof FrameLayout) {
            ((FrameLayout) view.getParent()).removeView(view);
        }
    }

    /**
     * Loads the image at url into the view; with no url the placeholder (when not -1) is shown.
     * circle crops it round; the signature, size and folder arguments are the server's image
     * variants, which the full url already names.
     */
    public static void setImageFromUrl(Context context, String url, ImageView view, boolean circle, boolean placeholderOnError,
                                       int placeholder, boolean blur, Object signature, String size, String folder) {
        if (isEmptyString(url)) {
            if (placeholder != -1) {
                view.setImageResource(placeholder);
            }
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (circle) {
            request = request.circleCrop();
        }
        if (placeholderOnError && placeholder != -1) {
            request = request.error(placeholder);
        }
        request.into(view);
    }

    /** Downloads the video at url into the app's Downloads folder with the system's download manager. */
    public static void downloadVideo(Context context, String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment() == null ? System.currentTimeMillis() + ".mp4" : uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** The date written in pattern from, rewritten in pattern to; "" when it does not parse. */
    public static String changeDateformate(String date, String from, String to) {
        if (isEmptyString(date)) {
            return "";
        }
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            return "";
        }
    }

    /** Offers text (and a file, when given) to the apps that can share it, under chooserTitle. */
    public static void startShare(Activity activity, Uri file, String type, String subject, String text,
                                  boolean withChooser, String chooserTitle, String event) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type);
        if (!isEmptyString(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, file).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(withChooser ? Intent.createChooser(intent, chooserTitle) : intent);
    }
}

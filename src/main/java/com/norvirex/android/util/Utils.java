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

import java.text.ParseException;
import java.text.SimpleDateFormat;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.norvirex.android.R;
import com.norvirex.norvirex.api.GlobalConstant;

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

    /** The string in the app guide's language (English or Hindi, see setAppGuideLanguage). */
    public static String getLocaleString(Context context, int resId) {
        String language = getAppGuideLanguage(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /** Switches the app guide's language between English and Hindi. */
    public static void setAppGuideLanguage(Context context) {
        PreferenceUtil.getInstance(context, AppConstants.APP_PREF).putString("pref_key_app_guide_language",
                "en".equals(getAppGuideLanguage(context)) ? "hi" : "en");
    }

    public static int convertDp2Pixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void finishActivityBottom(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(0, android.R.anim.fade_out);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens the system's notification settings of this app. */
    public static void startNotiSettingsScreen(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivityForResult(intent, 2);
    }

    /** The app guide's language code saved by the language picker; English by default. */
    public static String getAppGuideLanguage(Context context) {
        String language = PreferenceUtil.getInstance(context, AppConstants.APP_PREF).getString("pref_key_app_guide_language");
        return isEmptyString(language) ? "en" : language;
    }

    /** Shows a progress dialog and returns it, for hideProgress. */
    public static android.app.Dialog showProgress(Context context, boolean cancelable) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(context);
        dialog.setMessage(context.getString(com.norvirex.norvirex.R.string.please_wait));
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void hideProgress(android.app.Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static Drawable setVectorForPreLollipop(int resId, Context context) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * A message dialog with a positive button (and a negative one when its text is not empty);
     * listener hears the button taps.
     */
    public static void showAlertNew(Context context, String title, String message, String subMessage,
                                    boolean cancelable, int type, String positive, String negative,
                                    View.OnClickListener listener, boolean showIcon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(isEmptyString(subMessage) ? message : message + "\n" + subMessage)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (d, which) -> onAlertButton(context, listener, com.norvirex.stpl.R.id.btnAction));
        if (!isEmptyString(negative)) {
            builder.setNegativeButton(negative, (d, which) -> onAlertButton(context, listener, com.norvirex.stpl.R.id.btnCancel));
        }
        builder.show();
    }

    /** Tells listener of a dialog button's tap, as a view with that button's id. */
    private static void onAlertButton(Context context, View.OnClickListener listener, int id) {
        if (listener != null) {
            View button = new View(context);
            button.setId(id);
            listener.onClick(button);
        }
    }

    /**
     * Loads an image into view: a full URL as it is, else a file name under the server's folder
     * (folder, e.g. "user_profile/"); placeholder (a drawable, or -1 for none) while it loads.
     */
    public static void setImageFromUrl(Context context, String url, ImageView view, boolean centerCrop,
                                       boolean circle, int placeholder, boolean thumbnail,
                                       RequestListener<Drawable> listener, String size, String folder) {
        if (isEmptyString(url)) {
            if (placeholder != -1) view.setImageResource(placeholder);
            return;
        }
        String full = url.startsWith("http") ? url : GlobalConstant.BASE_URL + folder + url;
        RequestBuilder<Drawable> request = Glide.with(context).load(full).listener(listener);
        if (placeholder != -1) request = request.placeholder(placeholder);
        if (circle) request = request.circleCrop();
        else if (centerCrop) request = request.centerCrop();
        request.into(view);
    }

    /** A toast: long when duration is 1. */
    public static void showToast(Context context, String message, int duration, boolean isError) {
        android.widget.Toast.makeText(context, message, duration == 1 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Opens WhatsApp with the message, on the chat with the given number (country code first). */
    public static void startShareWhatsAppStatus(Context context, String message, String number) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp")
                .putExtra(android.content.Intent.EXTRA_TEXT, message)
                .putExtra("jid", number.replace("+", "") + "@s.whatsapp.net");
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showToast(context, context.getString(com.norvirex.norvirex.R.string.error_whatsapp_not_installed), 1, true);
        }
    }

    // issue 6

    // issue 7

    // issue 8

    // issue 9

    // issue 10
    /** The text underlined, as HTML (empty for none). */
    public static String getUnderLineHtml(String text) {
        return isEmptyString(text) ? "" : "<u>" + TextUtils.htmlEncode(text) + "</u>";
    }

    /** The text with each of the given parts (e.g. names) in bold. */
    public static CharSequence getSpanText(Context context, String text, java.util.List<String> parts) {
        android.text.SpannableString span = new android.text.SpannableString(text);
        for (String part : parts) {
            int at = isEmptyString(part) ? -1 : text.indexOf(part);
            if (at >= 0) {
                span.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), at, at + part.length(), 0);
            }
        }
        return span;
    }

    /** The date and time now, e.g. 2024-05-01 18:30:00. */
    public static String getMyCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    /** Shows a progress dialog with the message and returns it, for hideProgress. */
    public static android.app.ProgressDialog showProgress(Context context, String message, boolean cancelable) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    // issue 11

    // issue 12

    // issue 13

    // issue 14

    /**
     * Asks where a photo comes from (title above): camera or gallery, and with moreOptions also
     * several photos or a video; the choice goes to listener.
     */
    public static void selectImage(Context context, com.norvirex.norvirex.OnPhotoSelect listener, boolean moreOptions, String title) {
        java.util.List<String> options = new java.util.ArrayList<>(java.util.Arrays.asList(
                context.getString(com.norvirex.norvirex.R.string.photo_from_camera),
                context.getString(com.norvirex.norvirex.R.string.photo_from_gallery)));
        if (moreOptions) {
            options.add(context.getString(com.norvirex.norvirex.R.string.photos_from_gallery));
            options.add(context.getString(com.norvirex.norvirex.R.string.video_from_gallery));
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(options.toArray(new String[0]), (d, which) -> {
            if (which == 0) listener.onCameraClick();
            else if (which == 1) listener.onGalleryClick();
            else if (which == 2) listener.onMultiPhotoClick();
            else listener.onVideoClick();
        }).show();
    }

    // issue 15

    // issue 16

    // issue 17

    /** Hides the soft keyboard from the activity's focused view. */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // issue 18

    // issue 19

    // issue 20

    // issue 21

    // issue 22
}

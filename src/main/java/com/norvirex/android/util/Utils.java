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
     * Loads an image into view: a local file when one is given, else a full URL as it is, else a
     * file name under the server's folder (folder, e.g. "user_profile/"); placeholder (a drawable,
     * or -1 for none) while it loads.
     */
    public static void setImageFromUrl(Context context, String url, ImageView view, boolean centerCrop,
                                       boolean circle, int placeholder, boolean thumbnail,
                                       java.io.File file, String size, String folder) {
        if (file == null && isEmptyString(url)) {
            if (placeholder != -1) view.setImageResource(placeholder);
            return;
        }
        String full = file != null || url.startsWith("http") ? url : GlobalConstant.BASE_URL + folder + url;
        RequestBuilder<Drawable> request = file != null ? Glide.with(context).load(file) : Glide.with(context).load(full);
        if (placeholder != -1) request = request.placeholder(placeholder);
        if (circle) request = request.circleCrop();
        else if (centerCrop) request = request.centerCrop();
        request.into(view);
    }

    /** A toast: long when duration is 1. */
    public static void showToast(Context context, String message, int duration, boolean isError) {
        android.widget.Toast.makeText(context, message, duration == 1 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens WhatsApp with the message, on the chat with the given number (country code first);
     * false when WhatsApp is not there.
     */
    public static boolean startShareWhatsAppStatus(Context context, String message, String number) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp")
                .putExtra(android.content.Intent.EXTRA_TEXT, message)
                .putExtra("jid", number.replace("+", "") + "@s.whatsapp.net");
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            showToast(context, context.getString(com.norvirex.norvirex.R.string.error_whatsapp_not_installed), 1, true);
            return false;
        }
    }

    /** Opens a player's profile (PlayerProfileActivity), from a list that names the player. */
    public static void openMiniProfile(Context context, Integer playerId, String from, String extra) {
        context.startActivity(new Intent(context, com.norvirex.norvirex.login.PlayerProfileActivity.class).putExtra("playerId", playerId));
    }

    /** Runtime permission request codes. */
    public enum PermissionCode {
        STORAGE(101), CAMERA(102), LOCATION(103), CONTACTS(104);

        public final int value;

        PermissionCode(int value) {
            this.value = value;
        }
    }

    /** text with the first spanText in it coloured and sized (relative size). */
    public static CharSequence getSpanTextSingle(Context context, String text, String spanText, int color, float size) {
        android.text.SpannableString span = new android.text.SpannableString(text);
        int start = spanText == null ? -1 : text.indexOf(spanText);
        if (start >= 0) {
            int end = start + spanText.length();
            span.setSpan(new android.text.style.ForegroundColorSpan(color), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new android.text.style.RelativeSizeSpan(size), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Balls in an overs count written as overs.balls: "12.3" is 75; empty text is 0. */
    public static int getOverToBalls(String overs) {
        if (isEmptyString(overs)) {
            return 0;
        }
        String[] parts = overs.trim().split("\\.");
        int balls = Integer.parseInt(parts[0]) * 6;
        return parts.length > 1 && !parts[1].isEmpty() ? balls + Integer.parseInt(parts[1]) : balls;
    }

    /** Runs per over for runs scored (or needed) over balls. */
    public static float getRunRate(int runs, int balls) {
        return balls == 0 ? 0f : runs * 6f / balls;
    }

    /** The text without its thousands commas: "1,250" is "1250". */
    public static String replaceComma(String text) {
        return text == null ? "" : text.replace(",", "");
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Explains a permission before it is asked for: the listener hears the tap on the positive
     * button as a view with id btnAction, and on the negative one as btnCancel.
     */
    public static void showNewPermission(Context context, int image, String title, String message, String positive,
                                         String negative, View.OnClickListener listener, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setIcon(image)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (d, which) -> onAlertButton(context, listener, com.norvirex.stpl.R.id.btnAction))
                .setNegativeButton(negative, (d, which) -> onAlertButton(context, listener, com.norvirex.stpl.R.id.btnCancel))
                .show();
    }


    /** Shows a progress dialog; cancelable on outside touch only when outsideCancelable. */
    public static android.app.Dialog showProgress(Context context, boolean cancelable, boolean outsideCancelable) {
        android.app.Dialog dialog = showProgress(context, cancelable);
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        return dialog;
    }

    public static boolean isEmailValid(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A dialog with an image, a title, a message and buttons (the negative one only with a text);
     * listener hears a tap on either button (btnPositive, btnNegative), and the dialog closes.
     */
    public static void showAlertCustomWithImage(Context context, int image, String title, String message,
                                                String positive, String negative, View.OnClickListener listener) {
        showImageDialog(context, image, title, message, positive, negative, listener, com.norvirex.norvirex.R.id.btnPositive, true);
    }

    private static void showImageDialog(Context context, int image, String title, String message, String positive,
                                        String negative, View.OnClickListener listener, int positiveId, boolean cancelable) {
        View view = android.view.LayoutInflater.from(context).inflate(com.norvirex.norvirex.R.layout.dialog_image_alert, null);
        android.app.Dialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        ((ImageView) view.findViewById(com.norvirex.norvirex.R.id.ivAlertImage)).setImageResource(image);
        ((TextView) view.findViewById(com.norvirex.norvirex.R.id.tvAlertTitle)).setText(title);
        ((TextView) view.findViewById(com.norvirex.norvirex.R.id.tvAlertMessage)).setText(message);
        view.findViewById(com.norvirex.norvirex.R.id.btnPositive).setId(positiveId);
        String[] texts = {positive, negative};
        int[] ids = {positiveId, com.norvirex.norvirex.R.id.btnNegative};
        for (int i = 0; i < 2; i++) {
            TextView button = view.findViewById(ids[i]);
            button.setText(texts[i]);
            button.setVisibility(isEmptyString(texts[i]) ? View.GONE : View.VISIBLE);
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            });
        }
        dialog.show();
    }

    public static boolean appInstalledOrNot(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /** Whether text is a colour such as "#1E88E5" or "#801E88E5". */
    public static boolean isValidHex(String text) {
        return text != null && text.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    /** The transition of a screen that opens from (forward) or closes to the bottom. */
    public static void activityChangeAnimationBottom(Activity activity, boolean forward) {
        activity.overridePendingTransition(forward ? com.norvirex.norvirex.R.anim.activity_bottom_in : 0,
                forward ? 0 : com.norvirex.norvirex.R.anim.activity_bottom_out);
    }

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


    /** The match's name of the team whose score this is. */
    public static String getTeamName(com.norvirex.norvirex.model.Match match, com.norvirex.norvirex.model.MatchScore score) {
        return score.getFkTeamId() == match.getFkTeamIdA() ? match.getTeamA() : match.getTeamB();
    }

    /** Shows msg in a tooltip under view until a touch; callback, when given, hears it close. */
    public static void showToolTip(Context context, View view, String msg, com.norvirex.android.tooltip.Tooltip.Callback callback) {
        com.norvirex.android.tooltip.Tooltip.INSTANCE.make(context, new com.norvirex.android.tooltip.Tooltip.Builder(0)
                .anchor(view, com.norvirex.android.tooltip.Tooltip.Gravity.BOTTOM).text(msg).withCallback(callback).build()).show();
    }

    /** True when date lies from from to to (all three written dd-MM-yyyy); false when one does not parse. */
    public static boolean checkGivenDateIsBetween(String date, String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        try {
            java.util.Date day = format.parse(date);
            return !day.before(format.parse(from)) && !day.after(format.parse(to));
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /** The date rewritten from one format to another, or "" when it does not parse. */
    public static String getDefaultTimeZoneDate(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    public static void openKeyBoard(android.widget.EditText editText, Context context) {
        editText.requestFocus();
        showKeyboardForce(context, editText);
    }

    public static void showKeyboardForce(Context context, View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_FORCED);
    }

    /** A yes/no dialog; listener hears which button was tapped (DialogInterface.BUTTON_POSITIVE/NEGATIVE). */
    public static void showAlert(Context context, String title, String message, String positive, String negative,
                                 android.content.DialogInterface.OnClickListener listener, boolean cancelable) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener).show();
    }

    /**
     * A dialog with an image from the URL, a title, a message and two buttons; listener hears a view
     * with the id btnPositive or btnNegative.
     */
    public static void showAlertCustomWithUrlImage(Context context, String imageUrl, boolean cancelable, Drawable icon,
                                                   String title, String message, String positive, String negative,
                                                   View.OnClickListener listener) {
        ImageView image = new ImageView(context);
        setImageFromUrl(context, imageUrl, image, false, false, -1, false, null, "", "");
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(image).setCancelable(cancelable)
                .setPositiveButton(positive, (d, w) -> onAlertButton(context, listener, com.norvirex.norvirex.R.id.btnPositive))
                .setNegativeButton(negative, (d, w) -> onAlertButton(context, listener, com.norvirex.norvirex.R.id.btnNegative))
                .show();
    }

    /** A mobile number as typed: digits only (a leading + allowed), 6 to 15 of them. */
    public static boolean isValidMobileNumber(String mobile) {
        return mobile != null && mobile.trim().matches("\\+?[0-9]{6,15}");
    }

    /**
     * A header background: the image at url (or file), drawn from a tenth of its pixels so that it
     * shows blurred; the placeholder (or -1) when there is none. width and height, when positive,
     * size the image that is loaded.
     */
    public static void setImageBlur(Context context, String url, int placeholder, java.io.File file, int width, int height, ImageView view) {
        if (file == null && isEmptyString(url)) {
            if (placeholder != -1) view.setImageResource(placeholder);
            return;
        }
        RequestBuilder<Drawable> request = file != null ? Glide.with(context).load(file) : Glide.with(context).load(url);
        if (width > 0 && height > 0) request = request.override(width, height);
        request.sizeMultiplier(0.1f).centerCrop().into(view);
    }

    /** Loads the full image URL into view, cropped to its centre when centerCrop is set. */
    public static void setImageFromUrlWithTarget(Context context, String url, ImageView view, boolean centerCrop) {
        setImageFromUrl(context, url, view, centerCrop, false, -1, false, null, "", "");
    }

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

    /** A progress dialog with message, not cancelable unless asked; returned for hideProgress. */
    public static android.app.ProgressDialog showProgress(Context context, String message, boolean cancelable) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** Whether activity is the only one left in its task. */
    public static boolean isLastActivity(Activity activity) {
        android.app.ActivityManager manager = (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.AppTask> tasks = manager.getAppTasks();
        return activity.isTaskRoot() && (tasks.isEmpty() || tasks.get(0).getTaskInfo().numActivities <= 1);
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** text with its part underlined (e.g. a menu title). */
    public static android.text.SpannableString getUnderLineText(Context context, String text, String part) {
        android.text.SpannableString span = new android.text.SpannableString(text);
        int start = text.indexOf(part);
        if (start >= 0) {
            span.setSpan(new android.text.style.UnderlineSpan(), start, start + part.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Plays the Lottie animation at url in view; the view is hidden if it can't be loaded. */
    public static void setLottieAnimation(Context context, com.airbnb.lottie.LottieAnimationView view, String url) {
        view.setFailureListener(error -> view.setVisibility(View.GONE));
        view.setAnimationFromUrl(url);
        view.setRepeatCount(com.airbnb.lottie.LottieDrawable.INFINITE);
        view.playAnimation();
    }

    /** Shows the image at url full screen in a dialog; a tap closes it. */
    public static void showFullImage(Context context, String url) {
        android.app.Dialog dialog = new android.app.Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        setImageFromUrl(context, url, image, false, false, -1, false, null, "", "user_profile/");
        dialog.show();
    }

    /** Shows view (a panel that opens). */
    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** Hides view (a panel that closes). */
    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    /** Now, as the server writes its dates (yyyy-MM-dd'T'HH:mm:ss). */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    /**
     * A bar with the title and message and up to two actions (an empty text leaves one out); type 1
     * is an error, 2 a warning, anything else a success. It stays until an action dismisses it, so
     * gravity, duration and dismissOnTap change nothing here.
     */
    public static com.norvirex.android.flashbar.Flashbar showSnackBar(Activity activity, com.norvirex.android.flashbar.Flashbar.Gravity gravity,
            long duration, String title, String message, int type, boolean dismissOnTap,
            String positiveText, com.norvirex.android.flashbar.Flashbar.OnActionTapListener positive,
            String negativeText, com.norvirex.android.flashbar.Flashbar.OnActionTapListener negative) {
        int color = type == 1 ? CommonUtilsKt.ERROR : type == 2 ? CommonUtilsKt.WARNING : CommonUtilsKt.SUCCESS;
        return com.norvirex.android.flashbar.Flashbar.show(activity, color, title, message, positiveText, positive, negativeText, negative);
    }

    /** A placeholder while an image loads: one of a few soft colours, picked at random. */
    public static Drawable getRandomColor(Context context) {
        int[] colors = {0xFFB0BEC5, 0xFFBCAAA4, 0xFF9FA8DA, 0xFF80CBC4, 0xFFFFCC80};
        return new android.graphics.drawable.ColorDrawable(colors[new java.util.Random().nextInt(colors.length)]);
    }

    /** A short pop of view (it grows a little and springs back), e.g. on a bookmark that took. */
    public static void clickViewScalAnimation(Context context, View view) {
        android.view.animation.ScaleAnimation pop = new android.view.animation.ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(150);
        pop.setRepeatCount(1);
        pop.setRepeatMode(android.view.animation.Animation.REVERSE);
        view.startAnimation(pop);
    }


    /** A web address with a scheme and a host (http or https). */
    public static boolean isValidUrl(String url) {
        return !isEmptyString(url) && android.util.Patterns.WEB_URL.matcher(url).matches()
                && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Loads a local image (a file or content Uri) into view, cropped to its centre or a circle. */
    public static void setImageFromUri(Context context, Uri uri, ImageView view, boolean centerCrop, boolean circle) {
        RequestBuilder<Drawable> request = Glide.with(context).load(uri);
        if (circle) request = request.circleCrop();
        else if (centerCrop) request = request.centerCrop();
        request.into(view);
    }

    /** Writes bitmap as a PNG named name in the app's cache, and returns the file. */
    public static java.io.File bitmapToFile(Context context, android.graphics.Bitmap bitmap, String name) {
        java.io.File file = new java.io.File(context.getCacheDir(), name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            file.delete();
        }
        return file;
    }

    /** The languages of the language popup, by position: their codes (names in R.array.multi_languages). */
    public static final String[] MULTI_LANGUAGE_CODES = {"en", "hi"};

    /** Applies the language at position of the language popup to the app's texts, and keeps it. */
    public static void setMultiLang(Context context, int position) {
        String code = MULTI_LANGUAGE_CODES[position];
        PreferenceUtil.getInstance(context, AppConstants.APP_PREF).putString("pref_key_multi_language", code);
        Locale.setDefault(new Locale(code));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(code));
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /** The language popup: the chosen position goes to the activity's onApplyFilter. */
    public static void openMultiLanguagePopup(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(com.norvirex.norvirex.R.string.change_language)
                .setItems(com.norvirex.norvirex.R.array.multi_languages, (dialog, which) ->
                        ((com.norvirex.norvirex.InsightsFilter) activity).onApplyFilter(which, "language"))
                .show();
    }

    /** Hides the soft keyboard from the activity's focused view. */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Clears the app's notifications from the status bar. */
    public static void removeNotifications(Context context) {
        androidx.core.app.NotificationManagerCompat.from(context).cancelAll();
    }

    /** Tells the media scanner of a saved file, so that galleries show it. */
    public static void scanMountedMedia(Context context, java.io.File file) {
        android.media.MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void hideKeyboard(Context context, View view) {
        android.view.inputmethod.InputMethodManager manager =
                (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when the field holds text, so that its content is worth checking. */
    public static boolean isEmpty(android.widget.EditText editText) {
        return !isEmptyString(editText.getText().toString());
    }

    /** A UPI id: a handle, "@", then the bank's name (e.g. "asha.k@okbank"). */
    public static boolean validateUPI(String upi) {
        return upi != null && upi.trim().matches("[\\w.\\-]{2,256}@[A-Za-z]{2,64}");
    }

    public static boolean isNameValid(String name) {
        return name != null && name.trim().matches("[\\p{L} .'\\-]{2,}");
    }

    /** The white-label (association) app adds its players by national id. */
    public static boolean isAddPlayerViaNationalId() {
        return com.norvirex.norvirex.NorviRex.getApp().getYourAppConfig() != null;
    }

    public static String getCurrentDateByFormat(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new java.util.Date());
    }

    /** The date written in format, or today when it does not parse. */
    public static java.util.Calendar getDateFromString(String date, String format) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            // today
        }
        return calendar;
    }

    /** The chat between two users, the same from either side: the smaller id in the high 32 bits, the larger in the low. */
    public static long getConversationId(Number userId, Number otherUserId) {
        long one = userId.longValue(), other = otherUserId.longValue();
        return (Math.min(one, other) << 32) | Math.max(one, other);
    }

    /** This device's first non-loopback address (IPv4 when asked), or "". */
    public static String getMyIpAddress(boolean useIPv4) {
        try {
            for (java.net.NetworkInterface face : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof java.net.Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // none
        }
        return "";
    }

    /** The text with its part bold. */
    public static CharSequence getSpanTextSingle(Context context, String text, String part) {
        android.text.SpannableString span = new android.text.SpannableString(text);
        int start = isEmptyString(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            span.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, start + part.length(), 0);
        }
        return span;
    }

    /** Notifications are off, and the nudge to turn them on was not turned down in the last day. */
    public static boolean isNotificationNudge(Context context) {
        long last = PreferenceUtil.getInstance(context, AppConstants.APP_PREF).getLong("key_last_notification_dialog_nudge_time", 0);
        return !androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled()
                && System.currentTimeMillis() - last > 86400000L;
    }

    /** A permission dialog: its buttons reach listener as btnPositive and btnNegative. */
    public static void ShowPermissionAlertCustom(Context context, int image, String title, String message,
                                                 String positive, String negative, View.OnClickListener listener) {
        permissionDialog(context, image, title, message, positive, negative, listener,
                com.norvirex.stpl.R.id.btnPositive, com.norvirex.stpl.R.id.btnNegative);
    }

    private static void permissionDialog(Context context, int image, String title, String message, String positive,
                                         String negative, View.OnClickListener listener, int positiveId, int negativeId) {
        new AlertDialog.Builder(context).setIcon(image).setTitle(title).setMessage(message)
                .setPositiveButton(positive, (d, which) -> onAlertButton(context, listener, positiveId))
                .setNegativeButton(negative, (d, which) -> onAlertButton(context, listener, negativeId))
                .show();
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return getCurrentDateByFormat("yyyy-MM-dd");
    }

    /** A web address alone (a scheme is optional). */
    public static boolean isWebUrl(String text) {
        return !isEmptyString(text) && android.util.Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static boolean stringHasNumber(java.util.List<String> words) {
        return getStringNumber(words) != null;
    }

    public static boolean stringHasEmail(java.util.List<String> words) {
        return getStringEmailAddress(words) != null;
    }

    public static boolean stringHasUrl(java.util.List<String> words) {
        return getStringWebUrl(words) != null;
    }

    /** The first word that is a phone number, or null. */
    public static String getStringNumber(java.util.List<String> words) {
        for (String word : words) if (isValidMobileNumber(word)) return word.trim();
        return null;
    }

    /** The first word that is an e-mail address, or null. */
    public static String getStringEmailAddress(java.util.List<String> words) {
        for (String word : words) if (isEmailValid(word)) return word.trim();
        return null;
    }

    /** The first word that is a web address, or null. */
    public static String getStringWebUrl(java.util.List<String> words) {
        for (String word : words) if (isWebUrl(word)) return word.trim();
        return null;
    }

    /** Opens the device's mail app on a new mail to address. */
    public static void emailIntent(Context context, String address, String subject, String body) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body));
    }

    public static void openDefaultAppBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The text with each part in its own colour and relative size. */
    public static CharSequence getMultiSpanText(Context context, String text, java.util.List<com.norvirex.norvirex.model.SpannableTextKt> parts) {
        android.text.SpannableString span = new android.text.SpannableString(text);
        int from = 0;
        for (com.norvirex.norvirex.model.SpannableTextKt part : parts) {
            int start = text.indexOf(part.getText(), from);
            if (start >= 0 && !part.getText().isEmpty()) {
                int end = start + part.getText().length();
                span.setSpan(new android.text.style.ForegroundColorSpan(part.getColor()), start, end, 0);
                span.setSpan(new android.text.style.RelativeSizeSpan(part.getSize()), start, end, 0);
                from = end;
            }
        }
        return span;
    }

    /** Today less the years, written in format. */
    public static String getCurrentDateWithMinusYears(String format, int years) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.YEAR, -years);
        return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
    }

    /** Makes each of links (a part of view's text) tappable, calling its span. */
    public static void makeLinks(android.widget.TextView view, String[] links, android.text.style.ClickableSpan[] spans) {
        android.text.SpannableString span = new android.text.SpannableString(view.getText());
        for (int i = 0; i < links.length; i++) {
            int start = span.toString().indexOf(links[i]);
            if (start >= 0) span.setSpan(spans[i], start, start + links[i].length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        view.setText(span, android.widget.TextView.BufferType.SPANNABLE);
    }

    /** text with part struck through (a price that no longer holds). */
    public static CharSequence getStrikeThroughSpanTextSingle(Context context, String text, String part) {
        android.text.SpannableString span = new android.text.SpannableString(text);
        int start = text.lastIndexOf(part);
        if (start >= 0) {
            span.setSpan(new android.text.style.StrikethroughSpan(), start, start + part.length(), 0);
        }
        return span;
    }

    /**
     * A scanned player link (".../player-profile/<id>/<name>"): while a player is added to a team it goes back to
     * the screen that asked, as "Selected Player"; a plain scan opens the player's profile.
     */
    public static void playerBarcodeFound(Activity activity, String link, String scanType,
                                          com.norvirex.norvirex.model.Team team, boolean fromDeepLink) {
        String[] parts = scannedLink(link, "player-profile/");
        if (parts == null || "addTeam".equals(scanType)) {
            barcodeNotFound(activity, scanType);
            return;
        }
        if ("addPlayer".equals(scanType)) {
            com.norvirex.norvirex.model.Player player = new com.norvirex.norvirex.model.Player();
            player.setPkPlayerId(Integer.parseInt(parts[0]));
            player.setName(parts[1]);
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("Selected Player", player));
        } else {
            openMiniProfile(activity, Integer.parseInt(parts[0]), null, null);
        }
        activity.finish();
        finishActivitySlide(activity);
    }

    /** A scanned team link (".../team-profile/<id>/<name>"): "Selected Team" while a team is added; a plain scan opens the link. */
    public static void teamBarcodeFound(Activity activity, String link, String scanType, int secondTeamId, boolean fromDeepLink) {
        String[] parts = scannedLink(link, "team-profile/");
        if (parts == null || "addPlayer".equals(scanType)) {
            barcodeNotFound(activity, scanType);
            return;
        }
        if ("addTeam".equals(scanType)) {
            com.norvirex.norvirex.model.Team team = new com.norvirex.norvirex.model.Team(new org.json.JSONObject(), false);
            team.setPk_teamID(Integer.parseInt(parts[0]));
            team.setName(parts[1]);
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("Selected Team", team));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        activity.finish();
        finishActivitySlide(activity);
    }

    /** A scanned tournament link: a plain scan opens it; while a player or team is added it is not the code asked for. */
    public static void tournamentBarcodeFound(Activity activity, String link, String scanType, boolean fromDeepLink) {
        if (!"globalScan".equals(scanType)) {
            barcodeNotFound(activity, scanType);
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        activity.finish();
        finishActivitySlide(activity);
    }

    /** The first part of text that the regular expression matches, or null (e.g. the code in a message). */
    public static String findTextWithRegex(String text, String regex) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group() : null;
    }

    /** The id and name that follow part in a link, or null when no number follows it. */
    private static String[] scannedLink(String link, String part) {
        String[] parts = (link.substring(link.indexOf(part) + part.length()) + "/").split("/");
        if (parts.length == 0 || !parts[0].matches("\\d+")) return null;
        return new String[]{parts[0], parts.length > 1 ? Uri.decode(parts[1]) : ""};
    }

    private static void barcodeNotFound(Activity activity, String scanType) {
        CommonUtilsKt.showBottomErrorBar(activity, activity.getString(R.string.barcode_not_found,
                "addTeam".equals(scanType) ? " team" : "addPlayer".equals(scanType) ? " player" : " player or team or tournament"));
    }

    /** dp in pixels at the screen's density. */
    public static float dp2px(android.content.res.Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    // Wagon wheel
    /** Lets the app's WebViews be inspected from a desktop browser, in a debuggable build only. */
    public static void enableWebDebuging() {
        if ((com.norvirex.norvirex.NorviRex.getApp().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /** The shot types' bowling type of a bowling style (NorviRexDbOperations.getBowlingStyle): 2 spin, 1 pace, 0 not known. */
    public static int getShotBowlingTypeId(int bowlingTypeId) {
        if (bowlingTypeId == 3 || bowlingTypeId == 4 || bowlingTypeId == 7 || bowlingTypeId == 8) return 2;
        return bowlingTypeId > 0 ? 1 : 0;
    }

    // Tournament teams
    /** Shares the text (and the file, when given) on WhatsApp; a message when WhatsApp is not there. */
    public static void startShareOnWhatsApp(Activity activity, Uri file, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(file == null ? "text/plain" : "image/*").setPackage("com.whatsapp")
                .putExtra(Intent.EXTRA_TEXT, text);
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, file).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showToast(activity, activity.getString(R.string.error_whatsapp_not_installed), 1, true);
        }
    }

    // Tournament settings
    /** Match types by their names (as the match formats list them, e.g. "Pair Cricket"). */
    public static boolean is100BallsMatch(String matchType) {
        return "The Hundred".equalsIgnoreCase(matchType);
    }

    public static boolean isTestMatch(String matchType) {
        return "Unlimited Overs".equalsIgnoreCase(matchType);
    }

    public static boolean isBoxCricket(String matchType) {
        return "Box Cricket".equalsIgnoreCase(matchType);
    }

    public static boolean isPairCricket(String matchType) {
        return "Pair Cricket".equalsIgnoreCase(matchType);
    }

    // Services images
    /**
     * The message that a listing (typeId 1 academy, 2 shop, 3 ground) is saved, under title; the
     * listener hears OK as a view with the id btnAction, and the dialog's closing otherwise as btnNegative.
     */
    public static void successPopup(Context context, String message, String title, int typeId, View.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.btn_ok, (d, w) -> onAlertButton(context, listener, com.norvirex.stpl.R.id.btnAction))
                .setOnCancelListener(d -> onAlertButton(context, listener, com.norvirex.stpl.R.id.btnNegative))
                .show();
    }

    // Tournament schedule
    /** The local date written in pattern from, as the same moment in UTC written in pattern to; "" when it does not parse. */
    public static String getUTCTimeZoneDate(String date, String from, String to) {
        SimpleDateFormat utc = new SimpleDateFormat(to, Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            return utc.format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** A local "yyyy-MM-dd'T'HH:mm:ss" date as the same moment in UTC, in that pattern. */
    public static String getUTCTimeZoneDate(String date) {
        return getUTCTimeZoneDate(date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss");
    }

    /** Offers the text to the apps that can share it. */
    public static void shareText(Activity activity, String text) {
        startShare(activity, null, "text/plain", "", text, true, activity.getString(R.string.share), null);
    }
}

package com.norvirex.imagefileselector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops an image file to the output aspect (centred), scales it to the output size when scaling
 * is on, and writes it to a new file: a rectangle, or a circle on a transparent ground. It crops in
 * this process, so there is no activity result to read.
 */
public class ImageCropper {
    public enum CropperResult { success, error_illegal_input_file, error_illegal_out_file }

    public interface Callback {
        void onCropperCallback(CropperResult result, File srcFile, File outFile, Uri outUri);
    }

    private static final String KEY_OUTPUT = "image_cropper_output";
    private final Context context;
    private Callback callback;
    private int outWidth;
    private int outHeight;
    private int aspectX;
    private int aspectY;
    private boolean scale;

    public ImageCropper(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOutPut(int width, int height) {
        outWidth = width;
        outHeight = height;
    }

    public void setOutPutAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public void cropImage(File file) {
        crop(file, false);
    }

    public void cropImageRact(File file) {
        crop(file, false);
    }

    /** A banner (or bill) photo: cut to the output's aspect, like cropImageRact. */
    public void cropBannerImageRact(File file) {
        crop(file, false);
    }

    public void cropImageCircle(File file) {
        crop(file, true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putIntArray(KEY_OUTPUT, new int[]{outWidth, outHeight, aspectX, aspectY, scale ? 1 : 0});
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int[] output = savedInstanceState.getIntArray(KEY_OUTPUT);
        if (output != null) {
            outWidth = output[0];
            outHeight = output[1];
            aspectX = output[2];
            aspectY = output[3];
            scale = output[4] == 1;
        }
    }

    private void crop(File file, boolean circle) {
        Bitmap source = file == null || !file.exists() ? null : BitmapFactory.decodeFile(file.getPath());
        if (source == null) {
            report(CropperResult.error_illegal_input_file, file, null);
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) width = height * aspectX / aspectY;
            else height = width * aspectY / aspectX;
        }
        int left = (source.getWidth() - width) / 2;
        int top = (source.getHeight() - height) / 2;
        int targetWidth = scale && outWidth > 0 ? outWidth : width;
        int targetHeight = scale && outHeight > 0 ? outHeight : height;

        Bitmap cropped = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (circle) {
            canvas.drawOval(0, 0, targetWidth, targetHeight, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, new Rect(left, top, left + width, top + height), new Rect(0, 0, targetWidth, targetHeight), paint);

        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        File out = new File(folder, "cropped" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            report(CropperResult.error_illegal_out_file, file, null);
            return;
        }
        report(CropperResult.success, file, out);
    }

    private void report(CropperResult result, File src, File out) {
        if (callback != null) callback.onCropperCallback(result, src, out, out == null ? null : Uri.fromFile(out));
    }
}

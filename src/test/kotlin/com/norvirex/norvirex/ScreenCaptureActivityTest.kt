/*
 * Checks that a change on the external images URI, while the news feed is open, shows a
 * ScreenCaptureShareFragment only when READ_MEDIA_IMAGES is granted. Before each test,
 * MediaProvider is registered under the MediaStore authority, so every query the app makes there
 * gets one screenshot row back. sheetsAfterScreenshot opens the feed, fires the change, drains the
 * main looper and returns the path of each share fragment attached. The two tests differ only in
 * the permission set first.
 */
package com.norvirex.norvirex

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ScreenCaptureActivityTest : AppTest() {

    /** The device's images: the newest one is a screenshot. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query ignores its URI, projection, selection and sort. It returns the same one-row
         * cursor holding only the DATA column, so the path the app reads is always this screenshot
         * path.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf("/sdcard/Pictures/Screenshots/Screenshot_1.png")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun media() {
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
    }

    private fun sheetsAfterScreenshot(): List<String> {
        val activity = open(NewsFeedActivity::class.java)
        activity.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        // Idling the main looper runs whatever the change notification posted there, including any
        // fragment transaction, before the fragments are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // filterIsInstance drops the feed's other fragments, so the list holds one path per share
        // sheet shown. Two sheets for one change would appear as a duplicate path and fail the
        // equality check.
        return activity.supportFragmentManager.fragments.filterIsInstance<ScreenCaptureShareFragment>().map { it.path }
    }

    @Test
    fun aScreenshotTakenWithPermissionShowsTheShareSheet() {
        shadowOf(NorviRex.getApp()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        assertEquals(listOf("/sdcard/Pictures/Screenshots/Screenshot_1.png"), sheetsAfterScreenshot())
    }

    @Test
    fun withoutPermissionNoShareSheetIsShown() {
        shadowOf(NorviRex.getApp()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        assertEquals(emptyList<String>(), sheetsAfterScreenshot())
    }
}

/*
 * Tests the brand banner-ad form, which is opened for brand 9 after the form data has been
 * answered and its banner title shown. Two helpers reproduce the user's choices: one ticks the
 * "Kashmir willow" chip, and one takes the second choice of the image dialog and answers the
 * started activity with a real PNG file. The tests check the add request's fields and the image
 * upload sent under the new ad's id. They also check the order in which missing choices are
 * reported and the follow-up Add after a failed upload.
 */
package com.norvirex.norvirex.marketplace

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.norvirex.android.view.ItemsSpinner
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class PostBrandAdBannerActivityKtTest : AppTest() {
    private lateinit var activity: PostBrandAdBannerActivityKt

    @Before
    fun openTheBrandsNewBanner() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "seller_id": 7}""")
        // The three positions feed the position spinner: index 2 selects position 3.
        StubServer.answer("getMarketPlaceBrandAdFormData", """{"category_title": "Categories", "banner_add_title": "Your banner",
            "positions": [1, 2, 3], "category_data": [{"category_master_id": 4, "category_name": "Bats", "sub_category_data": [
            {"sub_category_master_id": 12, "sub_category_name": "English willow"}, {"sub_category_master_id": 13, "sub_category_name": "Kashmir willow"}]}]}""")
        activity = open(PostBrandAdBannerActivityKt::class.java, Intent().putExtra("market_place_brand_id", 9))
        // Waiting for the server's banner title makes sure the form data has been applied before
        // any test clicks.
        eventually { assertEquals("Your banner", activity.findViewById<TextView>(R.id.tvBannerTitle).text.toString()) }
    }

    private fun chooseTheSecondWillow() {
        // Measuring and laying out the list creates its view holders, so the lookup on the next
        // line finds row 0.
        val categories = activity.findViewById<RecyclerView>(R.id.rvCategory).apply { measure(0, 0); layout(0, 0, 1080, 3000) }
        // Chip 1 of the "Bats" row is sub-category 13, which is the id checked in the sent
        // request.
        categories.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ChipGroup>(R.id.chipGroup).getChildAt(1).performClick()
    }

    private fun pickABanner() {
        activity.findViewById<View>(R.id.btnSelectBanner).performClick()
        // Picking a banner first opens a list dialog. Its second item is taken, and the screen
        // then starts an activity for a result.
        val choices = ShadowAlertDialog.getLatestAlertDialog().listView
        choices.performItemClick(choices, 1, 1)
        val photo = File.createTempFile("banner", ".png")
        // Writes an 80×20 bitmap as PNG, so the file holds an image that can be decoded rather
        // than arbitrary bytes.
        photo.outputStream().use { Bitmap.createBitmap(80, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Replies to the Intent the screen started for a result, with `RESULT_OK` and the file's
        // Uri as data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo)))
    }

    @Test
    fun theBannerIsSentAsChosenThenItsImageIsUploadedUnderTheNewAd() {
        // The ad id 31 returned here is the one the upload must carry.
        StubServer.answer("addUpdateMarketBrandCustomAd", """{"custom_ad_id": 31}""")
        StubServer.answer("uploadMedia", """{"url": "ad31.jpg"}""")
        chooseTheSecondWillow()
        pickABanner()
        // Spinner index 2 of positions [1, 2, 3] is position 3, as asserted below.
        activity.findViewById<ItemsSpinner>(R.id.spinnerPosition).setSelection(2)
        activity.findViewById<View>(R.id.btnAdd).performClick()

        val sent = JSONObject(eventually { StubServer.requestsTo("addUpdateMarketBrandCustomAd").single() }.body)
        // `update_id` 0 marks a new ad. The brand id 9 comes from the opening extra, and the
        // sub-category is sent as the string "13".
        assertEquals(listOf(0, 9, "13", 3), listOf(sent.getInt("update_id"), sent.getInt("marketplace_brand_id"),
            sent.getString("marketplace_sub_category_id"), sent.getInt("position")))
        val upload = eventually { StubServer.requestsTo("uploadMedia").single() }
        // The upload carries the new ad's id 31 in its query and a file part in its body.
        assertTrue(upload.query.containsValue("31") && upload.body.contains("filename="))
        eventually { assertTrue(activity.isFinishing) }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aBannerNeedsASubCategoryThenAnImageBeforeAnythingIsSent() {
        // With nothing chosen, the category message shows first.
        activity.findViewById<View>(R.id.btnAdd).performClick()
        eventually { assertTrue(shownTexts(activity).any { it.contains(activity.getString(R.string.categories_minimum_selection_limit)) }) }

        chooseTheSecondWillow()
        activity.findViewById<View>(R.id.btnAdd).performClick()
        // After a sub-category is chosen, the missing image is reported next, and no add request
        // has been sent at either step.
        eventually { assertTrue(shownTexts(activity).any { it.contains(activity.getString(R.string.error_cover_validation)) }) }
        assertEquals(0, StubServer.requestsTo("addUpdateMarketBrandCustomAd").size)
    }

    @Test
    fun addingAgainAfterAFailedUploadUpdatesTheSavedAd() {
        StubServer.answer("addUpdateMarketBrandCustomAd", """{"custom_ad_id": 31}""")
        // The add succeeds but the upload returns 500 with a message, which the screen shows.
        StubServer.answerError("uploadMedia", 500, "The upload failed")
        chooseTheSecondWillow()
        pickABanner()
        activity.findViewById<View>(R.id.btnAdd).performClick()
        eventually { assertTrue(shownTexts(activity).contains("The upload failed")) }

        activity.findViewById<View>(R.id.btnAdd).performClick()
        val sent = eventually { StubServer.requestsTo("addUpdateMarketBrandCustomAd").also { assertEquals(2, it.size) } }
        // The second Add sends `update_id` 31, so the ad saved by the first attempt is updated
        // rather than added again.
        assertEquals(31, JSONObject(sent[1].body).getInt("update_id"))
    }
}

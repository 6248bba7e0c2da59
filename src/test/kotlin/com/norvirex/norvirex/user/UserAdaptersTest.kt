/*
 * Renders each Pro and profile list adapter with two rows parsed from JSON, reads what each row
 * shows and taps it. show, activity and taps come from ListPartTest. taps records each click as
 * "row N" for a whole row or "<view id name> N" for a view inside a row. The plan adapters also
 * get onPlanSelect, followed by an idle looper, to check that the selection mark moves. The offers
 * test rebinds a row that already has an image to check that a blank item clears it.
 */
package com.norvirex.norvirex.user

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvirex.norvirex.ListPartTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.InsightVideos
import com.norvirex.norvirex.model.ProChildABTesting
import com.norvirex.norvirex.model.ProLandingV3Feature
import com.norvirex.norvirex.model.ProLandingV3Plan
import com.norvirex.norvirex.model.ProLearnMoreData
import com.norvirex.norvirex.model.ProPlanFeatureGrid
import com.norvirex.norvirex.model.ProPlanItem
import com.norvirex.norvirex.model.Testimonials
import com.norvirex.norvirex.model.TitleValueModel
import com.norvirex.norvirex.user.adapter.GoProV3PlanAdapterKt
import com.norvirex.norvirex.user.adapter.GoProv3FeaturesAdapterKt
import com.norvirex.norvirex.user.adapter.GoProv3InsightsVideosAdapterKt
import com.norvirex.norvirex.user.adapter.GoProv3TestimonialAdapterKt
import com.norvirex.norvirex.user.adapter.LimitedOffersListAdapterKt
import com.norvirex.norvirex.user.adapter.ProFeaturesAbTestingAdapter
import com.norvirex.norvirex.user.adapter.ProLearnMoreAdapterKt
import com.norvirex.norvirex.user.adapter.ProPlanBottomSheetAdapter
import com.norvirex.norvirex.user.adapter.ProPlanButtonsAdapter
import com.norvirex.norvirex.user.adapter.ProUnlockDialogAdapter
import com.norvirex.norvirex.user.adapter.RemoveAdsDialogAdapter
import com.norvirex.norvirex.user.adapter.YearlyInningsListAdapterKt
import com.norvirex.norvirex.user.adapter.YourAppPlanGridAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Pro and profile list parts that no screen of this checkout shows: two rows each, and a tap. */
class UserAdaptersTest : ListPartTest() {

    /**
     * Builds the list type at run time from the reified T, so Gson creates the real model objects.
     * Where no type is given, T is inferred from the adapter's constructor parameter.
     */
    private inline fun <reified T> items(json: String): ArrayList<T> =
        Gson().fromJson(json, TypeToken.getParameterized(ArrayList::class.java, T::class.java).type)

    /**
     * Rows are found by child index, which matches the adapter position only while all rows are
     * laid out from the top with none scrolled away.
     */
    private fun RecyclerView.text(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

    private fun RecyclerView.shown(row: Int, id: Int) = getChildAt(row).findViewById<View>(id).visibility == View.VISIBLE

    /**
     * With no id the click goes to the whole row and is recorded as "row N". With an id it goes to
     * that view inside the row.
     */
    private fun RecyclerView.tap(row: Int, id: Int? = null) {
        (if (id == null) getChildAt(row) else getChildAt(row).findViewById(id)).performClick()
    }

    /**
     * Runs the work posted to the main looper, so that the rebind caused by onPlanSelect reaches
     * the rows before they are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun goProPlansShowPriceFeaturesAndTheChosenPlan() {
        // Only the first plan has is_popular 1, and only the second has old_price.
        val adapter = GoProV3PlanAdapterKt(R.layout.raw_go_pro_v3_plan, items("""[
            {"title": "Monthly", "currency": "₹", "price": "99", "features": ["Insights"], "is_popular": 1},
            {"title": "Yearly", "currency": "₹", "price": "799", "old_price": "1188", "features": ["Insights", "T-shirt"]}]"""), false)
        val list = show(adapter)
        // The features are joined with a bullet that has two spaces on each side.
        assertEquals("Insights  •  T-shirt", list.text(1, R.id.tvPlanBenefits))
        assertEquals(false, list.shown(0, R.id.tvOldPrice))
        // When old_price is present it shows struck through; without it the view is hidden, as the
        // row 0 check above shows.
        assertNotEquals(0, list.getChildAt(1).findViewById<TextView>(R.id.tvOldPrice).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals(true, list.shown(0, R.id.cardPopular))
        list.tap(1)
        // The tap is recorded, but the selection itself is made through onPlanSelect. After that
        // only row 1 shows the selected mark.
        adapter.onPlanSelect(1)
        idle()
        assertEquals(listOf("row 1"), taps)
        assertEquals(true, list.shown(1, R.id.imgSelectedPlan))
        assertEquals(false, list.shown(0, R.id.imgSelectedPlan))
    }

    @Test
    fun goProFeatureCardsShowBothFeatures() {
        val list = show(GoProv3FeaturesAdapterKt(activity, R.layout.raw_go_pro_v3_feature, items("""[
            {"title1": "Insights", "description1": "<b>Know</b> your game", "title2": "Highlights", "description2": "Every ball"},
            {"title1": "No ads", "description1": "Just cricket", "title2": "Badge", "description2": "Stand out"}]""")))
        // The description is read as HTML, so the bold tags are dropped from the shown text.
        assertEquals("Know your game", list.text(0, R.id.tvDescriptionOne))
        assertEquals("Badge", list.text(1, R.id.tvTitleTwo))
        list.tap(0)
        assertEquals(listOf("row 0"), taps)
    }

    @Test
    fun insightVideosShowTheirTitleAndADefaultImageWithoutAVideo() {
        val list = show(GoProv3InsightsVideosAdapterKt(activity, R.layout.raw_go_pro_v3_video, items<InsightVideos>("""[
            {"title": "Wagon wheel", "description": "Where he scores"}, {"title": "Pitch map", "id": "abc123"}]""")))
        assertEquals("Where he scores", list.text(0, R.id.tvDescription))
        // The row without an id falls back to the default player drawable.
        assertEquals(R.drawable.default_player, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.ivVideos).drawable).createdFromResId)
        list.tap(1)
        assertEquals(listOf("row 1"), taps)
    }

    @Test
    fun testimonialsWithoutAPhotoShowTheDefaultOne() {
        val list = show(GoProv3TestimonialAdapterKt(R.layout.raw_go_pro_v3_testimonial, items<Testimonials>("""[
            {"name": "Asha"}, {"name": "Ravi", "profile_photo": "ravi.jpg"}]""")))
        // Asha has no profile_photo, so her row uses the default player drawable.
        assertEquals(R.drawable.default_player, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.imgPlayer).drawable).createdFromResId)
        list.tap(0)
        assertEquals(listOf("row 0"), taps)
    }

    @Test
    fun offersShowTheirImageAndARowRecycledToABlankOneShowsNone() {
        val adapter = LimitedOffersListAdapterKt(R.layout.raw_limited_offer, items("""[{"offer_image": ""}, {"offer_image": ""}]"""))
        val list = show(adapter)
        list.tap(1)
        assertEquals(listOf("row 1"), taps)

        // Row 0 gets an image through Glide. It is then rebound to item 1, whose offer_image is
        // empty, and the image must clear rather than stay on the reused row.
        val row = list.getChildViewHolder(list.getChildAt(0)) as BaseViewHolder
        val image = row.getView<ImageView>(R.id.imgOffer)
        Glide.with(activity).load(ColorDrawable(Color.RED)).into(image)
        eventually { assertNotNull(image.drawable) }
        adapter.bindViewHolder(row, 1)
        assertNull(image.drawable)
    }

    @Test
    fun abTestingCardsHideWhatTheyLackAndReportTheirButton() {
        // Each row hides the parts its item lacks. Row 1 has no button_text, so the button is
        // hidden, and row 0 has no footer_note, so the footer is hidden.
        val list = show(ProFeaturesAbTestingAdapter(activity, R.layout.raw_pro_feature_ab_testing, items<ProChildABTesting>("""[
            {"title": "Go Pro", "description": "All insights", "button_text": "Try it"}, {"title": "Highlights", "footer_note": "Pro only"}]""")))
        assertEquals("Try it", list.text(0, R.id.btnAction))
        assertEquals(false, list.shown(1, R.id.btnAction))
        assertEquals(false, list.shown(0, R.id.tvFooterNote))
        // A button tap is recorded with its view id and row, not as a row tap.
        list.tap(0, R.id.btnAction)
        assertEquals(listOf("btnAction 0"), taps)
    }

    @Test
    fun learnMoreCardsShowTheirButtonsAndReportThem() {
        val list = show(ProLearnMoreAdapterKt(R.layout.raw_pro_learn_more, items("""[
            {"type": "team", "title": "Team insights", "description": "Your rivals", "primary_button_text": "Go Pro", "secondary_button_text": "Sample", "card_background_color": "#1565C0"},
            {"type": "player", "title": "Player insights", "description": "Your game", "primary_button_text": "Go Pro"}]"""), true))
        // Only the first card has secondary_button_text, so the second hides its sample button.
        assertEquals("Sample", list.text(0, R.id.btnSample))
        assertEquals(false, list.shown(1, R.id.btnSample))
        list.tap(1, R.id.btnGoPro)
        list.tap(0, R.id.btnSample)
        // taps keeps the clicks in the order they were made.
        assertEquals(listOf("btnGoPro 1", "btnSample 0"), taps)
    }

    /**
     * The second plan has a discount (699 against 799), and only the first has tag_text.
     */
    private fun plans() = items<ProPlanItem>("""[
        {"title": "Monthly", "price": "₹99", "currency": "₹", "footer_text": "per month", "tag_text": "Popular"},
        {"title": "Yearly", "price": "₹799", "currency": "₹", "discounted_price": "699", "actual_price": "799", "footer_text": "per year"}]""")

    @Test
    fun bottomSheetPlansShowTheDiscountAndTickTheChosenOne() {
        val adapter = ProPlanBottomSheetAdapter(R.layout.raw_pro_plan_bottom_sheet, plans(), false)
        val list = show(adapter)
        // A discounted row shows the currency with discounted_price as the price and with
        // actual_price as the original.
        assertEquals("₹699", list.text(1, R.id.tvPrice))
        assertEquals("₹799", list.text(1, R.id.tvOriginalPrice))
        // The first plan has no discount, so its original price is hidden.
        assertEquals(false, list.shown(0, R.id.tvOriginalPrice))
        list.tap(1)
        adapter.onPlanSelect(1)
        idle()
        assertEquals(listOf("row 1"), taps)
        // The active radio drawable follows the plan passed to onPlanSelect, and every other row
        // shows the inactive one.
        assertEquals(R.drawable.poll_radio_active, shadowOf(list.getChildAt(1).findViewById<ImageView>(R.id.imgTick).drawable).createdFromResId)
        assertEquals(R.drawable.poll_radio_inactive, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.imgTick).drawable).createdFromResId)
    }

    @Test
    fun planButtonsShowPriceAndFooterAndThePopularTagOnTheChosenOne() {
        val adapter = ProPlanButtonsAdapter(R.layout.raw_pro_plan_button, plans())
        val list = show(adapter)
        // footer_text shows under the price.
        assertEquals("per year", list.text(1, R.id.tvPriceSub))
        assertEquals(true, list.shown(0, R.id.cardPopular))
        list.tap(1)
        adapter.onPlanSelect(1)
        idle()
        assertEquals(listOf("row 1"), taps)
        // Row 0 has tag_text, yet its popular tag is hidden once row 1 is chosen, so the tag shows
        // only on the selected row.
        assertEquals(false, list.shown(0, R.id.cardPopular))
    }

    private fun features() = items<ProLearnMoreData>("""[
        {"title": "No ads", "description": "Watch without breaks", "note": "Pro only"}, {"title": "Insights", "description": "Know your rivals"}]""")

    @Test
    fun unlockAndRemoveAdsRowsShowTheFeatureAndItsNote() {
        // Only the first feature has a note, so the second row hides tvNote in both dialog
        // adapters.
        val unlock = show(ProUnlockDialogAdapter(R.layout.raw_pro_unlock_feature, features()))
        assertEquals("Pro only", unlock.text(0, R.id.tvNote))
        assertEquals(false, unlock.shown(1, R.id.tvNote))
        unlock.tap(1)
        val removeAds = show(RemoveAdsDialogAdapter(R.layout.raw_pro_unlock_feature, features()))
        assertEquals("Know your rivals", removeAds.text(1, R.id.tvDescription))
        assertEquals(false, removeAds.shown(1, R.id.tvNote))
        removeAds.tap(0)
        // Both adapters record into the same taps list, in the order tapped.
        assertEquals(listOf("row 1", "row 0"), taps)
    }

    @Test
    fun yearlyInningsMarkTheYearsOfTheUsersOwnStory() {
        // The year is the title and the second string is the value. The third argument is passed
        // as true.
        val list = show(YearlyInningsListAdapterKt(R.layout.raw_yearly_innings,
            arrayListOf(TitleValueModel("2023", "1"), TitleValueModel("2024", "2")), true))
        assertEquals("2024", list.text(1, R.id.tvHighlights))
        // The 2024 row's image shows the green colour resource and the 2023 row's the transparent
        // one.
        assertEquals(R.color.color_A314B393, shadowOf(list.getChildAt(1).findViewById<ImageView>(R.id.imgPlayer).drawable).createdFromResId)
        assertEquals(R.color.transparent, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.imgPlayer).drawable).createdFromResId)
        list.tap(0)
        assertEquals(listOf("row 0"), taps)
    }

    @Test
    fun yourAppPlanGridTicksEachColumnAndReportsTheColumnTapped() {
        // The column flags choose a tick for 1 and a cross for 0. column_two_footer_text fills the
        // second column's text.
        val grid = items<ProPlanFeatureGrid>("""[{"title": "Your logo", "is_column_one": 1, "is_column_two": 0, "column_two_footer_text": "Soon"},
            {"title": "Live scores", "is_column_one": 0, "is_column_two": 1}]""")
        val list = show(YourAppPlanGridAdapter(R.layout.raw_pro_plan_feature_grid_item, grid, plans()))
        assertEquals("Soon", list.text(0, R.id.tvColumnTwoText))
        // "Your logo" has is_column_one 1 and gets the tick, while "Live scores" has 0 and gets
        // the cross.
        assertEquals(R.drawable.ic_tick_white_16, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.imgColumnOneTick).drawable).createdFromResId)
        assertEquals(R.drawable.ic_cross_white_16, shadowOf(list.getChildAt(1).findViewById<ImageView>(R.id.imgColumnOneTick).drawable).createdFromResId)
        // A tap on the second column's layout is recorded with that view's id and the row.
        list.tap(1, R.id.lnrRawTwo)
        assertEquals(listOf("lnrRawTwo 1"), taps)
    }
}

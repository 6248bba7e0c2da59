/*
 * Drives the whole ad-posting flow in a Robolectric test: choose a plan, a category, photos,
 * details and cities. Each screen is opened from the Intent that the previous one started, so a
 * choice reaches the next step only through that Intent's extras. Server replies are registered
 * with StubServer before the screen that needs them opens. The requests StubServer records are
 * then compared with what was chosen. `signIn` runs before every test, and other tests check the
 * validation messages and the city sync when no cities are cached.
 */
package com.norvirex.norvirex.marketplace

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Environment
import android.widget.Button
import android.widget.ListView
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.google.gson.JsonParser
import com.hootsuite.nachos.NachoTextView
import com.luck.picture.lib.PictureSelectorActivity
import com.norvirex.android.view.AutoCompleteTextView
import com.norvirex.android.view.EditText
import com.norvirex.android.view.RichEditor
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.Media
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Posting an ad: plan, category, photos, details and cities, each step opening the next. */
class MarketplacePostingTest : AppTest() {
    /**
     * These settings are spliced into the form-data answer of the category step. The two
     * sub-categories and two photos chosen below stay within `category_selection_limit` 2 and
     * `photos_selection_limit` 3.
     */
    private val settings = """{"title_char_limit": 50, "title_char_min_limit": 3, "desc_char_limit": 500,
        "desc_char_min_limit": 10, "tag_selection_limit": 5, "category_selection_limit": 2, "city_selection_limit": 2,
        "photos_selection_limit": 3}"""

    @Before
    fun signIn() {
        // The user's `seller_id` 7 matches the `seller_id` in the plans answer and in the extras
        // sent to the plan screen.
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "seller_id": 7, "city_id": 11}""")
        // Seeds the local city table with Pune (11) and Nashik (12), which the location screen
        // reads from. The no-cached-cities test deletes these rows again.
        NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE, arrayOf(
            ContentValues().apply { put("pk_cityId", 11); put("cityName", "Pune"); put("fk_countryId", 1) },
            ContentValues().apply { put("pk_cityId", 12); put("cityName", "Nashik"); put("fk_countryId", 1) }))
    }

    /** The next screen that [activity] opened, as the app would create it. */
    private fun next(activity: Activity, type: Class<out Activity>): Intent {
        // Robolectric's `nextStartedActivity` removes the Intent it returns from the shadow's
        // queue, so each call sees the next screen started. The `!!` fails the block while nothing
        // has been started yet.
        val started = eventually { shadowOf(activity).nextStartedActivity!! }
        // Only the target class is checked here. The extras are left to the caller, which gets the
        // Intent back to feed into `openNext`.
        assertEquals(type.name, started.component!!.className)
        return started
    }

    /**
     * A RecyclerView creates view holders only after measure and layout. Without this call
     * `findViewHolderForAdapterPosition` returns null and the callers' `!!` throws. The 1080×3000
     * area is large enough for the few rows used here.
     */
    private fun layOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 3000) }

    /**
     * `setup()` takes the activity through create, start and resume with the given Intent, so the
     * screen runs as if it had been started by the previous step.
     */
    private fun <A : Activity> openNext(type: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(type, intent).setup().get()

    @Test
    fun eachStepOpensTheNextWithItsChoiceAndTheDraftIsSentAsBuilt() {
        // Plan: the second plan is chosen for a new post.
        StubServer.answer("getMarketPlacePlanData", """{"seller_id": 7, "plans_details": [{"plan_id": 1, "plan_note": "", "save_text": "", "plan_name": "Basic"},
            {"plan_id": 3, "plan_note": "", "save_text": "", "plan_name": "Gold"}]}""")
        // Plan-select mode with `market_place_id` -1 is how a new post is requested.
        val plans = open(ActivityChooseMarketPlacePlan::class.java, Intent().putExtra("is_plan_select_mode", true)
            .putExtra("market_place_id", -1).putExtra("seller_id", 7))
        val planList = plans.findViewById<RecyclerView>(R.id.rvPostPlans)
        eventually { assertEquals(2, planList.adapter!!.itemCount) }
        // Position 1 is the "Gold" plan, with `plan_id` 3, which is why the category step expects
        // 3.
        layOut(planList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        plans.findViewById<Button>(R.id.btnNext).performClick()
        val toCategory = next(plans, ActivityChooseCategoryKt::class.java)
        assertEquals(3, toCategory.getIntExtra("extra_plan_id", 0))

        // Category: the form of plan 3; two sub-categories of "Bats".
        StubServer.answer("getMarketPlaceFormData", """{"setting_data": $settings, "seller_or_job_user_info": {"name": "Ravi"},
            "category_data": [{"category_master_id": 4, "category_name": "Bats", "sub_category_data": [
              {"sub_category_master_id": 12, "sub_category_name": "English willow"},
              {"sub_category_master_id": 15, "sub_category_name": "Kashmir willow"}]}]}""")
        val category = openNext(ActivityChooseCategoryKt::class.java, toCategory)
        // The plan chosen on the first screen reaches the server as the string param "3".
        assertEquals("3", StubServer.requestsTo("getMarketPlaceFormData").single().param("plan_id"))
        val categories = category.findViewById<RecyclerView>(R.id.rvCategory)
        eventually { assertEquals(1, categories.adapter!!.itemCount) }
        // Clicks chips 0 and 1 of the single "Bats" row, which are sub-categories 12 and 15. The
        // holder is looked up again on every pass instead of being kept from the first.
        for (chip in 0..1) {
            val chips = layOut(categories).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ChipGroup>(R.id.chipGroup)
            chips.getChildAt(chip).performClick()
        }
        category.findViewById<Button>(R.id.btnNext).performClick()
        val toImages = next(category, ActivityChooseImageKt::class.java)
        val chosen = toImages.getParcelableExtra<AddMarketPlaceDateRequestKt>("add_post_request")!!
        // The request object carries category 4, the sub-category ids joined as "12,15", and plan
        // 3. Because the list mixes Int and String, each element must match in type as well as
        // value.
        assertEquals(listOf(4, "12,15", 3), listOf(chosen.categoryId, chosen.subCategoryId, chosen.planId))

        // Photos: two pictures of the device are picked.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // Each file gets three bytes of content and is placed in the public Pictures directory,
        // where the picker lists device images.
        val files = listOf("bat-front.png", "bat-back.png").map { File(pictures, it).apply { writeBytes(byteArrayOf(1, 2, 3)) } }
        val images = openNext(ActivityChooseImageKt::class.java, toImages)
        // Opening the image screen starts the picker by itself, without any click.
        val toPicker = next(images, PictureSelectorActivity::class.java)
        val picker = openNext(PictureSelectorActivity::class.java, toPicker)
        val shown = findList(picker)
        // The picker shows back before front. Positions 0 and 1 below select both files.
        assertEquals(listOf("bat-back.png", "bat-front.png"), (0 until shown.count).map { shown.adapter.getItem(it) })
        shown.performItemClick(null, 0, 0)
        shown.performItemClick(null, 1, 1)
        buttonNamed(picker, "Done").performClick()
        // Hands the picker's result back to the image screen as `RESULT_OK`. Without this step the
        // details screen is never started.
        shadowOf(images).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val toDetails = next(images, ActivityAddPostDetailsKt::class.java)
        val photos = toDetails.getParcelableArrayListExtra<Media>("image_list")!!.map { it.mediaUrl }
        // Both lists are sorted before comparing, so only the set of paths is checked, not the
        // order of the photos.
        assertEquals(files.map { it.path }.sorted(), photos.sorted())

        // Details: title, description, price and tags.
        StubServer.answer("getMarketPlaceTag", "[]")
        val details = openNext(ActivityAddPostDetailsKt::class.java, toDetails)
        details.findViewById<EditText>(R.id.edtPostTitle).setText("Kashmir willow bat")
        details.findViewById<RichEditor>(R.id.rEditorPostDescription).html = "<p>Full size, knocked in, one season old.</p>"
        details.findViewById<EditText>(R.id.edtPrice).setText("2500")
        details.findViewById<NachoTextView>(R.id.tvTagsView).setText("bat willow")
        details.findViewById<Button>(R.id.btnNext).performClick()
        val toLocation = next(details, ActivityChooseLocationKt::class.java)

        // Cities: Nashik, from the cached cities, with its active users from the server.
        StubServer.answer("getCityWithActiveUsers", """[{"city_id": 12, "city_name": "Nashik", "active_users": 40}]""")
        val location = openNext(ActivityChooseLocationKt::class.java, toLocation)
        val city = location.findViewById<AutoCompleteTextView>(R.id.atCity)
        // Both cities are cached, yet Nashik is the adapter's first item.
        assertEquals("Nashik", city.adapter.getItem(0))
        // Calls the listener directly with position 0 and null views, which stands in for a tap on
        // the first suggestion.
        city.onItemClickListener.onItemClick(null, null, 0, 0)
        val selected = location.findViewById<RecyclerView>(R.id.rvCategory)
        eventually { assertEquals(1, selected.adapter!!.itemCount) }
        // "Registered Users : 40" is built from `active_users` 40 in the server answer.
        // `visibleTexts` skips any view that is not visible.
        assertEquals(listOf("Nashik", "Registered Users : 40"), visibleTexts(layOut(selected).getChildAt(0)))
        location.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals("12", next(location, ActivityBuyersContactKt::class.java)
            .getParcelableExtra<AddMarketPlaceDateRequestKt>("add_post_request")!!.cityIds)

        // Cancel saves the post as a draft: the post as built, then its two photos.
        StubServer.answer("addMarketPlacePost", """{"market_place_id": 55}""")
        StubServer.answer("uploadMedia", "{}")
        // Cancel, then the positive button of its dialog, saves the post as a draft and finishes
        // the screen.
        location.findViewById<Button>(R.id.btnCancel).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        eventually { assertTrue(location.isFinishing) }
        val post = JsonParser.parseString(StubServer.requestsTo("addMarketPlacePost").single().body).asJsonObject
        // Every key except `tags` is compared as a string, and because the maps must be equal, no
        // other key may be sent. `is_draft` "1" and `is_publish` "0" mark the post as a draft.
        assertEquals(mapOf("category_id" to "4", "sub_category_id" to "12,15", "plan_id" to "3", "title" to "Kashmir willow bat",
            "description" to "<p>Full size, knocked in, one season old.</p>", "price" to "2500", "city_ids" to "12",
            "is_draft" to "1", "is_publish" to "0"), post.keySet().filter { it != "tags" }.associateWith { post[it].asString })
        assertEquals(setOf("bat", "willow"), post["tags"].asString.split(",").toSet())
        val uploads = StubServer.requestsTo("uploadMedia")
        // One upload is made per picked photo.
        assertEquals(2, uploads.size)
        assertTrue(uploads.all { it.body.contains("name=\"market_place_id\"") && it.body.contains("55") })
        // The result tells the caller that the ad was saved as a draft.
        assertTrue(shadowOf(location).resultIntent.getBooleanExtra("is_ad_draft", false))
    }

    /**
     * `single()` throws if the screen holds no ListView or more than one.
     */
    private fun findList(activity: Activity): ListView = allViews(activity.window.decorView).filterIsInstance<ListView>().single()

    /**
     * Finds the only Button whose text matches. It throws if there are zero matches or more than
     * one.
     */
    private fun buttonNamed(activity: Activity, text: String): Button =
        allViews(activity.window.decorView).filterIsInstance<Button>().single { it.text.toString() == text }

    /**
     * Walks the view tree depth-first, putting each view before its children and including the
     * root itself.
     */
    private fun allViews(view: android.view.View): List<android.view.View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun anEmptyTitleShowsItsMessageAndGoesNoFurther() {
        // An empty request and an empty image list satisfy the extras this screen reads. Only the
        // description is filled in, so the title check is the one that fails.
        val details = openNext(ActivityAddPostDetailsKt::class.java, Intent().putExtra("add_post_request", AddMarketPlaceDateRequestKt())
            .putParcelableArrayListExtra("image_list", arrayListOf<Media>()))
        details.findViewById<RichEditor>(R.id.rEditorPostDescription).html = "<p>Full size, knocked in, one season old.</p>"
        details.findViewById<Button>(R.id.btnNext).performClick()

        eventually { assertTrue(shownTexts(details).contains("Please enter a title")) }
        // A failed check must not start the location screen.
        assertEquals(null, shadowOf(details).nextStartedActivity)
    }

    @Test
    fun nextWithNoSubCategoryShowsItsMessage() {
        // This answer has no settings block, and no chip is clicked before Next.
        StubServer.answer("getMarketPlaceFormData", """{"category_data": [{"category_master_id": 4, "category_name": "Bats",
            "sub_category_data": [{"sub_category_master_id": 12, "sub_category_name": "English willow"}]}]}""")
        val category = open(ActivityChooseCategoryKt::class.java)
        eventually { assertEquals(1, category.findViewById<RecyclerView>(R.id.rvCategory).adapter!!.itemCount) }
        category.findViewById<Button>(R.id.btnNext).performClick()

        eventually { assertTrue(shownTexts(category).contains("Choose a category and at least one of its sub-categories")) }
        assertEquals(null, shadowOf(category).nextStartedActivity)
    }

    @Test
    fun withNoCachedCitiesTheCitiesAreSyncedFirst() {
        // Empties the city table that `signIn` filled.
        NorviRex.getApp().database.writableDatabase.delete(NorviRexContract.CityMaster.TABLE, null, null)
        StubServer.answer("getMetaData", """{"cities": [{"city_id": 21, "city_name": "Surat", "country_id": 1}]}""")
        val location = openNext(ActivityChooseLocationKt::class.java, Intent().putExtra("add_post_request", AddMarketPlaceDateRequestKt()))
        // With no cached cities, the location screen starts `MetaDataIntentService` instead of
        // showing suggestions.
        val sync = shadowOf(location).nextStartedService
        assertEquals(com.norvirex.norvirex.MetaDataIntentService::class.java.name, sync.component!!.className)
        // Robolectric does not run started services, so the test builds the service from the same
        // Intent and runs one command with flags 0 and startId 1.
        Robolectric.buildService(com.norvirex.norvirex.MetaDataIntentService::class.java, sync).create().startCommand(0, 1)

        // The `?.` makes a missing adapter fail only this assertion until the synced city Surat
        // appears.
        eventually { assertEquals("Surat", location.findViewById<AutoCompleteTextView>(R.id.atCity).adapter?.getItem(0)) }
    }
}

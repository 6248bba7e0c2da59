/*
 * Robolectric tests for MyAcademiesActivityKt, which lists the user's academies, grounds, shops or
 * other providers depending on the "ecosystemType" extra. StubServer answers each list and remove
 * call. Each test opens the activity and reads rows of the rvCoaches RecyclerView through their
 * view holders. It then checks three things: the shown names, what the edit and delete icons do,
 * and which register form the bottom action starts.
 */
package com.norvirex.norvirex.booking

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.EcoSystemModel
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MyAcademiesActivityKtTest : AppTest() {

    /**
     * Runs before every test, so each screen opens for user 40 with token t40.
     */
    @Before
    fun login() = NorviRex.getApp().loginUser("""{"user_id":40,"name":"Mohan","access_token":"t40"}""")

    /**
     * The type is always put into "ecosystemType". A caller's intent keeps its other extras, as
     * the other-provider test does with "ecosystemData".
     */
    private fun open(type: String, intent: Intent = Intent()) = open(MyAcademiesActivityKt::class.java, intent.putExtra("ecosystemType", type))

    private fun rows(activity: MyAcademiesActivityKt) = activity.findViewById<RecyclerView>(R.id.rvCoaches)

    /**
     * findViewHolderForAdapterPosition gives null until that position is bound. The !! makes that
     * an exception inside eventually rather than a null row.
     */
    private fun row(activity: MyAcademiesActivityKt, position: Int): View =
        eventually { rows(activity).findViewHolderForAdapterPosition(position)!!.itemView }

    private fun name(activity: MyAcademiesActivityKt, position: Int) =
        row(activity, position).findViewById<TextView>(R.id.tvName).text.toString()

    @Test
    fun listsTheAcademiesAndEditOpensTheRegisterForm() {
        StubServer.answer("getMyAcademies", """[{"center_id":5,"name":"Sixes Academy","is_active":1,"is_published":0},
            {"center_id":6,"name":"Spin School","is_active":1,"is_published":1}]""")
        val activity = open("ACADEMY")
        // Position 1 holds Spin School (center_id 6), the second stubbed entry, so the list keeps
        // the server's order.
        assertEquals("Spin School", name(activity, 1))
        assertEquals("Sixes Academy", name(activity, 0))
        assertEquals("My academies", activity.supportActionBar!!.title.toString())

        // Editing row 1 must pass center_id 6 as extra_academy_id and is_published 1. The list
        // activity is expected to finish after starting the form.
        row(activity, 1).findViewById<View>(R.id.ivEdit).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RegisterAcademyActivityKt::class.java.name, started.component!!.className)
        assertEquals(6, started.getIntExtra("extra_academy_id", 0))
        assertEquals(1, started.getIntExtra("extra_is_published", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun removingTheLastGroundTellsTheServerAndShowsTheEmptyState() {
        // Only one ground, so removing it must leave an empty adapter and show viewEmpty.
        StubServer.answer("getMyGrounds", """[{"ground_id":12,"name":"Green Park","is_active":1,"is_publish":1}]""")
        StubServer.answer("removeGround", "{}")
        val activity = open("GROUND")
        assertEquals("Green Park", name(activity, 0))

        // The delete icon only opens a confirmation. removeGround is sent once its positive button
        // is tapped.
        row(activity, 0).findViewById<View>(R.id.ivDelete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.viewEmpty).visibility) }
        // The row's ground_id 12 is sent as the string parameter "12".
        assertEquals("12", StubServer.requestsTo("removeGround").single().param("ground_id"))
        assertEquals(0, rows(activity).adapter!!.itemCount)

        // With the list empty, ivAction still opens the ground register form.
        activity.findViewById<View>(R.id.ivAction).performClick()
        assertEquals(RegisterGroundActivityKt::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedRemovalKeepsTheShopAndRegisterOpensTheShopForm() {
        StubServer.answer("getMyShops", """[{"shop_id":3,"shop_name":"Bat and Ball","is_active":1,"is_publish":1}]""")
        // removeShop fails with 400, so the shop row must stay and the empty view stay hidden.
        StubServer.answerError("removeShop", 400, "Shop has open orders")
        val activity = open("SHOP")
        row(activity, 0).findViewById<View>(R.id.ivDelete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The request is still made with shop_id 3 before the failure comes back.
        eventually { assertEquals("3", StubServer.requestsTo("removeShop").single().param("shop_id")) }
        eventually { assertEquals("Bat and Ball", name(activity, 0)) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewEmpty).visibility)

        // For SHOP the register form is reached through btn_contact, not ivAction.
        activity.findViewById<View>(R.id.btn_contact).performClick()
        assertEquals(RegisterShopActivityKt::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun otherProvidersAreAskedForByTheEcosystemTypeAndEditCarriesIt() {
        StubServer.answer("getMyOtherServiceProvider", """[{"service_provider_id":9,"name":"Pitch Curators"}]""")
        // The list request takes its type from this model's typeText "PITCH_CURATOR", not from the
        // "ecosystemType" extra.
        val ecosystem = EcoSystemModel().apply { typeText = "PITCH_CURATOR" }
        val activity = open("OTHER_SERVICE_PROVIDER", Intent().putExtra("ecosystemData", ecosystem))
        assertEquals("Pitch Curators", name(activity, 0))
        assertEquals("PITCH_CURATOR", StubServer.requestsTo("getMyOtherServiceProvider").single().param("type"))
        // The bottom bar lnr_btm is hidden for the OTHER_SERVICE_PROVIDER type.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lnr_btm).visibility)

        row(activity, 0).findViewById<View>(R.id.ivEdit).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AddUpdateOtherServiceProviderActivityKt::class.java.name, started.component!!.className)
        // Edit passes service_provider_id 9 as ecosystemId and forwards the same ecosystemData it
        // was opened with.
        assertEquals(9, started.getIntExtra("ecosystemId", 0))
        assertEquals(ecosystem, started.getSerializableExtra("ecosystemData"))
    }
}

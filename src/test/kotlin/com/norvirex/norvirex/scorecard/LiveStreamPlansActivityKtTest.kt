/*
 * Drives the live stream plans screen through a stubbed server. openPlans answers the landing-data
 * call with three plans, opens the screen for match 42 and lays it out so the plan rows exist, so
 * every test that picks a plan must start with it. The bundle test follows control from the plan
 * list through the match-count sheet and a confirmation dialog to the payment screen. The free
 * plan instead ends the screen with a result, and an error reply replaces the content with its
 * message.
 */
package com.norvirex.norvirex.scorecard

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.Button
import com.norvirex.android.view.CheckBox
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The older live stream plans screen of a match: its sections, a bundle bought per match, a free plan, an error. */
class LiveStreamPlansActivityKtTest : AppTest() {
    @Before
    fun login() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
    }

    private fun openPlans(): LiveStreamPlansActivityKt {
        // Plan 2 is the bulk bundle priced per match, and plan 3 is flagged free and carries the
        // transaction id that the free-plan test expects back.
        StubServer.answer("getLiveStreamLandingScreenData", """{"title": "Go live", "description": "Stream your match",
            "title2": "What you get", "cards": [{"title": "HD stream"}],
            "examples_section": {"title": "Examples", "youtube_media": [{"media_url": "", "title": "Final"}]},
            "need_section": {"title": "What you need", "cards": [{"title": "A phone"}]},
            "plan_section": {"title": "Plans", "plans": [
                {"plan_id": 1, "plan_name": "One match", "plan_price": "299", "currency": "₹", "plan_type": "match"},
                {"plan_id": 2, "plan_name": "Bundle", "plan_price": "250", "currency": "₹", "plan_type": "bulk"},
                {"plan_id": 3, "plan_name": "Trial", "plan_price": "0", "currency": "₹", "plan_type": "match", "is_free_plan": 1, "transaction_id": "T-9"}]},
            "faq_section": [{"question": "Which camera?", "answer": "Any phone"}]}""")
        val activity = open(LiveStreamPlansActivityKt::class.java, Intent().putExtra("match_id", 42).putExtra("overs", 20).putExtra("current_inning", 2))
        // The adapter fills only after the stubbed reply arrives, so the count is polled; three
        // rows means all plans were parsed.
        eventually { assertEquals(3, activity.findViewById<RecyclerView>(R.id.rvPlans).adapter!!.itemCount) }
        val decor = activity.window.decorView
        // A 1080-pixel-wide pass with unbounded height lays out the whole window, so the
        // RecyclerView binds every row and findViewHolderForAdapterPosition in pickPlan does not
        // return null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        decor.layout(0, 0, 1080, decor.measuredHeight)
        return activity
    }

    private fun pickPlan(activity: Activity, position: Int) {
        activity.findViewById<RecyclerView>(R.id.rvPlans).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Idling the main looper runs what the row click posts, such as the bundle's match-count
        // sheet, before the terms box is ticked.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
    }

    private fun clickText(view: View, text: String): Boolean = when {
        // Depth-first search for a TextView with exactly this text; any stops once a click reports
        // it was handled, so a matching view without a listener lets the search go on.
        view is android.widget.TextView && view.text.toString() == text -> view.performClick()
        view is ViewGroup -> (0 until view.childCount).any { clickText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun showsThePlansAndPaysForABundlePerMatch() {
        val activity = openPlans()
        // The price is shown with its currency in front, so plan 1 reads ₹299; the FAQ heading is
        // not in the reply and comes from the screen itself.
        assertTrue(shownTexts(activity).containsAll(listOf("Go live", "Stream your match", "What you get", "HD stream", "Examples",
            "What you need", "A phone", "Plans", "One match", "₹299", "Bundle", "Frequently asked questions", "Which camera?", "Any phone")))
        val sent = StubServer.requestsTo("getLiveStreamLandingScreenData").single()
        // The intent extras are forwarded as string parameters, together with the language, which
        // is en before any switch.
        assertEquals(listOf("20", "2", "42", "en"), listOf(sent.param("overs"), sent.param("current_inning"), sent.param("match_id"), sent.param("lang")))

        pickPlan(activity, 1)
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<SelectMatchCountBottomSheetFragmentKt>().single()
        val sheetView = sheet.dialog!!.window!!.decorView
        // Two taps on + take the count to 3 before Done hands it back to the screen, as the button
        // label then shows.
        clickText(sheetView, "+"); clickText(sheetView, "+"); clickText(sheetView, "Done")
        assertEquals("Purchase live stream for 3 matches", activity.findViewById<Button>(R.id.btnDone).text.toString())
        activity.findViewById<Button>(R.id.btnDone).performClick()
        // ProgressDialog extends AlertDialog, so it is filtered out to leave the single purchase
        // confirmation.
        ShadowDialog.getShownDialogs().filter { it is AlertDialog && it !is ProgressDialog }.map { it as AlertDialog }.single()
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The payment screen is started for a result, and the price is the bundle's 250 per match
        // times 3 matches, sent as the string 750.
        val payment = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MakePaymentActivityKt::class.java.name, payment.component!!.className)
        val details = payment.getSerializableExtra("extra_payment_details") as PaymentRequestDetails
        assertEquals(listOf(2, "750", "LIVE_STREAM", "bulk", 3, "Live stream for 3 matches"),
            listOf(details.planId, details.price, details.paymentFor, details.planType, details.matchCount, details.planTitle))
        assertEquals(42, payment.getIntExtra("match_id", 0))
    }

    @Test
    fun aFreePlanStartsStreamingWithoutPayment() {
        val activity = openPlans()
        pickPlan(activity, 2)
        // Picking the free plan changes the button label, and tapping it closes the screen with a
        // result instead of opening payment.
        assertEquals("Start streaming", activity.findViewById<Button>(R.id.btnDone).text.toString())
        activity.findViewById<Button>(R.id.btnDone).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("T-9", shadowOf(activity).resultIntent.getStringExtra("extra_transaction_id"))
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("extra_is_start_streaming", false))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anErrorShowsItsMessageAndTheLanguageSwitchReloads() {
        StubServer.answerError("getLiveStreamLandingScreenData", 404, "No plans for this match")
        val activity = open(LiveStreamPlansActivityKt::class.java, Intent().putExtra("match_id", 42))
        eventually { assertEquals("No plans for this match", activity.findViewById<android.widget.TextView>(R.id.tvDetail).text.toString()) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layMain).visibility)

        // The language action reloads the landing data, and the second request goes out with lang
        // set to hn.
        shadowOf(activity).clickMenuItem(R.id.action_lang)
        eventually { assertEquals("hn", StubServer.requestsTo("getLiveStreamLandingScreenData")[1].param("lang")) }
    }
}

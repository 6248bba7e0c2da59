/*
 * Tests how a match's live stream or score ticker is chosen and paid for. The server's answers are
 * stubbed as JSON, and the option screen and the two V1 landings are opened with match extras.
 * Tests pick plans, accept the terms, confirm the dialog and read the PaymentRequestDetails of the
 * payment screen that is started. openLanding, pickPlan and buy are shared by the landing tests,
 * in that order, and clickText finds buttons inside the match-count bottom sheet. Free and
 * already-paid choices skip payment and end the screen with a transaction id instead.
 */
package com.norvirex.norvirex.premium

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
import com.norvirex.norvirex.marketplace.visibleTexts
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.scorecard.SelectMatchCountBottomSheetFragmentKt
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Buying live streaming or the score ticker for a match: the option choice and the two plan landings. */
class LiveStreamLandingTest : AppTest() {
    /**
     * Logs in user 5 before every test, so every screen below is reached as a logged-in user.
     */
    @Before
    fun login() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
    }

    /**
     * Three plans whose positions the tests rely on: 0 is a single match at 299, 1 is a
     * recommended bulk plan at 250 per match, and 2 is a free trial that already carries
     * transaction T-9. Both landings get this same list through plan_data.
     */
    private val plans = """{"title": "Plans", "button_text": "Buy now", "data": [
        {"plan_id": 1, "plan_name": "One match", "plan_price": "299", "currency": "₹", "plan_type": "match"},
        {"plan_id": 2, "plan_name": "Bundle", "plan_price": "250", "currency": "₹", "plan_type": "bulk", "is_recommended": 1},
        {"plan_id": 3, "plan_name": "Trial", "plan_price": "0", "currency": "₹", "plan_type": "match", "is_free_plan": 1, "transaction_id": "T-9"}]}"""

    /** The live stream landing's answer: every section (the screen reads each), with these fields added. */
    private fun liveLanding(fields: String) = """{$fields, "coupon_code_text": "", "examples_section": {}, "need_section": {},
        "faq_section": {"title": "FAQs", "data": [{"question": "Which camera?", "answer": "Any phone"}]},
        "get_section": {"data": [{"title": "HD stream"}, {"title": "Score overlay", "description": "On every ball", "media": "https://m.example/o.png"}]},
        "plan_data": $plans}"""

    /**
     * Opens a landing for match 42 with 20 overs in the first innings and waits until all three
     * plans are bound. It then measures the window exactly 1080 wide with an unspecified height,
     * so the decor view takes its full content height and every plan row and section is laid out
     * and readable.
     */
    private fun <A : Activity> openLanding(type: Class<A>): A {
        val activity = open(type, Intent().putExtra("match_id", 42).putExtra("overs", 20).putExtra("current_inning", 1))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewPlan)
        eventually { assertEquals(3, list.adapter!!.itemCount) }
        activity.window.decorView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        activity.window.decorView.layout(0, 0, 1080, activity.window.decorView.measuredHeight)
        return activity
    }

    /**
     * Taps the plan row at the given position. It needs the layout done by openLanding, otherwise
     * the view holder is null.
     */
    private fun pickPlan(activity: Activity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.recyclerViewPlan).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /** Accepts the terms, taps the buy button and says yes; returns the payment that it opens. */
    private fun buy(activity: Activity): Intent {
        activity.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        activity.findViewById<Button>(R.id.btnDone).performClick()
        // ProgressDialog is a subclass of AlertDialog, so progress dialogs are filtered out.
        // single() then requires that exactly one confirm dialog has been shown during the test,
        // which is why buy can run only once per test.
        ShadowDialog.getShownDialogs().filter { it is AlertDialog && it !is ProgressDialog }.map { it as AlertDialog }.single()
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the work posted by the confirm click run before the started activity is read; the
        // payment screen is expected to be started for a result.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MakePaymentActivityKt::class.java.name, started.component!!.className)
        return started
    }

    /**
     * Depth-first search of a view tree that clicks the first TextView whose text equals the given
     * one. performClick returns false when no click listener is set, so such a match does not end
     * the search, and false comes back when nothing matched and clicked.
     */
    private fun clickText(view: View, text: String): Boolean = when {
        view is android.widget.TextView && view.text.toString() == text -> view.performClick()
        view is ViewGroup -> (0 until view.childCount).any { clickText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun theOptionsLeadToTheLiveStreamLandingOrTheTickerThemes() {
        StubServer.answer("getLiveStreamingOptionsData", """{"button_text": "Next", "options": [
            {"type": "LIVE_STREAM", "title": "Live stream", "purchase_plan_text": "2 matches left", "after_selection_screen_flag": 1},
            {"type": "SCORE_TICKER", "title": "Score ticker", "after_selection_screen_flag": 2}]}""")
        val activity = open(LiveStreamingOptionSelectionActivityKt::class.java, Intent().putExtra("match_id", 42).putExtra("isFromSource", "PREMIUM_FEATURES"))
        val list = activity.findViewById<RecyclerView>(R.id.rvPostPlans)
        eventually { assertEquals(2, list.adapter!!.itemCount) }
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        // An option's purchase_plan_text is appended to its title in parentheses; the ticker
        // option has none, so its title stands alone.
        assertTrue(shownTexts(activity).containsAll(listOf("Live stream (2 matches left)", "Score ticker")))
        assertEquals("42", StubServer.requestsTo("getLiveStreamingOptionsData").single().param("match_id"))

        // after_selection_screen_flag 1 leads to the live stream landing in plan select mode, and
        // flag 2, tapped next, leads to the ticker theme choice.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val landing = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LiveStreamLandingActivityKtV1::class.java.name, landing.component!!.className)
        // The option screen was opened from PREMIUM_FEATURES, yet the landing is expected to
        // receive LIVE_STREAM_OPTION as its source.
        assertEquals(listOf(42, true, "LIVE_STREAM_OPTION"), listOf(landing.getIntExtra("match_id", 0),
            landing.getBooleanExtra("is_plan_select_mode", false), landing.getStringExtra("isFromSource")))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val themes = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ScoreTickerThemeSelectionActivityKt::class.java.name, themes.component!!.className)
        assertEquals(42, themes.getIntExtra("match_id", 0))
    }

    @Test
    fun anOptionAlreadyPaidForStartsStreamingWithItsTransaction() {
        StubServer.answer("getLiveStreamingOptionsData", """{"options": [
            {"type": "LIVE_STREAM", "title": "Live stream", "after_selection_screen_flag": 3, "streaming_paid_transaction_id": "T-7"}]}""")
        val activity = open(LiveStreamingOptionSelectionActivityKt::class.java, Intent().putExtra("match_id", 42))
        val list = activity.findViewById<RecyclerView>(R.id.rvPostPlans)
        eventually { assertEquals(1, list.adapter!!.itemCount) }
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        // With flag 3 and a paid transaction, a tap ends the option screen with RESULT_OK and
        // transaction T-7 in its result, and starts no other screen.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("T-7", shadowOf(activity).resultIntent.getStringExtra("extra_transaction_id"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theLiveStreamLandingShowsItsPlansAndPaysForTheChosenOne() {
        StubServer.answer("getLiveStreamingLandingData", liveLanding(""""title": "Go live", "description": "Stream your match""""))
        val activity = openLanding(LiveStreamLandingActivityKtV1::class.java)
        assertTrue(shownTexts(activity).containsAll(listOf("Go live", "Stream your match", "HD stream", "Score overlay",
            "On every ball", "Which camera?", "Any phone", "One match", "₹299", "Bundle", "₹250", "Trial")))
        assertEquals(listOf("42", "en"), StubServer.requestsTo("getLiveStreamingLandingData").single().let { listOf(it.param("match_id"), it.param("lang")) })

        pickPlan(activity, 0)
        // Done with a plan picked but the terms unchecked only shows a message. Apart from
        // progress dialogs no dialog appears, so the later buy still finds a single confirm
        // dialog.
        activity.findViewById<Button>(R.id.btnDone).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Please accept the terms and conditions")) }
        assertTrue(ShadowDialog.getShownDialogs().all { it is ProgressDialog })

        val payment = buy(activity)
        val details = payment.getSerializableExtra("extra_payment_details") as PaymentRequestDetails
        // The single-match plan is paid with a match count of 0, unlike the bundle below, which
        // sends its chosen count.
        assertEquals(listOf(1, "299", "LIVE_STREAM", "match", 0, "Live stream for one match"),
            listOf(details.planId, details.price, details.paymentFor, details.planType, details.matchCount, details.planTitle))
        assertEquals(42, payment.getIntExtra("match_id", 0))
    }

    @Test
    fun aBundleIsPaidPerMatchWithTheCopiedCoupon() {
        StubServer.answer("getLiveStreamingLandingData", liveLanding(""""title": "Go live", "coupon_code": "LIVE10""""))
        val activity = openLanding(LiveStreamLandingActivityKtV1::class.java)
        // Taps the coupon button before a plan is picked; its coupon LIVE10 is expected in the
        // payment details at the end.
        activity.findViewById<Button>(R.id.btnCouponCode).performClick()
        pickPlan(activity, 1)
        // Idling lets the match-count bottom sheet, opened by picking the bulk plan, be added
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<SelectMatchCountBottomSheetFragmentKt>().single()
        val sheetView = sheet.dialog!!.window!!.decorView
        // The sheet starts at one match and two taps on + make three. At 250 per match the total
        // is 3 × 250 = 750, shown as "₹750 for 3 matches" and sent as price 750.
        clickText(sheetView, "+"); clickText(sheetView, "+")
        assertTrue(visibleTexts(sheetView).contains("₹750 for 3 matches"))
        clickText(sheetView, "Done")
        assertEquals("Purchase live stream for 3 matches", activity.findViewById<Button>(R.id.btnDone).text.toString())

        val details = buy(activity).getSerializableExtra("extra_payment_details") as PaymentRequestDetails
        assertEquals(listOf(2, "750", 3, "LIVE10", "Live stream for 3 matches"),
            listOf(details.planId, details.price, details.matchCount, details.couponCode, details.planTitle))
    }

    @Test
    fun aFreePlanStartsStreamingWithoutPayment() {
        StubServer.answer("getLiveStreamingLandingData", liveLanding(""""title": "Go live""""))
        val activity = openLanding(LiveStreamLandingActivityKtV1::class.java)
        // The free trial changes the buy button to Start streaming. With the terms ticked, Done
        // ends the landing with RESULT_OK and the plan's own transaction T-9, starting no payment
        // screen.
        pickPlan(activity, 2)
        assertEquals("Start streaming", activity.findViewById<Button>(R.id.btnDone).text.toString())
        activity.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        activity.findViewById<Button>(R.id.btnDone).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("T-9", shadowOf(activity).resultIntent.getStringExtra("extra_transaction_id"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theTickerLandingShowsItsPlansAndPaysForTheChosenOne() {
        StubServer.answer("getTickerStreamingLandingData", """{"title": "Score ticker", "description": "Live score on your stream",
            "included_data": {"title": "What you get", "data": [{"title": "Themes"}]},
            "integrate_section_data": {"title": "How to integrate", "description": "Add it to OBS"},
            "coupon_code_text": "", "plan_data": $plans}""")
        // The ticker landing reads another answer shape, with included_data and
        // integrate_section_data, but the same plan_data, so openLanding and buy work for it
        // unchanged.
        val activity = openLanding(ScoreTickerLandingActivityKtV1::class.java)
        assertTrue(shownTexts(activity).containsAll(listOf("Score ticker", "Live score on your stream", "What you get",
            "Themes", "How to integrate", "Add it to OBS", "One match", "₹299")))

        pickPlan(activity, 0)
        // Here the button shows plan_data's button_text, Buy now.
        assertEquals("Buy now", activity.findViewById<Button>(R.id.btnDone).text.toString())
        val details = buy(activity).getSerializableExtra("extra_payment_details") as PaymentRequestDetails
        assertEquals(listOf(1, "299", "SCORE_TICKER", "Score ticker for one match"),
            listOf(details.planId, details.price, details.paymentFor, details.planTitle))
        assertEquals("42", StubServer.requestsTo("getTickerStreamingLandingData").single().param("match_id"))
    }
}

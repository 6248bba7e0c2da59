/*
 * Checks the marketplace plan chooser. Before each test, user 5 is signed in and two plans for
 * seller 7 are stubbed: a free one with plan_id 0 and a paid Gold one. pickPlan opens the chooser
 * for post 55, waits for both rows, checks their texts, taps the row at a position and presses
 * Next. A paid plan starts the payment screen for a result, carrying a PaymentRequestDetails. The
 * free plan calls activeMarketPlace and finishes with RESULT_OK. A third test opens the chooser in
 * select mode with a failing plan load and checks that Next then starts nothing.
 */
package com.norvirex.norvirex.marketplace

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ActivityChooseMarketPlacePlanTest : AppTest() {
    @Before
    fun plans() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        // Gold has plan_price and currency, which its row shows joined as "₹499". The free plan
        // has post_count instead of a price.
        StubServer.answer("getMarketPlacePlanData", """{"seller_id": 7, "plans_details": [
            {"plan_id": 0, "plan_note": "", "save_text": "", "plan_name": "Free", "post_count": "2"},
            {"plan_id": 2, "plan_note": "", "save_text": "", "plan_name": "Gold", "plan_price": "499", "currency": "₹", "photos_count": "Up to 8 photos"}]}""")
    }

    /** Opens the plans of post 55 (as a post's "activate" does) and picks the plan at position. */
    private fun pickPlan(position: Int): ActivityChooseMarketPlacePlan {
        // market_place_id 55 is what the plan request, the activation and the payment details all
        // carry.
        val activity = open(ActivityChooseMarketPlacePlan::class.java, Intent().putExtra("market_place_id", 55))
        val list = activity.findViewById<RecyclerView>(R.id.rvPostPlans)
        eventually { assertEquals(2, list.adapter!!.itemCount) }
        // A 3000 px tall layout binds both rows before their texts are read and a holder is
        // fetched.
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        assertTrue(visibleTexts(list).containsAll(listOf("Free", "Gold", "₹499", "Up to 8 photos")))
        // Tapping a row selects it; Next then acts on that selection.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        activity.findViewById<Button>(R.id.btnNext).performClick()
        return activity
    }

    @Test
    fun aPaidPlanGoesToPaymentWithThePlanAndThePost() {
        val activity = pickPlan(1)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MakePaymentActivityKt::class.java.name, started.intent.component!!.className)
        // The payment details travel as a Serializable PaymentRequestDetails under
        // extra_payment_details.
        val payment = started.intent.getSerializableExtra("extra_payment_details") as PaymentRequestDetails
        // Trace: plan_id 2 and price "499" come from the Gold row, "market_place" names what is
        // paid for, 55 is the post from the intent, and 7 is seller_id from the plan reply.
        assertEquals(listOf(2, "499", "market_place", 55, 7), listOf(payment.planId, payment.price, payment.paymentFor,
            payment.marketPlaceOrJobOrTournamentId, payment.sellerOrJobUserId))
        assertEquals("55", StubServer.requestsTo("getMarketPlacePlanData").single().param("market_place_id"))
        // A paid plan must not activate the post before payment is made.
        assertEquals(0, StubServer.requestsTo("activeMarketPlace").size)
    }

    @Test
    fun theFreePlanActivatesThePostWithoutPayment() {
        StubServer.answer("activeMarketPlace", "{}")
        val activity = pickPlan(0)

        // The free plan needs no further screen, so the chooser finishes on its own after
        // activating.
        eventually { assertTrue(activity.isFinishing) }
        val sent = StubServer.requestsTo("activeMarketPlace").single()
        // is_active "1" activates post 55; request params are read back as strings.
        assertEquals(listOf("55", "1"), listOf(sent.param("market_place_id"), sent.param("is_active")))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The free plan starts no other screen.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun nextWaitsWhenThePlansToChooseFromFailToLoad() {
        StubServer.answerError("getMarketPlacePlanData", 500, "Plans are not available")
        // No market_place_id is given here, so the chooser has no post to tie a plan to.
        val activity = open(ActivityChooseMarketPlacePlan::class.java, Intent().putExtra("is_plan_select_mode", true))
        eventually { assertTrue(shownTexts(activity).contains("Plans are not available")) }
        activity.findViewById<Button>(R.id.btnNext).performClick()
        // With the plans failing to load, Next starts nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}

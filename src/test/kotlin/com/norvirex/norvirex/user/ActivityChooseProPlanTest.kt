/*
 * Covers the screen that lists Pro plans, shows a feature grid and starts the payment screen for
 * the chosen plan. Each test logs a user in and stubs getProPlanData with the plans and features,
 * then opens the screen. The first test follows a plain purchase: the default choice, a tap on
 * another plan, then Next. That ends in the payment details sent to MakePaymentActivityKt. The
 * second opens the screen as an upgrade and checks which plan it starts on.
 */
package com.norvirex.norvirex.user

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ActivityChooseProPlanTest : AppTest() {
    @Test
    fun plansLoadAndTheChosenPlanOpensThePayment() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        StubServer.answer("getProPlanData", """{"header_details": [
            {"plan_id": 1, "title": "Monthly", "plan_type": "MOON", "price": "99", "actual_price": "99", "currency": "INR"},
            {"plan_id": 2, "title": "Yearly", "plan_type": "ANNUM_TSHIRT", "price": "999", "actual_price": "999", "currency": "INR"},
            {"plan_id": 3, "title": "Lifetime", "plan_type": "INFINITY", "price": "4999", "actual_price": "4999", "currency": "INR"}],
            "features_data": [{"title": "Insights", "is_column_one": 0, "is_column_two": 1, "is_column_three": 1,
              "is_display_col_one": 1, "is_display_col_two": 1, "is_display_col_three": 1}]}""")
        val screen = open(ActivityChooseProPlan::class.java)
        // Without the is_upgrade_plan extra the request goes out with is_upgrade "0".
        eventually { assertEquals("0", StubServer.requestsTo("getProPlanData").single().param("is_upgrade")) }
        val plans = screen.findViewById<RecyclerView>(R.id.recyclerViewPlan)
        val title = screen.findViewById<TextView>(R.id.tvPlanTitle)
        // The second plan is chosen at first; its type reads with " + ".
        eventually { assertEquals(3, plans.adapter!!.itemCount) }
        assertEquals("ANNUM + TSHIRT", title.text.toString())
        // One features_data entry gives one row in the grid, whatever its column flags hold.
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.recyclerViewPlanGrid).adapter!!.itemCount)

        // A list with no parent is never laid out. Measuring and laying it out by hand creates the
        // view holders so that row 2 can be clicked.
        plans.measure(0, 0); plans.layout(0, 0, 1080, 600)
        plans.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("INFINITY", title.text.toString())
        screen.findViewById<Button>(R.id.btnNext).performClick()
        val payment = shadowOf(screen).nextStartedActivity
        assertEquals(MakePaymentActivityKt::class.java.name, payment.component!!.className)
        // The extra carries the tapped plan's values: planId 3 and price "4999" come from the
        // third header_details entry, and paymentFor is "go_pro".
        val details = payment.getSerializableExtra("extra_payment_details") as PaymentRequestDetails
        assertEquals(3, details.planId)
        assertEquals("4999", details.price)
        assertEquals("go_pro", details.paymentFor)
    }

    @Test
    fun anUpgradeFromTheLastPlanOpensOnThatPlan() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        StubServer.answer("getProPlanData", """{"header_details": [
            {"plan_id": 1, "title": "Monthly", "plan_type": "MOON", "price": "99", "actual_price": "99", "discounted_price": "99", "currency": "INR"},
            {"plan_id": 3, "title": "Lifetime", "plan_type": "INFINITY", "price": "4999", "actual_price": "4999", "discounted_price": "4499", "currency": "INR",
             "is_user_current_plan": 1}]}""")
        // Here the server marks plan 3, the second of two entries, with is_user_current_plan 1.
        // The title shows that plan rather than the default second row.
        val screen = open(ActivityChooseProPlan::class.java, Intent().putExtra("is_upgrade_plan", true))
        eventually { assertEquals(2, screen.findViewById<RecyclerView>(R.id.recyclerViewPlan).adapter!!.itemCount) }
        assertEquals("INFINITY", screen.findViewById<TextView>(R.id.tvPlanTitle).text.toString())
    }
}

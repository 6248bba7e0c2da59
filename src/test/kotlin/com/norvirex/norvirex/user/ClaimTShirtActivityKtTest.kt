/*
 * Covers the T-shirt claim form, which validates the chosen size and the address fields before
 * sending. Every test runs through the open helper: it logs a user in and stubs
 * getClaimTShirtsData with its limits and two sizes. It then waits until the size list is filled.
 * The flag is_enable_payment_flow decides the path. At 0 the claim is sent at once and a success
 * layout appears. At 1 the payment screen is started for a result, and the claim is sent only when
 * that result comes back.
 */
package com.norvirex.norvirex.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ClaimTShirtActivityKtTest : AppTest() {

    /**
     * paid becomes is_enable_payment_flow in the stubbed answer. The wait for two sizes ensures
     * the form has its settings before any field is checked.
     */
    private fun open(paid: Int): ClaimTShirtActivityKt {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        StubServer.answer("getClaimTShirtsData", """{"setting": {"tshirt_name_placeholder": "Name on the back", "tshirt_name_limit": 10,
            "tshirt_number_limit": 2}, "tshirt_sizes": [{"size": "M"}, {"size": "L"}], "is_enable_payment_flow": $paid,
            "plan_id": 9, "price": "499", "currency": "INR"}""")
        val screen = open(ClaimTShirtActivityKt::class.java)
        eventually { assertEquals(2, screen.findViewById<RecyclerView>(R.id.rvSize).adapter!!.itemCount) }
        return screen
    }

    /**
     * The size list is laid out by hand so that row 1 ("L") has a holder to click. After that
     * every text field the claim needs is filled.
     */
    private fun fill(screen: ClaimTShirtActivityKt) {
        val sizes = screen.findViewById<RecyclerView>(R.id.rvSize)
        sizes.measure(0, 0); sizes.layout(0, 0, 1080, 200)
        sizes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        mapOf(R.id.edtName to "ROHIT", R.id.edtNumber to "45", R.id.edtFirstName to "Rohit", R.id.edtLastName to "Rao",
            R.id.edtFlatApartment to "12 Palm Court", R.id.edtAreaOrColony to "Baner", R.id.edtPinCode to "411045")
            .forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
    }

    @Test
    fun theFreeClaimIsCheckedSentAndConfirmed() {
        val screen = open(0)
        assertEquals("Name on the back", screen.findViewById<TextInputLayout>(R.id.ilName).hint.toString())
        assertEquals("Claim", screen.findViewById<TextView>(R.id.btnSubmit).text.toString())
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting before a size is chosen is refused with a message, and the form stays as it
        // is.
        eventually { assertTrue(shownTexts(screen).contains("Please choose a size")) }

        fill(screen)
        // The counter reads the name's length over tshirt_name_limit: "ROHIT" is 5 characters
        // against a limit of 10, giving "5/10".
        assertEquals("5/10", screen.findViewById<TextView>(R.id.tvNameCharacterLimit).text.toString())
        StubServer.answer("addClaimTShirtData", """{"success_screen_title": "Claim received", "success_screen_body": "It ships in a week"}""")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        eventually { assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutSuccess).visibility) }
        assertEquals("Claim received", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The sent body carries the chosen size "L" and the typed number and pin code as strings.
        val sent = JsonParser.parseString(StubServer.requestsTo("addClaimTShirtData").single().body).asJsonObject
        assertEquals("L", sent["size"].asString)
        assertEquals("45", sent["tshirt_number"].asString)
        assertEquals("411045", sent["pincode"].asString)
    }

    @Test
    fun aPaidClaimIsSentOnceTheTShirtIsPaidFor() {
        val screen = open(1)
        assertEquals("Make payment", screen.findViewById<TextView>(R.id.btnSubmit).text.toString())
        fill(screen)
        // In the paid flow the submit button starts the payment screen for a result. It does not
        // send the claim.
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        val payment = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MakePaymentActivityKt::class.java.name, payment.intent.component!!.className)
        val details = payment.intent.getSerializableExtra("extra_payment_details") as PaymentRequestDetails
        assertEquals("BUY_T_SHIRTS" to "499", details.paymentFor to details.price)
        // Nothing has been sent yet, because the claim waits for the payment result.
        assertTrue(StubServer.requestsTo("addClaimTShirtData").isEmpty())

        StubServer.answer("addClaimTShirtData", """{"success_screen_title": "Claim received"}""")
        // Returning RESULT_OK with the BUY_T_SHIRTS flag set is what triggers exactly one
        // addClaimTShirtData request.
        shadowOf(screen).receiveResult(payment.intent, Activity.RESULT_OK, Intent().putExtra("BUY_T_SHIRTS", true))
        eventually { assertEquals(1, StubServer.requestsTo("addClaimTShirtData").size) }
    }
}

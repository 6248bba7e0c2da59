/*
 * Drives the payment screen against a stub server and a stub payment gateway. It checks what the
 * screen loads, how a promo code changes the price, and what each outcome sends back and stores.
 * Every test starts signed in, with the payment settings, plan data, order and status answers
 * queued; a test changes one of them by answering it again before the screen opens. The screen is
 * opened either with payment details built by hand or through the Pro plan screen's own Next
 * button. A payment succeeds only when the gateway is told so beforehand; otherwise it fails and
 * TXN_FAILURE is sent.
 */
package com.norvirex.norvirex.insights

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.user.ActivityChooseProPlan
import com.norvirex.stub.StubServer
import com.razorpay.Razorpay
import com.tenbis.library.views.CompactCreditCardInput
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.norvirex.norvirex.association.shownTexts
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MakePaymentActivityKtTest : AppTest() {

    /**
     * The signed-in user has an email, so a card payment goes straight to the order request unless
     * a test signs in without one.
     */
    @Before
    fun signIn() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"tok","email":"asha@example.com","mobile":"9876543210"}""")
        StubServer.answer("getPaymentScreenSetting", """{"is_enable_upi":1,"upi":{"title":"UPI","is_upi_enable":1},
            "card":{"title":"Cards","is_enable":1},"net_banking":{"title":"Net banking","is_enable":1,"banks":[{"title":"HDFC","code":"HDFC"}]},
            "wallets":{"title":"Wallets","is_enable":1,"wallets":[{"title":"Paytm","code":"paytm"}]}}""")
        // The price shown is the currency followed by actual_price, so the screen shows ₹399
        // rather than the original 499.
        StubServer.answer("getPaymentScreenPlanData", """{"title":"Pro yearly","currency":"₹","original_price":"499","actual_price":"399","is_promocode_applicable":1}""")
        StubServer.answer("addCricInsightsPayment", """{"amount":"39900","currency":"INR","order_id":"order_1","cust_id":"7","checksum":"c1"}""")
        StubServer.answer("updatePaymentStatus", """{"message":"Welcome to Pro","plan_type":"yearly","success_screen_title":"You are Pro"}""")
    }

    private fun openProRenewal(): MakePaymentActivityKt {
        // planId 3 and isRenewPlan 1 come back as the plan_id and is_renew_plan params when the
        // plan data is requested.
        val details = PaymentRequestDetails().apply {
            title = "Pro yearly"; paymentFor = "go_pro"; planId = 3; price = "499"; couponCode = ""; isRenewPlan = 1
        }
        val activity = open(MakePaymentActivityKt::class.java, Intent().putExtra("extra_payment_details", details))
        // Waiting for the price ensures the plan data has loaded before a test acts.
        eventually { assertEquals("₹399", activity.findViewById<TextView>(R.id.tvFinalPrice).text.toString()) }
        return activity
    }

    /** The payment of the Pro plan screen's chosen plan, opened as that screen opens it. */
    private fun openFromThePlanScreen(): MakePaymentActivityKt {
        // The second plan has id 3. Pressing Next without a choice leads to a payment for plan 3,
        // as the UPI test's request shows.
        StubServer.answer("getProPlanData", """{"header_details":[{"plan_id":2,"title":"Monthly","plan_type":"MOON","price":"99","actual_price":"99","currency":"₹"},
            {"plan_id":3,"title":"Yearly","plan_type":"ANNUM","price":"499","actual_price":"499","currency":"₹"}],"features_data":[]}""")
        val plans = open(ActivityChooseProPlan::class.java)
        eventually { assertEquals(2, plans.findViewById<RecyclerView>(R.id.recyclerViewPlan).adapter!!.itemCount) }
        plans.findViewById<View>(R.id.btnNext).performClick()
        // The plan screen's started intent is opened as it is, so the extras are the ones that
        // screen builds.
        val activity = open(MakePaymentActivityKt::class.java, shadowOf(plans).nextStartedActivity)
        eventually { assertEquals("₹399", activity.findViewById<TextView>(R.id.tvFinalPrice).text.toString()) }
        return activity
    }

    /** The texts of the views [textId] in the rows that the list [listId] lays out. */
    private fun rowTexts(activity: Activity, listId: Int, textId: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(listId)
        // An exact width and an unspecified height let the list lay out all its rows, so
        // childCount matches the item count for these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId).text.toString() }
    }

    /**
     * Unless Razorpay.succeedNextPayment is called first, this card payment ends as a failure.
     */
    private fun payByCard(activity: MakePaymentActivityKt) {
        val card = activity.findViewById<CompactCreditCardInput>(R.id.compactCardInput)
        card.cardNumberInput.setText("4111111111111111")
        card.cardExpirationDateInput.setText("12/39")
        card.cardCvvNumberInput.setText("123")
        activity.findViewById<EditText>(R.id.edtCardHolderName).setText("Asha")
        activity.findViewById<Button>(R.id.btnMakeCreditDebitCardPayment).performClick()
    }

    @Test
    fun opensForThePlanOfTheServerAndShowsItsPrice() {
        val activity = openProRenewal()
        assertEquals("Pro yearly", activity.findViewById<TextView>(R.id.tvPlanName).text.toString())
        val asked = StubServer.requestsTo("getPaymentScreenPlanData").last()
        assertEquals("3", asked.param("plan_id"))
        assertEquals("1", asked.param("is_renew_plan"))
    }

    @Test
    fun appliesAPromoCodeAndShowsTheNewAmount() {
        StubServer.answer("applyPromoCode", """{"discount_amount":"299","message":"Promo applied","coupon_master_id":5,"user_coupon_mapping_id":9}""")
        val activity = openProRenewal()
        activity.findViewById<EditText>(R.id.edtPromoCode).setText("SAVE100")
        activity.findViewById<TextView>(R.id.tvApply).performClick()

        // The final price shows the answer's discount_amount after the currency.
        eventually { assertEquals("₹299", activity.findViewById<TextView>(R.id.tvFinalPrice).text.toString()) }
        assertEquals("SAVE100", activity.findViewById<TextView>(R.id.tvAppliedPromoCode).text.toString())
        // The typed code is sent as coupon_code in the request body.
        assertEquals("SAVE100", JSONObject(StubServer.requestsTo("applyPromoCode").single().body).getString("coupon_code"))
    }

    @Test
    fun anUnpaidPaymentShowsTheFailureAndRecordsNothingAsPaid() {
        val activity = openProRenewal()
        payByCard(activity)

        // The result view shows after a failure as well as after a success; after a failure its
        // secondary button offers a retry.
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutProPurchase).visibility) }
        val update = JSONObject(StubServer.requestsTo("updatePaymentStatus").single().body)
        assertEquals("TXN_FAILURE", update.getString("status"))
        assertEquals("Retry payment", activity.findViewById<View>(R.id.layoutProPurchase)
            .findViewById<Button>(R.id.btnSecondaryAction).text.toString())
        // A failed payment leaves the user's isPro at 0.
        assertEquals(0, NorviRex.getApp().currentUser.isPro)
    }

    @Test
    fun aSuccessfulPaymentSendsItsUpdateAndShowsTheSuccessScreen() {
        val activity = openProRenewal()
        Razorpay.succeedNextPayment("pay_1")
        payByCard(activity)

        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutProPurchase).visibility) }
        val update = JSONObject(StubServer.requestsTo("updatePaymentStatus").single().body)
        assertEquals("TXN_SUCCESS", update.getString("status"))
        assertEquals("order_1", update.getString("order_id"))
        assertEquals("You are Pro", activity.findViewById<View>(R.id.layoutProPurchase)
            .findViewById<TextView>(R.id.tvTitle).text.toString())
        // A successful update marks the current user as Pro.
        assertEquals(1, NorviRex.getApp().currentUser.isPro)
    }

    @Test
    fun anEmailIsAskedForThenSentAndKeptWithTheUser() {
        // Signing in again without an email makes the payment stop and ask for one.
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"tok","mobile":"9876543210"}""")
        StubServer.answer("updateUserProfile", """{"user_id":7}""")
        val activity = openProRenewal()
        payByCard(activity)
        eventually { assertTrue(shownTexts(activity).contains("Please enter your e-mail")) }
        // No order is placed while the email is missing.
        assertTrue(StubServer.requestsTo("addCricInsightsPayment").isEmpty())

        activity.findViewById<EditText>(R.id.edtEmail).setText("asha@example.com")
        activity.findViewById<Button>(R.id.btnMakeCreditDebitCardPayment).performClick()
        // The typed email is sent to the profile endpoint and then kept on the current user.
        eventually { assertEquals("asha@example.com", NorviRex.getApp().currentUser.email) }
        assertEquals("asha@example.com", JSONObject(StubServer.requestsTo("updateUserProfile").single().body).getString("email"))
    }

    @Test
    fun eachPurposeSendsItsPaymentAndItsUpdateOnceTheGatewayAnswers() {
        // One order answer serves every purpose, and the gateway is paid from its fields.
        val order = """{"amount":"10000","currency":"INR","order_id":"order_9","cust_id":"7","checksum":"c9","payment_transaction_id":"t9"}"""
        // purpose to (add path, update path)
        val paths = mapOf(
            "market_place" to ("addMarketPlacePayment" to "updateMarketPlacePaymentStatus"),
            "BUY_T_SHIRTS" to ("addTshirtPayment" to "updateTShirtPaymentStatus"),
            "LIVE_STREAM" to ("addLiveStreamPayment" to "updateLiveStreamingPaymentStatus"),
            "SCORE_TICKER" to ("addScoreTickerPayment" to "updateScoreTickerPaymentStatus"),
            "SUPER_SPONSOR" to ("addSuperSponsorPayment" to "updateSuperSponsorPayment"),
            "GIFT_PRO" to ("addCricInsightsPayment" to "updatePaymentStatus"))
        // Each purpose's add and update paths are answered before any screen opens; GIFT_PRO
        // answers again the two paths that signIn queued.
        for ((add, update) in paths.values) {
            StubServer.answer(add, order)
            StubServer.answer(update, """{"message":"Paid"}""")
        }
        for ((purpose, calls) in paths) {
            val details = PaymentRequestDetails().apply {
                title = purpose; paymentFor = purpose; planId = 2; price = "100"; couponCode = ""
                marketPlaceOrJobOrTournamentId = 40; sellerOrJobUserId = 7
            }
            val activity = open(MakePaymentActivityKt::class.java, Intent().putExtra("extra_payment_details", details)
                .putExtra("match_id", 55).putExtra("playerId", 12))
            // The card section shows once the screen has loaded for this purpose, so the card can
            // be filled.
            eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lnrCreditDebitCard).visibility) }
            Razorpay.succeedNextPayment("pay_$purpose")
            payByCard(activity)

            val update = eventually { StubServer.requestsTo(calls.second).single() }
            // The purpose is the assertion message, so a failure names the purpose that went
            // wrong.
            assertEquals(purpose, "TXN_SUCCESS", JSONObject(update.body).getString("status"))
            assertEquals(purpose, 1, StubServer.requestsTo(calls.first).size)
            // Clearing the recorded requests makes each purpose's single() and size checks count
            // only that purpose's own calls.
            StubServer.requests.clear()
        }
    }

    @Test
    fun theDevicesUpiAppsTheWalletsOffersAndFeaturesShowAsRowsAndAUpiAppGoesToPayment() {
        val upi = Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"))
        shadowOf(NorviRex.getApp().packageManager).addResolveInfoForIntent(upi, ResolveInfo().apply {
            nonLocalizedLabel = "UPI Pay"; activityInfo = ActivityInfo().apply { packageName = "com.example.upipay"; name = "Pay" }
        })
        StubServer.answer("getPaymentScreenSetting", """{"upi":{"title":"UPI","is_upi_enable":1,"is_upi_intent_enable":1},
            "card":{"title":"Cards","is_enable":1},"wallets":{"title":"Wallets","is_enable":1,
            "wallets":[{"title":"Paytm","code":"paytm"},{"title":"Mobikwik","code":"mobikwik"}]}}""")
        StubServer.answer("getPaymentScreenPlanData", """{"title":"Pro yearly","currency":"₹","actual_price":"399","features":["Insights","No ads"]}""")
        // Only offers whose valid_plans include plan 3 show: SAVE50 (3) and YEAR100 (2,3), not
        // MONTH (2).
        StubServer.answer("getProActiveOffers", """[{"coupon_code":"SAVE50","title":"50 off","valid_plans":"3"},
            {"coupon_code":"YEAR100","title":"100 off","valid_plans":"2,3"},{"coupon_code":"MONTH","title":"10 off","valid_plans":"2"}]""")
        val activity = openFromThePlanScreen()

        assertEquals(listOf("Insights", "No ads"), rowTexts(activity, R.id.recyclerViewPlanFeatures, R.id.tvFeature))
        eventually { assertEquals(listOf("SAVE50", "YEAR100"), rowTexts(activity, R.id.recyclerViewActiveOffers, R.id.tvCouponCode)) }
        assertEquals(listOf("UPI Pay", "Enter UPI"), rowTexts(activity, R.id.recyclerViewUPIOptions, R.id.tvTitle))
        assertEquals(listOf("Paytm", "Mobikwik"), rowTexts(activity, R.id.recyclerViewWallets, R.id.tvTitle))

        // Tapping the UPI app places an order that names the app's package and the plan. No
        // success is set up, so the status update reports a failure.
        activity.findViewById<RecyclerView>(R.id.recyclerViewUPIOptions).getChildAt(0).performClick()
        val payment = eventually { JSONObject(StubServer.requestsTo("addCricInsightsPayment").single().body) }
        assertEquals("com.example.upipay", payment.getString("package_name"))
        assertEquals(3, payment.getInt("plan_id"))
        eventually { assertEquals("TXN_FAILURE", JSONObject(StubServer.requestsTo("updatePaymentStatus").single().body).getString("status")) }
    }

    @Test
    fun afterAnUnpaidWalletPaymentTheBankListShowsThePopularBanksFirst() {
        StubServer.answer("getPaymentScreenSetting", """{"upi":{"title":"UPI","is_upi_enable":1},"card":{"title":"Cards","is_enable":1},
            "net_banking":{"title":"Net banking","is_enable":1,"popular_banks":[{"title":"SBI","code":"SBIN"}],
            "banks":[{"title":"Axis","code":"UTIB"},{"title":"HDFC","code":"HDFC"}]},
            "wallets":{"title":"Wallets","is_enable":1,"wallets":[{"title":"Paytm","code":"paytm"}]}}""")
        val activity = openFromThePlanScreen()
        // Opens the wallets section; the single wallet is then paid with, and with no success set
        // up it fails after one order.
        activity.findViewById<View>(R.id.tvWallets).performClick()
        assertEquals(listOf("Paytm"), rowTexts(activity, R.id.recyclerViewWallets, R.id.tvTitle))
        activity.findViewById<RecyclerView>(R.id.recyclerViewWallets).getChildAt(0).performClick()
        val update = eventually { JSONObject(StubServer.requestsTo("updatePaymentStatus").single().body) }
        assertEquals("TXN_FAILURE", update.getString("status"))
        assertEquals(1, StubServer.requestsTo("addCricInsightsPayment").size)

        // Retrying and then choosing net banking starts the bank list, which the test opens from
        // the started intent.
        activity.findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).performClick()
        activity.findViewById<View>(R.id.lnrNetBanking).performClick()
        val banks = open(BankListActivity::class.java, shadowOf(activity).nextStartedActivity)
        // Popular banks come first, then the other banks in the order given.
        assertEquals(listOf("SBI", "Axis", "HDFC"), rowTexts(banks, R.id.recyclerViewBanks, R.id.tvTitle))
    }

    @Test
    fun netBankingAsTheFirstChoiceOpensTheBankList() {
        val activity = openFromThePlanScreen()
        activity.findViewById<View>(R.id.lnrNetBanking).performClick()
        // Net banking chosen first, with no failed payment before it, also starts the bank list.
        assertEquals(BankListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

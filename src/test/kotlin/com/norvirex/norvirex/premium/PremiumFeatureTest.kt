/*
 * Tests the premium features landing, the page of a single feature and the older score ticker
 * landing, all reached by logged-in user 5. openLanding checks that the landing is listed among
 * the news feed's screens, stubs two sections of two cards each and waits for the tournament
 * pager. tapCard then taps a card's header to check which screen each card type opens. The feature
 * page gets a PREMIUM_FEATURE_TYPE extra that picks the endpoint it loads. layOut gives a screen a
 * full-height layout so all its texts and rows can be read and clicked.
 */
package com.norvirex.norvirex.premium

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.insights.GoProActivityKt
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.norvirex.tournament.TournamentMatchesActivity
import com.norvirex.norvirex.user.adapter.ProPlanAdapter
import com.norvirex.norvirex.user.adapter.YourAppPlanGridAdapter
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The premium features landing, a feature's page and the older score ticker landing (both on the home's list). */
class PremiumFeatureTest : AppTest() {
    @Before
    fun login() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
    }

    /**
     * Measures the window at exactly 1080 wide with an unspecified height, then lays it out at the
     * measured height. Content below the fold is laid out too, so its rows have view holders.
     */
    private fun layOut(activity: Activity) {
        activity.window.decorView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        activity.window.decorView.layout(0, 0, 1080, activity.window.decorView.measuredHeight)
    }

    private fun openLanding(): PremiumFeatureLandingActivity {
        // SCREENS holds pairs whose second member is an activity class; the landing has to be one
        // of them to be reachable from the home's list.
        assertTrue(NewsFeedActivity.SCREENS.any { it.second == PremiumFeatureLandingActivity::class.java })
        // Section one, For players, has the PRO and LIVE_STREAM cards and the WhatsApp contact;
        // section two, For tournaments, has SUPER_SPONSOR and YOUR_APP. Each section fills its own
        // pager with two pages.
        StubServer.answer("getPremiumFeatureScreenData", """[
            {"title": "For players", "cards": [{"type": "PRO", "media": "https://m.example/pro.png"}, {"type": "LIVE_STREAM", "media": "https://m.example/live.png"}],
             "contact_us_section": {"whatsapp_button_text": "WhatsApp us", "whatsapp_contact_number": "+911234", "whatsapp_contact_message": "Hi"}},
            {"title": "For tournaments", "cards": [{"type": "SUPER_SPONSOR", "media": "https://m.example/s.png"}, {"type": "YOUR_APP", "media": "https://m.example/a.png"}]}]""")
        val activity = open(PremiumFeatureLandingActivity::class.java)
        eventually { assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPageForTournament).adapter!!.count) }
        layOut(activity)
        return activity
    }

    /**
     * The index is a child index of the pager, which the tests take to match the card's position
     * in its section.
     */
    private fun tapCard(activity: Activity, pager: Int, position: Int) =
        activity.findViewById<ViewPager>(pager).getChildAt(position).findViewById<View>(R.id.card_header).performClick()

    @Test
    fun theLandingShowsTheFeaturesAndOpensEach() {
        val activity = openLanding()
        assertTrue(shownTexts(activity).containsAll(listOf("For players", "For tournaments", "WhatsApp us")))
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPageForPlayer).adapter!!.count)

        tapCard(activity, R.id.viewPageForPlayer, 1)
        val options = shadowOf(activity).nextStartedActivity
        assertEquals(LiveStreamingOptionSelectionActivityKt::class.java.name, options.component!!.className)
        // With no match, the live stream card starts the option choice with match_id -1 and
        // PREMIUM_FEATURES as its source.
        assertEquals(listOf(-1, "PREMIUM_FEATURES"), listOf(options.getIntExtra("match_id", 0), options.getStringExtra("isFromSource")))

        tapCard(activity, R.id.viewPageForTournament, 0)
        val feature = shadowOf(activity).nextStartedActivity
        assertEquals(PremiumFeatureActivity::class.java.name, feature.component!!.className)
        // A SUPER_SPONSOR card opens the generic feature page with its type passed as
        // PREMIUM_FEATURE_TYPE.
        assertEquals("SUPER_SPONSOR", feature.getStringExtra("PREMIUM_FEATURE_TYPE"))
    }

    @Test
    fun proIsOfferedToAUserWithoutIt() {
        val activity = openLanding()
        // The logged-in user's data has no Pro field, and for such a user the PRO card leads to
        // the Go Pro screen tagged SIDE_MENU_GO_PRO.
        tapCard(activity, R.id.viewPageForPlayer, 0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GoProActivityKt::class.java.name, started.component!!.className)
        assertEquals("SIDE_MENU_GO_PRO", started.getStringExtra("pro_from_tag"))
    }

    @Test
    fun yourAppShowsItsPlansExamplesAndPriceAndContactsTheHelpline() {
        StubServer.answer("getYourApp", """{"main_title": "Your own app", "description": "Your league, your brand", "button_text": "Talk to us",
            "cards": [{"title": "Own branding", "description": "Your logo"}],
            "example_section": {"title": "Examples", "photos": [{"title": "City league", "action_type": "tournament", "action": "77"}]},
            "contact_us_section": {"title": "Price", "price": "₹9,999", "whatsapp_button_text": "WhatsApp now", "whatsapp_contact_number": "+911234", "whatsapp_contact_message": "About your app"},
            "pro_plan_data": {"plans": [{"plan_id": 1, "title": "Yearly", "price": "9999"}, {"plan_id": 2, "title": "Monthly", "price": "999"}],
                "features_data": [{"title": "Own app", "is_column_one": 1, "is_column_two": 1}]}}""")
        // WHITE_LABEL_APP makes the feature page load from getYourApp, with two plans and one
        // comparison row in features_data.
        val activity = open(PremiumFeatureActivity::class.java, Intent().putExtra("PREMIUM_FEATURE_TYPE", "WHITE_LABEL_APP"))
        val plans = activity.findViewById<RecyclerView>(R.id.recyclerViewPlan)
        eventually { assertEquals(2, plans.adapter!!.itemCount) }
        layOut(activity)
        assertTrue(shownTexts(activity).containsAll(listOf("Your own app", "Your league, your brand", "Talk to us", "Own branding",
            "Your logo", "Examples", "City league", "Price", "₹9,999", "WhatsApp now", "Own app")))
        assertEquals("en", StubServer.requestsTo("getYourApp").single().param("lang"))
        // The plan list and the plan grid both start with the first plan selected; tapping the
        // second plan in the list moves the grid's selection to 1 as well.
        assertEquals(listOf(0, 0), listOf((plans.adapter as ProPlanAdapter).selectedPos,
            (activity.findViewById<RecyclerView>(R.id.recyclerViewPlanGrid).adapter as YourAppPlanGridAdapter).selectedPos))

        plans.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, (activity.findViewById<RecyclerView>(R.id.recyclerViewPlanGrid).adapter as YourAppPlanGridAdapter).selectedPos)

        // An example with action_type tournament opens that tournament's matches, and its action
        // "77" arrives as the int extra tournamentId 77.
        activity.findViewById<RecyclerView>(R.id.recyclerViewExample).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val example = shadowOf(activity).nextStartedActivity
        assertEquals(TournamentMatchesActivity::class.java.name, example.component!!.className)
        assertEquals(77, example.getIntExtra("tournamentId", 0))

        // The contact button shares the section's WhatsApp message through ACTION_SEND aimed at
        // the com.whatsapp package.
        activity.findViewById<Button>(R.id.btnContact).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp", "About your app"), listOf(chat.action, chat.`package`, chat.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun aFeatureThatCannotLoadShowsTheError() {
        // SUPER_SPONSOR loads from getSuperSponsor, and the server's error message is shown on the
        // page.
        StubServer.answerError("getSuperSponsor", 500, "Super sponsor is not available")
        val activity = open(PremiumFeatureActivity::class.java, Intent().putExtra("PREMIUM_FEATURE_TYPE", "SUPER_SPONSOR"))
        eventually { assertTrue(shownTexts(activity).contains("Super sponsor is not available")) }
    }

    @Test
    fun theOlderTickerLandingPaysForTheChosenPlan() {
        StubServer.answer("getScoreTickerLandingData", """{"title": "Score ticker", "description": "Live score on your stream", "buy_button_text": "Buy ticker",
            "title2": "Why a ticker", "cards": [{"title": "Themes", "description": "Pick a look"}],
            "tell_more_section": {"title": "Tell me more"}, "help_section": {"title": "Need help?"},
            "plan_section": {"title": "Plans", "plans": [{"plan_id": 4, "plan_name": "One match", "plan_price": "199", "currency": "₹", "plan_type": "match"}]}}""")
        // The older landing has no V1 suffix, reads plan_section instead of plan_data, and is
        // opened for match 12.
        val activity = open(ScoreTickerLandingActivityKt::class.java, Intent().putExtra("match_id", 12))
        val list = activity.findViewById<RecyclerView>(R.id.rvPlans)
        eventually { assertEquals(1, list.adapter!!.itemCount) }
        layOut(activity)
        assertTrue(shownTexts(activity).containsAll(listOf("Score ticker", "Live score on your stream", "Why a ticker", "Themes",
            "Tell me more", "Need help?", "Plans", "One match", "₹199")))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking the plan sets the button to buy_button_text. Done then opens the payment
        // straight away: unlike the V1 landings, this test ticks no terms and confirms no dialog.
        // Match 12 is forwarded to the payment.
        assertEquals("Buy ticker", activity.findViewById<Button>(R.id.btnDone).text.toString())
        activity.findViewById<Button>(R.id.btnDone).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MakePaymentActivityKt::class.java.name, started.component!!.className)
        val details = started.getSerializableExtra("extra_payment_details") as PaymentRequestDetails
        assertEquals(listOf(4, "199", "SCORE_TICKER", "Score ticker for one match"),
            listOf(details.planId, details.price, details.paymentFor, details.planTitle))
        assertEquals(12, started.getIntExtra("match_id", 0))
    }
}

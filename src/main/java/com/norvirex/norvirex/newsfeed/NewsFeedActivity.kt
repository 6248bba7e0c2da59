/*
 * Builds the home in code inside the layoutScreens container. A header names the guest or the
 * signed-in user. Next comes one button per SCREENS entry, each starting its activity with a bare
 * intent, then three buttons that open the explore home with a ContentType extra. After the
 * buttons exist, a link whose last path segment is "all-tournaments" opens the explore home on its
 * tournaments page straight away. The app object from NorviRex.getApp() and the static SCREENS
 * list are the only state it reads.
 */
package com.norvirex.norvirex.newsfeed

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.home.ExploreHomeActivityKt

/**
 * The home, in its shortest form: who is signed in, and an entry to each screen that opens with
 * no intent extras, as the home's menu offers them.
 */
class NewsFeedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_feed)
        // isGuestUser is checked first, so currentUser.name is read only for a signed-in user; a
        // guest gets the plain guest string.
        val app = NorviRex.getApp()
        findViewById<TextView>(R.id.txtUser).text =
            if (app.isGuestUser) getString(R.string.guest) else getString(R.string.signed_in_as, app.currentUser.name)
        val layout = findViewById<LinearLayout>(R.id.layoutScreens)
        // Buttons are added in SCREENS order, so reordering that list reorders the menu; each
        // title is a string resource id passed to setText(Int).
        for ((title, screen) in SCREENS) {
            val button = Button(this)
            button.setText(title)
            button.setOnClickListener { startActivity(Intent(this, screen)) }
            layout.addView(button)
        }
        // The explore home: its looking-for, matches and tournaments entries
        for ((title, type) in listOf(R.string.looking to ExploreHomeActivityKt.ContentType.LOOKING,
                R.string.all_matches to ExploreHomeActivityKt.ContentType.MATCHES, R.string.all_tournaments to ExploreHomeActivityKt.ContentType.TOURNAMENT)) {
            val button = Button(this)
            button.setText(title)
            // The ContentType travels under the key "Content Type", space included; the link
            // handler below uses the same key, so a change to it must be made in both places.
            button.setOnClickListener { startActivity(Intent(this, ExploreHomeActivityKt::class.java).putExtra("Content Type", type)) }
            layout.addView(button)
        }
        // A link (the intent's data) names the screen that the home opens: the tournaments list is the
        // explore home's tournaments page; a screen that this app lacks keeps the home.
        if (savedInstanceState == null && intent.data?.lastPathSegment == "all-tournaments") {
            startActivity(Intent(this, ExploreHomeActivityKt::class.java).putExtra("Content Type", ExploreHomeActivityKt.ContentType.TOURNAMENT))
        }
    }

    /**
     * Each pair is a title string id and the activity class to start; a screen belongs here only
     * if it opens with no extras, since its button sends none.
     */
    companion object {
        /** Each screen that needs no intent extras, with its entry's title. */
        val SCREENS: List<Pair<Int, Class<*>>> = listOf(
            R.string.title_notification_activity to com.norvirex.norvirex.notification.NotificationActivity::class.java,
            R.string.configure_shortcuts to PopularShortcutsActivityKt::class.java,
            R.string.cricket_clubs to com.norvirex.norvirex.association.ClubsActivityKt::class.java,
            R.string.title_select_language to com.norvirex.norvirex.association.MultiLangWhiteLabelActivityKt::class.java,
            R.string.title_pro_landing to com.norvirex.norvirex.insights.ProLandingScreenActivityKt::class.java,
            R.string.title_match_score_card to com.norvirex.norvirex.scorecard.MatchScoreCardActivity::class.java,
            R.string.title_add_commentator to com.norvirex.norvirex.booking.AddCommentatorActivityKt::class.java,
            R.string.register_live_stream_provider to com.norvirex.norvirex.booking.AddLiveStreamProviderActivityKt::class.java,
            R.string.what_is_market_place to com.norvirex.norvirex.marketplace.ActivityWhatsInMarketKt::class.java,
            R.string.title_choose_category to com.norvirex.norvirex.marketplace.ActivityChooseCategoryKt::class.java,
            R.string.title_seller_profile to com.norvirex.norvirex.marketplace.SellerProfileActivityKt::class.java,
            R.string.tournament_registration_title to com.norvirex.norvirex.tournament.TournamentOnboardingActivityKt::class.java,
            R.string.your_expenses to com.norvirex.norvirex.team.YourExpenseHistoryActivityKt::class.java,
            R.string.cricket_star to com.norvirex.norvirex.cricketstar.CricketStarLandingActivityKt::class.java,
            R.string.menu_premium_feature to com.norvirex.norvirex.premium.PremiumFeatureLandingActivity::class.java,
            R.string.title_choose_your_plan to com.norvirex.norvirex.user.ActivityChooseProPlan::class.java,
            R.string.scan_a_code to com.norvirex.norvirex.user.BarcodeScannerActivityKt::class.java,
            R.string.title_refer_and_earn to com.norvirex.norvirex.login.ReferAndEarnActivityKt::class.java,
            R.string.edit_profile to com.norvirex.norvirex.user.EditUserProfileActivityKt::class.java,
            R.string.title_find_friends to com.norvirex.norvirex.user.ConnectionsActivityKt::class.java,
        )
    }
}

/*
 * Tests three marketplace list adapters outside any screen. Each test builds two rows with Gson,
 * hosts the adapter in a RecyclerView inside a plain AppCompatActivity, and lays it out so both
 * rows are bound. show also adds an item-touch listener that logs taps. A row tap is logged as
 * "row N", and a child tap as the view's resource entry name and its position. This lets a test
 * check which click the adapter reports. The tests cover seller post states and the post menu,
 * weekly reports that expand, and a feed with a header and a post that reports views and
 * bookmarks.
 */
package com.norvirex.norvirex.marketplace

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.adapter.MarketPlaceFeedAdapter
import com.norvirex.norvirex.marketplace.adapter.PostAdapter
import com.norvirex.norvirex.marketplace.adapter.WeeklyReporterAdapterKt
import com.norvirex.norvirex.marketplace.model.MarketBrandDataModel
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed
import com.norvirex.norvirex.marketplace.model.Post
import com.norvirex.norvirex.marketplace.model.WeeklyReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The marketplace lists that no screen of this checkout shows, each bound to a list of two rows. */
class MarketplaceAdaptersTest : AppTest() {
    /**
     * The host activity is created and set up once per test instance; each call to show replaces
     * its content view with the new list.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Shows adapter in a laid-out list; taps on rows and row buttons are written to taps. */
    private fun show(adapter: BaseQuickAdapter<*, *>, taps: MutableList<String>): RecyclerView {
        val list = RecyclerView(host)
        list.layoutManager = LinearLayoutManager(host)
        list.adapter = adapter
        // The two overrides keep plain row taps apart from taps on child views.
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                taps.add("row $position")
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // A tap on imgMenu at position 1, for example, is logged as "imgMenu 1".
                taps.add("${host.resources.getResourceEntryName(view!!.id)} $position")
            }
        })
        host.setContentView(list)
        // Measuring and laying out a 1080x4000 box binds both rows before any holder is looked up.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return list
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun postsShowTheirStateToTheSellerAndReportTheirMenu() {
        // Row 0 is a draft with an empty title; row 1 is active but has is_available 0.
        val posts = Gson().fromJson("""[{"title": "", "ago": "2 days ago", "is_draft": 1, "is_active": 0},
            {"title": "Kashmir willow bat", "ago": "1 week ago", "is_draft": 0, "is_active": 1, "is_available": 0}]""",
            Array<Post>::class.java).toMutableList()
        val taps = mutableListOf<String>()
        // The adapter is built with "SELLER" and true; the state labels below are checked under
        // these settings.
        val list = show(PostAdapter(R.layout.raw_post, posts, "SELLER", true), taps)

        // Trace: the draft row shows "Draft" twice, as its label and in place of its empty title,
        // then its age.
        assertEquals(listOf("Draft", "Draft", "2 days ago"), visibleTexts(row(list, 0)))
        // An active post with is_available 0 is labelled "Sold" ahead of its title and age.
        assertEquals(listOf("Sold", "Kashmir willow bat", "1 week ago"), visibleTexts(row(list, 1)))
        row(list, 1).findViewById<View>(R.id.imgMenu).performClick()
        // Only the menu tap is logged, at position 1; no row tap is logged with it.
        assertEquals(listOf("imgMenu 1"), taps)
    }

    @Test
    fun weeklyReportsShowFourStatisticsAndOpenOnlyWhenExpanded() {
        // Builds four statistics, Stat 1 to Stat 4, with values 10, 20, 30 and 40.
        val stats = (1..4).joinToString(",", "[", "]") { """{"title": "Stat $it", "value": "${it * 10}"}""" }
        val reports = Gson().fromJson("""[{"title": "This week", "is_expand": true, "statistics": $stats},
            {"title": "Last week", "is_expand": false, "statistics": $stats}]""", Array<WeeklyReport>::class.java).toMutableList()
        val taps = mutableListOf<String>()
        val list = show(WeeklyReporterAdapterKt(host, R.layout.raw_weekly_report, reports), taps)

        // The expanded report shows its title, then each statistic's title with a colon, followed
        // by its value.
        assertEquals(listOf("This week", "Stat 1:", "10", "Stat 2:", "20", "Stat 3:", "30", "Stat 4:", "40"), visibleTexts(row(list, 0)))
        // The details area is visible when is_expand is true and gone when it is false.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.lnrMoreDetailsRaw).visibility)
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.lnrMoreDetailsRaw).visibility)
        // Tapping the collapsed row is reported as a plain row tap at position 1.
        row(list, 1).performClick()
        assertEquals(listOf("row 1"), taps)
    }

    @Test
    fun theFeedShowsItsHeaderAndPostsAndReportsViewsAndBookmarks() {
        // Row 0 is a header item (item_type 1) and row 1 a post (item_type 2) with two cities and
        // is_bookmark already 1.
        val feed = Gson().fromJson("""[{"id": "h", "item_type": 1, "cities": "Pune", "location_text": "Change"},
            {"id": "p9", "item_type": 2, "total_likes": 3, "published_date": "Today", "is_bookmark": 1,
             "market_place_data": {"title": "Leather ball", "is_available": 1, "action_button_name": "Call",
              "cities": [{"city_id": 1, "city_name": "Pune"}, {"city_id": 2, "city_name": "Nashik"}]}}]""",
            Array<MarketPlaceFeed>::class.java).toMutableList()
        val viewed = mutableListOf<String?>()
        val taps = mutableListOf<String>()
        val list = show(MarketPlaceFeedAdapter(object : MarketPlaceFeedAdapter.MarketPlaceItemClickListener {
            override fun onFeaturedBrandClick(marketBrandDataModel: MarketBrandDataModel?) {}

            // Collects the ids of the items the adapter reports as viewed.
            override fun onFeedView(id: String?, type: String?, item: MarketPlaceFeed?) {
                viewed.add(id)
            }
        }, feed), taps)

        // The header text is "Today's ads in " followed by the item's cities field.
        assertTrue(visibleTexts(row(list, 0)).contains("Today's ads in Pune"))
        val post = visibleTexts(row(list, 1))
        // Two cities show as the first name plus " +1 more"; total_likes 3 and published_date
        // "Today" are shown as given.
        assertTrue(post.containsAll(listOf("Leather ball", "Pune +1 more", "Call", "3", "Today")))
        // Both rows report a view, the header included, each exactly once and in list order.
        assertEquals(listOf("h", "p9"), viewed)
        row(list, 1).findViewById<View>(R.id.imgBookMark).performClick()
        // The bookmark tap is logged as a child click at position 1.
        assertEquals(listOf("imgBookMark 1"), taps)
    }
}

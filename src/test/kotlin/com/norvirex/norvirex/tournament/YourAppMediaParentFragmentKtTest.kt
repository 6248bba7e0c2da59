/*
 * Checks that the tournament media screen offers a Photos tab and a Videos tab, and that it loads
 * each tab's list from the server only when that tab is reached. The fragment is attached to a
 * search activity and given tournament 31. The main looper is then advanced so that the first load
 * can run. The test then reads row titles out of the pager's page fragments and counts the stubbed
 * requests to show which calls were made and with what parameters.
 */
package com.norvirex.norvirex.tournament

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.GlobalSearchActivityV1
import com.norvirex.norvirex.R
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class YourAppMediaParentFragmentKtTest : AppTest() {

    /**
     * Reaches through the pager's adapter to the fragment for the given page and reads its rvMedia
     * list. It returns the tvTitle text of each row that is currently laid out, in child order.
     */
    private fun titles(fragment: YourAppMediaParentFragmentKt, page: Int): List<String> {
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.pagerMatches)
        val list = (pager.adapter as CommonPagerAdapter).getFragment(page)!!.requireView().findViewById<RecyclerView>(R.id.rvMedia)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    }

    @Test
    fun showsThePhotosThenTheVideosOfTheTournament() {
        StubServer.answer("getYourWebPhotoStaticContent", """[{"video_url":"","title":"Final day"},{"video_url":"","title":"Trophy"}]""")
        StubServer.answer("getYourWebVideoStaticContent", """[{"video_url":"","title":"Highlights"}]""")
        val activity = open(GlobalSearchActivityV1::class.java)
        val fragment = YourAppMediaParentFragmentKt.newInstance(null)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.setData(31)
        // Advancing the clock by 600 ms runs the work that setData posts, so the photo request
        // goes out before the tabs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        val tabs = fragment.requireView().findViewById<TabLayout>(R.id.tabLayoutMatches)
        assertEquals(listOf("Photos", "Videos"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        eventually { assertEquals(listOf("Final day", "Trophy"), titles(fragment, 0)) }
        assertEquals("31", StubServer.requestsTo("getYourWebPhotoStaticContent").single().param("tournament_id"))
        // The photos call carries the id given to setData, and no video request has been made yet.
        // The second tab is loaded only once it is reached.
        assertEquals(0, StubServer.requestsTo("getYourWebVideoStaticContent").size)

        // Selecting the tab must both fetch the videos and move the pager to page 1; the last
        // assertion checks the second part.
        tabs.getTabAt(1)!!.select()
        eventually { assertEquals(listOf("Highlights"), titles(fragment, 1)) }
        assertEquals(1, fragment.requireView().findViewById<ViewPager>(R.id.pagerMatches).currentItem)
    }
}

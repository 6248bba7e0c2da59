/*
 * Binds two adapters straight into a RecyclerView inside a bare AppCompatActivity, with no app
 * screen around them. show installs the adapter, records every reported row tap in a list and lays
 * the list out so rows exist. row then fetches a bound row for visibleTexts and clicks. Each test
 * checks the texts of both rows and that a click on one row is reported with its position.
 */
package com.norvirex.norvirex.premium

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.dashboard.LiveStreamVideoAdapter
import com.norvirex.norvirex.marketplace.visibleTexts
import com.norvirex.norvirex.model.MatchLiveStreamModel
import com.norvirex.norvirex.model.TitleValueModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The lists that no screen of this checkout shows, each bound to a list of two rows. */
class PremiumAdaptersTest : AppTest() {
    /**
     * One set-up activity for each test instance, used as the context and the content host of the
     * list.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun show(adapter: BaseQuickAdapter<*, *>, taps: MutableList<Int>): RecyclerView {
        val list = RecyclerView(host)
        list.layoutManager = LinearLayoutManager(host)
        list.adapter = adapter
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                taps.add(position)
            }
        })
        host.setContentView(list)
        list.measure(0, 0)
        // A measure and a 1080 by 4000 layout bind both rows, so row can find their view holders.
        list.layout(0, 0, 1080, 4000)
        return list
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun bankDetailsShowEachTitleWithItsValue() {
        val taps = mutableListOf<Int>()
        // The bank name is given with HTML bold tags, but only its text, State Bank, is expected
        // on screen.
        val list = show(BankDetailsAdapter(R.layout.raw_bank_details, listOf(TitleValueModel("Bank", "<b>State Bank</b>"),
            TitleValueModel("IFSC", "SBIN0001"))), taps)
        assertEquals(listOf("Bank", "State Bank"), visibleTexts(row(list, 0)))
        assertEquals(listOf("IFSC", "SBIN0001"), visibleTexts(row(list, 1)))
        row(list, 1).performClick()
        assertEquals(listOf(1), taps)
    }

    @Test
    fun liveStreamsShowTheirMatchAndStatus() {
        val streams = Gson().fromJson("""[{"match_name": "Lions v Tigers", "ground": "Oval", "city": "Pune", "overs": "20", "video_id": "abc", "status": "Live"},
            {"match_name": "Kings v Knights", "ground": "Park", "city": "Goa", "overs": "10", "status": ""}]""",
            Array<MatchLiveStreamModel>::class.java).toMutableList()
        val taps = mutableListOf<Int>()
        val list = show(LiveStreamVideoAdapter(R.layout.raw_live_stream_video, host, streams, false), taps)
        // A stream with status Live shows that status and the dot; the second, with an empty
        // status, shows no status text. The place line joins ground, city and overs, as in "Oval,
        // Pune | Ov.20".
        assertEquals(listOf("Live", "Lions v Tigers", "Oval, Pune | Ov.20"), visibleTexts(row(list, 0)))
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.ivDot).visibility)
        assertEquals(listOf("Kings v Knights", "Park, Goa | Ov.10"), visibleTexts(row(list, 1)))
        row(list, 0).performClick()
        assertEquals(listOf(0), taps)
    }
}

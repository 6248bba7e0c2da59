/*
 * Tests for RangeWiseSlotDetailsActivityKt, which receives a range and a ground as extras and
 * loads that range's slots from getRangeDetailsById. openRange builds both extras. The tests then
 * check four things: the day rows, that only free slots and the all-day button start
 * BookSlotActivityMainKt, that an error message fills the empty view, and that the date picker
 * reloads with the picked day.
 */
package com.norvirex.norvirex.booking

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.norvirex.model.RangeListModel
import com.norvirex.norvirex.model.SlotData
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class RangeWiseSlotDetailsActivityKtTest : AppTest() {

    private fun openRange(): RangeWiseSlotDetailsActivityKt {
        // slotConfigId 12 is sent as slot_config_id, and rangeName "Morning" becomes the activity
        // title.
        val range = RangeListModel().apply { slotConfigId = 12; rangeName = "Morning" }
        val ground = BookGroundModel().apply { groundId = 5; name = "Riverside Oval" }
        return open(RangeWiseSlotDetailsActivityKt::class.java, Intent().putExtra("extra_range_details", range).putExtra("extra_ground_details", ground))
    }

    @Test
    fun listsTheDaysSlotsAndBooksAFreeOne() {
        StubServer.answer("getRangeDetailsById", """[{"slot_date":"20-12-2026","slots":[
            {"slot_id":1,"start_time":"06:00","end_time":"08:00","is_slot_book":0},
            {"slot_id":2,"start_time":"08:00","end_time":"10:00","is_slot_book":1}]}]""")
        val activity = openRange()
        assertEquals("Morning", activity.title.toString())
        val list = activity.findViewById<RecyclerView>(R.id.rvList)
        // RecyclerView children exist only after measure and layout. Forcing a 1000x2000 layout
        // lets getChildAt(0) return the first day row.
        val day = eventually { list.apply { measure(0, 0); layout(0, 0, 1000, 2000) }.getChildAt(0)!! }
        assertEquals("20-12-2026", day.findViewById<TextView>(R.id.tvDate).text.toString())
        val sent = StubServer.requestsTo("getRangeDetailsById").single()
        // The first load sends date "-1", because no day has been picked yet.
        assertEquals(listOf("12", "-1"), listOf(sent.param("slot_config_id"), sent.param("date")))

        val slots = day.findViewById<LinearLayout>(R.id.laySlots)
        // Child 1 is slot 2 with is_slot_book 1. Tapping a booked slot must start nothing.
        slots.getChildAt(1).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Child 0 is the free slot 1. Its intent carries that SlotData and the ground passed in at
        // open.
        slots.getChildAt(0).performClick()
        val booking = shadowOf(activity).nextStartedActivity
        assertEquals(BookSlotActivityMainKt::class.java.name, booking.component!!.className)
        assertEquals(1, (booking.getSerializableExtra("extra_slot_data") as SlotData).slotId)
        assertEquals("Riverside Oval", booking.getParcelableExtra<BookGroundModel>("extra_ground_details")!!.name)

        // Book all day starts the same booking screen with extra_is_all_day_book set to true.
        day.findViewById<View>(R.id.tvBookAllDay).performClick()
        assertEquals(true, shadowOf(activity).nextStartedActivity.getBooleanExtra("extra_is_all_day_book", false))
    }

    @Test
    fun anErrorShowsItsMessageInTheEmptyView() {
        // A 404 reply's message "Range closed" is expected in tvDetail under the visible empty
        // view.
        StubServer.answerError("getRangeDetailsById", 404, "Range closed")
        val activity = openRange()
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.viewEmpty).visibility) }
        assertEquals("Range closed", activity.findViewById<TextView>(R.id.tvDetail).text.toString())
    }

    @Test
    fun theDateFilterOpensOnTodayAndLoadsThePickedDay() {
        StubServer.answer("getRangeDetailsById", "[]")
        val activity = openRange()
        // This waits for the first load, so last() below can only be the request made after
        // picking.
        eventually { assertEquals(1, StubServer.requestsTo("getRangeDetailsById").size) }
        activity.findViewById<View>(R.id.tvSlotDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val today = LocalDate.now()
        // DatePicker months are zero-based, so December is 11; hence monthValue - 1.
        assertEquals(listOf(today.year, today.monthValue - 1, today.dayOfMonth),
            picker.datePicker.let { listOf(it.year, it.month, it.dayOfMonth) })

        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The picked day is sent in LocalDate.toString form, e.g. "2026-12-20", unlike the "-1" of
        // the first load.
        eventually { assertEquals(today.toString(), StubServer.requestsTo("getRangeDetailsById").last().param("date")) }
    }
}

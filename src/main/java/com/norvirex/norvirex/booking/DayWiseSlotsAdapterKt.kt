package com.norvirex.norvirex.booking

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.SlotData
import com.norvirex.norvirex.model.SlotPerDayData

/**
 * The days of a range, each with its slots coloured by state; a tap on a slot goes to the
 * listener, and "Book all day" is a child click of the row.
 */
class DayWiseSlotsAdapterKt(layoutResId: Int, data: List<SlotPerDayData>, private val listener: OnSlotBookListener) :
    BaseQuickAdapter<SlotPerDayData, BaseViewHolder>(layoutResId, data) {

    interface OnSlotBookListener {
        fun onSingleSlotBook(slotPerDayData: SlotPerDayData, slotData: SlotData)

        fun showBookOnBoarding(view: View?)
    }

    override fun convert(holder: BaseViewHolder, day: SlotPerDayData) {
        holder.setText(R.id.tvDate, day.slotDate)
        holder.addOnClickListener(R.id.tvBookAllDay)
        val slots = holder.getView<LinearLayout>(R.id.laySlots)
        slots.removeAllViews()
        for (slot in day.slots) {
            val view = TextView(mContext)
            view.text = slot.startTime + " - " + slot.endTime
            view.setPadding(16, 12, 16, 12)
            view.setBackgroundResource(when (slot.isSlotBook) {
                0 -> R.color.slot_available
                3 -> R.color.slot_half_booked
                else -> R.color.slot_booked
            })
            view.setOnClickListener { listener.onSingleSlotBook(day, slot) }
            slots.addView(view)
        }
    }
}

/*
 * Binds each generated match preview to a row, reformatting its start time and joining the team
 * names and the ground and city names into single lines. Taps on the edit and delete icons go to
 * whatever child-click listener is set on the adapter.
 */
package com.norvirex.norvirex.tournament

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.AutoScheduleMatchPreview

/** Rows of a generated schedule: start, teams, group, ground and city; edit and delete icons. */
class AutoScheduleMatchPreviewAdapter(layoutResId: Int, data: List<AutoScheduleMatchPreview>, context: Context) :
    BaseQuickAdapter<AutoScheduleMatchPreview, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: AutoScheduleMatchPreview) {
        // Server times in the yyyy-MM-dd'T'HH:mm:ss pattern become a short weekday, day of month,
        // short month and 12-hour time with AM/PM.
        holder.setText(R.id.tvMatchTime, Utils.changeDateformate(item.matchStartTime, "yyyy-MM-dd'T'HH:mm:ss", "EE dd, MMM (hh:mm a)"))
            .setText(R.id.tvTeams, item.teamAName + " vs " + item.teamBName)
            .setText(R.id.tvGroupName, item.groupName)
            .setText(R.id.tvGround, item.groundName + ", " + item.cityName)
            .addOnClickListener(R.id.ivEdit, R.id.ivDelete)
    }
}

/*
 * Fills each raw_team_head_to_head row from a TeamHeadToHeadStat, rendering the title as HTML and
 * each team's stat rounded to a whole number.
 */
package com.norvirex.norvirex.scorecard

import android.text.Html

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.TeamHeadToHeadStat

import kotlin.math.roundToInt

class TeamHeadToHeadAdapterKt(data: MutableList<TeamHeadToHeadStat>?) :
    BaseQuickAdapter<TeamHeadToHeadStat, BaseViewHolder>(R.layout.raw_team_head_to_head, data) {

    override fun convert(helper: BaseViewHolder, item: TeamHeadToHeadStat) {
        helper.setText(com.norvirex.stpl.R.id.tvTitle, Html.fromHtml(item.title))
        // A null stat makes the safe call yield null, which toString turns into the text "null";
        // 2.5 becomes "3" and 2.4 becomes "2".
        helper.setText(R.id.tvTeamAStat, item.teamAStats?.roundToInt().toString())
        helper.setText(R.id.tvTeamBStat, item.teamBStats?.roundToInt().toString())
    }

}

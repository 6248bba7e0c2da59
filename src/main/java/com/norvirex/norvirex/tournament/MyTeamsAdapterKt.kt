package com.norvirex.norvirex.tournament

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Team

/**
 * Team tiles (raw_team_data_grid_activity): logo and name; with [hasSelection] a tap ticks or
 * unticks the team (selectedTeams). With the add-team option the tiles show a plus instead of a tick.
 */
class MyTeamsAdapterKt(layoutId: Int, data: List<Team>, private val hasSelection: Boolean) :
    BaseQuickAdapter<Team, BaseViewHolder>(layoutId, data) {

    /** The teams ticked, kept in step with their isSelected flags. */
    var selectedTeams: ArrayList<Team> = ArrayList()
    private var isAddTeam = false

    fun setAddTeamOption(isAddTeam: Boolean) {
        this.isAddTeam = isAddTeam
        notifyDataSetChanged()
    }

    fun onTeamClick(position: Int, team: Team) {
        team.isSelected = !team.isSelected
        if (team.isSelected) selectedTeams.add(team) else selectedTeams.remove(team)
        notifyItemChanged(position)
    }

    override fun convert(helper: BaseViewHolder, item: Team) {
        helper.setText(R.id.tvTeamName, item.name)
            .setGone(R.id.ivTick, hasSelection || isAddTeam)
            .setImageResource(R.id.ivTick, if (isAddTeam) R.drawable.ic_add_light
                else if (item.isSelected) R.drawable.player_selection_active else R.drawable.player_selection)
        Utils.setImageFromUrl(mContext, item.teamLogoUrl, helper.getView(R.id.ivTeamLogo), true, true, R.drawable.ic_placeholder_player, false, null, "", "")
    }
}

/*
 * Shows team names in rows; the edit and delete icons follow the isShowEdit flag, and taps on them
 * go to the adapter's child-click listener.
 */
package com.norvirex.norvirex.search

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Team

/** Lists teams by name; with isShowEdit each row offers edit and delete (child clicks). */
class SearchTeamAdapter(layoutResId: Int, data: List<Team>, val context: Context, var isTournament: Boolean) :
    BaseQuickAdapter<Team, BaseViewHolder>(layoutResId, data) {

    /**
     * Read on each bind, so rows already on screen change only after the list is refreshed, for
     * example with notifyDataSetChanged.
     */
    var isShowEdit: Boolean = false

    override fun convert(holder: BaseViewHolder, item: Team) {
        holder.setText(R.id.tvTeamName, item.name)
            .setGone(R.id.ivEdit, isShowEdit)
            .setGone(R.id.ivDelete, isShowEdit)
            .addOnClickListener(R.id.ivEdit, R.id.ivDelete)
    }
}

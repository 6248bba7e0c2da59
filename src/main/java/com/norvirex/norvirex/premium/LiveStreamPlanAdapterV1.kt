/*
 * Shows purchasable live stream plans as single-choice cards. A selection is made through
 * setSingleCheckItem, which flags the chosen plan in the data, remembers its index and plan
 * object, and triggers a full rebind. After that, convert compares each row's adapter position
 * with the stored index to pick its gradient and check mark.
 */
package com.norvirex.norvirex.premium

import android.content.Context
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.LiveSteamPlan
import com.norvirex.stpl.R

class LiveStreamPlanAdapterV1(
    private val context: Context,
    layoutResId: Int,  private val mDataArray: List<LiveSteamPlan>,
    var isFreePlan: Boolean) : BaseQuickAdapter<LiveSteamPlan, BaseViewHolder>(layoutResId, mDataArray) {



    /**
     * Starts at -1, so no card is highlighted until setSingleCheckItem runs.
     */
    var selectionIndex = -1
    var selectedPlan: LiveSteamPlan? = null
    /**
     * pos must be a valid index into data, and afterwards exactly one plan has check set to 1.
     */
    fun setSingleCheckItem(pos: Int) {
        for (p in 0 until data.size) {
            if (p == pos) {
                data[p].check = 1
            } else {
                data[p].check = 0
            }
        }
        selectionIndex = pos
        selectedPlan = data[pos]
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: LiveSteamPlan) {
        holder.setText(R.id.tvPlanName, item.planName)
        // Currency and price are joined with no separator.
        holder.setText(R.id.tvPrice, item.currency + item.planPrice)
        val cardMain = holder.getView<CardView>(R.id.cardMain)
        if (selectionIndex == holder.adapterPosition) {
            holder.setBackgroundRes(R.id.layMain, com.norvirex.norvirex.R.drawable.go_pro_v3_pro_selected_plan_gradient)
            holder.setGone(com.norvirex.norvirex.R.id.imgSelectedPlan, true)
        } else {
            holder.setBackgroundRes(R.id.layMain, com.norvirex.norvirex.R.drawable.go_pro_v3_deselected_plan_gradient)
            holder.setGone(com.norvirex.norvirex.R.id.imgSelectedPlan, false)
        }
        // The popular badge shows only when isRecommended is exactly 1, and is hidden for null or
        // any other value.
        holder.setVisible(com.norvirex.norvirex.R.id.cardPopular, item.isRecommended != null && item.isRecommended == 1)

    }


}

/*
 * Shows plans as cards with one highlighted at a time. selectedPos holds the highlighted index and
 * starts at 0, so the first plan is highlighted until onPlanSelect moves it. convert compares each
 * row's adapter position with it to choose the background, the check mark and the popular tag.
 */
package com.norvirex.norvirex.user.adapter

import android.graphics.Paint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.model.ProLandingV3Plan
import com.norvirex.stpl.R

class GoProV3PlanAdapterKt(
    layoutResId: Int,
    data: ArrayList<ProLandingV3Plan>,
    isUpgrade: Boolean
) :
    BaseQuickAdapter<ProLandingV3Plan, BaseViewHolder>(layoutResId, data) {
    var selectedPos = 0
    val isUpgrade = isUpgrade

    fun onPlanSelect(position: Int) {
        selectedPos = position
        // Every row is rebound, so the old highlight is cleared when the new one is drawn.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, proPlanItem: ProLandingV3Plan) {
        holder.setText(R.id.tvPlanName, proPlanItem.title)
        holder.setText(R.id.tvPlanDuration, proPlanItem.duration)
        // Currency and amount are joined with no space, so "$" and "10" give "$10".
        holder.setText(R.id.tvPrice, proPlanItem.currency + proPlanItem.price)
        holder.setText(R.id.tvOldPrice, proPlanItem.currency + proPlanItem.oldPrice)
        // The struck-through old price is shown only when oldPrice has text.
        holder.setGone(R.id.tvOldPrice, !proPlanItem.oldPrice.isNullOrEmpty())

        val oldPrice = holder.getView<TextView>(R.id.tvOldPrice)
        oldPrice.paintFlags = oldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        var concatenatedFeatures = ""
        // features must be non-null. The list ["A", "B"] gives "A", two spaces, the bullet string,
        // two spaces, then "B".
        proPlanItem.features!!.forEachIndexed { index, feature ->
            if (index == 0) {
                concatenatedFeatures = feature
            } else {
                concatenatedFeatures = concatenatedFeatures.plus(
                    "  " + mContext.getString(R.string.bullet)
                ).plus("  " + feature)
            }
        }
        holder.setText(R.id.tvPlanBenefits, concatenatedFeatures)

        if (selectedPos == holder.adapterPosition) {
            holder.setBackgroundRes(R.id.layMain, R.drawable.go_pro_v3_pro_selected_plan_gradient)
            holder.setGone(R.id.imgSelectedPlan, true)
        } else {
            holder.setBackgroundRes(R.id.layMain, R.drawable.go_pro_v3_deselected_plan_gradient)
            holder.setGone(R.id.imgSelectedPlan, false)
        }
        // The popular tag appears only on a plan whose isPopular is 1, and only while that plan is
        // the selected one.
        holder.setGone(
            R.id.cardPopular,
            proPlanItem.isPopular != null && proPlanItem.isPopular == 1 && selectedPos == holder.adapterPosition
        )
        holder.setText(R.id.tvPopularTag,"POPULAR")
    }
}

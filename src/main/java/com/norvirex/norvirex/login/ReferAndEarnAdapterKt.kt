package com.norvirex.norvirex.login

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ReferEarnStep

/**
 * The rewards of refer-and-earn: a locked one offers to refer friends (btnAction), an unlocked one to
 * redeem it (lnrActiveView), or for the T-shirt to get in touch (btnContact).
 */
class ReferAndEarnAdapterKt(layoutResId: Int, data: List<ReferEarnStep>) : BaseQuickAdapter<ReferEarnStep, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, step: ReferEarnStep) {
        val unlocked = step.isUnlock == 1
        holder.setText(R.id.tvTitle, step.title)
        holder.setText(R.id.tvDescription, step.description)
        holder.setGone(R.id.btnAction, !unlocked)
        holder.setGone(R.id.lnrActiveView, unlocked && step.type != "crictshirt")
        holder.setText(R.id.tvRedeem, if (step.isRedeem == 1) R.string.redeemed else R.string.redeem)
        holder.setGone(R.id.btnContact, unlocked && step.type == "crictshirt")
        holder.addOnClickListener(R.id.btnAction)
        holder.addOnClickListener(R.id.lnrActiveView)
        holder.addOnClickListener(R.id.btnContact)
    }
}

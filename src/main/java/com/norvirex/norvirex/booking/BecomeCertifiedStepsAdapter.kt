package com.norvirex.norvirex.booking

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R

/** The numbered steps to become a certified umpire, scorer or commentator. */
class BecomeCertifiedStepsAdapter(layoutResId: Int, steps: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, steps) {
    override fun convert(holder: BaseViewHolder, step: String) {
        holder.setText(R.id.tvStepNumber, (holder.adapterPosition + 1).toString())
        holder.setText(R.id.tvStep, step)
    }
}

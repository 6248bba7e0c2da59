package com.norvirex.norvirex.marketplace.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.model.CategoryData
import com.norvirex.norvirex.marketplace.model.SubCategoryData

/**
 * Categories, each with its sub-categories as chips. The chips of one category only are chosen at
 * a time (choosing in another category clears the first), and at most [limit] of them; a chip past
 * the limit stays unchosen and the listener hears chipMaximumLimitExceed.
 */
class CategoryAdapterKt(
    context: Context,
    layoutResId: Int,
    data: List<CategoryData>,
    private val limit: Int
) : BaseQuickAdapter<CategoryData, BaseViewHolder>(layoutResId, data) {
    /** The screen that shows the chips hears the choices. */
    private val listener = context as ChipSelectListener

    interface ChipSelectListener {
        fun chipMaximumLimitExceed()

        fun onChipSelect(subCategory: SubCategoryData?)

        fun onChipDeselected(subCategory: SubCategoryData?)
    }

    override fun convert(holder: BaseViewHolder, category: CategoryData) {
        holder.setText(R.id.tvCategoryName, category.categoryName)
        val chips = holder.getView<ChipGroup>(R.id.chipGroup)
        chips.removeAllViews()
        category.subCategoryData?.forEach { sub ->
            val chip = Chip(chips.context)
            chip.text = sub.subCategoryName
            chip.isCheckable = true
            chip.isChecked = sub.isSelected == true
            chip.setOnClickListener { onChipTapped(category, sub) }
            chips.addView(chip)
        }
    }

    private fun onChipTapped(category: CategoryData, sub: SubCategoryData) {
        if (sub.isSelected == true) {
            sub.isSelected = false
            category.isSelected = category.subCategoryData?.any { it.isSelected == true } == true
            listener.onChipDeselected(sub)
        } else if (category.isSelected == true && category.subCategoryData!!.count { it.isSelected == true } >= limit) {
            listener.chipMaximumLimitExceed()
        } else {
            for (other in data) {
                if (other !== category && other.isSelected == true) {
                    other.isSelected = false
                    other.subCategoryData?.forEach { it.isSelected = false }
                }
            }
            sub.isSelected = true
            category.isSelected = true
            listener.onChipSelect(sub)
        }
        notifyDataSetChanged()
    }
}

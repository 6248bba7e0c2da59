/*
 * Binds each TitleValueModel as a highlight row, with its title in tvHighlights and the player
 * image filled with a solid colour. The marker colour appears only when myStory is true and the
 * item's value is the string "2"; every other row gets the transparent colour.
 */
package com.norvirex.norvirex.user.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.CircleImageView
import com.norvirex.norvirex.model.TitleValueModel
import com.norvirex.stpl.R

class YearlyInningsListAdapterKt(layoutResId: Int, val itemPlayer: ArrayList<TitleValueModel>, val myStory: Boolean) : BaseQuickAdapter<TitleValueModel, BaseViewHolder>(layoutResId, itemPlayer) {

    override fun convert(helper: BaseViewHolder, item: TitleValueModel) {
        val imageUserImage = helper.getView<CircleImageView>(R.id.imgPlayer)
        helper.setText(R.id.tvHighlights, item.title)
        // The myStory check comes first, so when it is false a value of "2" is never marked.
        when {
            myStory.not() -> {
                imageUserImage.setImageResource(com.norvirex.norvirex.R.color.transparent)

            }
            item.value == "2" -> {
                imageUserImage.setImageResource(com.norvirex.norvirex.R.color.color_A314B393)
            }
            else -> {
                imageUserImage.setImageResource(com.norvirex.norvirex.R.color.transparent)

            }
        }
    }
}

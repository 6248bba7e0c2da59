/*
 * Binds FilterModel rows into a single-choice language list. Each row shows the model's name. The
 * row whose position equals selectionIndex gets a green background and the active icon, and every
 * other row gets the plain background and the selector icon.
 */
package com.norvirex.norvirex.association

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FilterModel

class MultiLangAdapterKt(layoutResId: Int, data: List<FilterModel>, mContext: Activity) : BaseQuickAdapter<FilterModel, BaseViewHolder>(layoutResId, data) {

    /**
     * Row position to highlight, starting at 0, the first row.
     */
    var selectionIndex = 0


    fun bindUnselectedItem(view: View) {
        view.findViewById<RelativeLayout>(R.id.rlMainData)
            .setBackgroundColor(ContextCompat.getColor(mContext, R.color.raw_background))
        view.findViewById<ImageView>(R.id.ivSelect).setImageResource(
            R.drawable.player_selectore
        )
    }

    fun bindSelectedItem(view: View) {
        view.findViewById<RelativeLayout>(R.id.rlMainData)
            .setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_75_opacity))
        view.findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.player_selection_active)
    }


    /**
     * Stores the new index and rebinds every row, so the previous selection is redrawn as
     * unselected. An index outside the list highlights no row.
     */
    fun setPlayerSelect(mPlayerSelect: Int) {
        this.selectionIndex = mPlayerSelect
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, searchResult: FilterModel?) {

        holder.setText(R.id.tvLangName, searchResult?.name)
        if (selectionIndex == holder.layoutPosition){
            bindSelectedItem(holder.itemView )
        }else{
            bindUnselectedItem(holder.itemView )
        }

    }

}

/*
 * Binds each City in the list to a row that shows its name with a location icon in front of it.
 */
package com.norvirex.norvirex.marketplace

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import android.widget.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.City

class LocationsAdapterKt(layoutResId: Int, data: List<City>) : BaseQuickAdapter<City, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, data: City?) {
        // The row ids come from com.norvirex.stpl.R, while the icon comes from this app's R.
        helper.setText(com.norvirex.stpl.R.id.tvCity, data!!.cityName)

        // The icon is set on every bind, so a recycled row always carries it; relative placement
        // puts it at the start, which is left or right depending on layout direction.
        helper.getView<TextView>(com.norvirex.stpl.R.id.tvCity)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        Utils.setVectorForPreLollipop(R.drawable.ic_location_white_18,
                                mContext),
                        null, null, null)
    }
}

/*
 * Binds each City row with its name and registered-user count, and sends taps on the delete icon
 * to the host's child-click listener.
 */
package com.norvirex.norvirex.marketplace.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.City

class PostLocationsAdapterKt(layoutResId: Int, data: ArrayList<City>) :
    BaseQuickAdapter<City, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, city: City?) {
        // city is asserted non-null, so a null item throws.
        holder.setText(R.id.tvCityName, city!!.cityName)
        // A count of 0 shows "-", otherwise the number itself, e.g. 12 gives "Registered Users :
        // 12".
        holder.setText(R.id.tvActiveUsers, "Registered Users : " + if (city.activeUsers == 0) "-" else city.activeUsers.toString())
        holder.addOnClickListener(R.id.imgDeleteLocation)
    }
}

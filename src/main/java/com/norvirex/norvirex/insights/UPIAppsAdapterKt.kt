/*
 * Lists payment apps by name, with an icon loaded through Glide from the iconBase64 string, or a
 * bundled drawable when that string is null or empty.
 */
package com.norvirex.norvirex.insights

import android.content.pm.PackageManager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.UpiAppDetails
import com.norvirex.stpl.R

class UPIAppsAdapterKt(layoutResId: Int, data: List<UpiAppDetails>?, val packageManager: PackageManager) : BaseQuickAdapter<UpiAppDetails, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, upiAppDetails: UpiAppDetails) {
        holder.setText(R.id.tvTitle, upiAppDetails.appName)
        // The string is handed to Glide unchanged as the load model.
        if (!upiAppDetails.iconBase64.isNullOrEmpty()) {
            Glide.with(mContext).load(upiAppDetails.iconBase64).into(holder.getView<ImageView>(R.id.ivIcon))
        } else {
            holder.setImageResource(R.id.ivIcon, R.drawable.ic_plus_payment)
        }
    }
}

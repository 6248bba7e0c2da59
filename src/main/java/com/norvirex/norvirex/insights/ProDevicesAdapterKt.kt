package com.norvirex.norvirex.insights

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Device

/** The devices registered to the user's Pro membership, each with its remove button. */
class ProDevicesAdapterKt(layoutResId: Int, devices: List<Device>?, val activity: Activity) :
    BaseQuickAdapter<Device, BaseViewHolder>(layoutResId, devices) {
    override fun convert(holder: BaseViewHolder, item: Device) {
        holder.setText(R.id.tvDeviceName, item.deviceName)
        holder.addOnClickListener(R.id.btnRemove)
    }
}

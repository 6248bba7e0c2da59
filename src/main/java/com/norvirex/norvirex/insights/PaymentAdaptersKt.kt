package com.norvirex.norvirex.insights

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PromoCodeModel

/** The offers (promo codes) of the payment screen: code and title. */
class ProActiveOffersAdapterKt(layoutResId: Int, data: List<PromoCodeModel>?) :
    BaseQuickAdapter<PromoCodeModel, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: PromoCodeModel) {
        holder.setText(R.id.tvCouponCode, item.couponCode).setText(R.id.tvTitle, item.title)
    }
}

/** Wallets or banks of the payment screen: name and icon. */
class PaymentDataAdapterKt(layoutResId: Int, data: List<PaymentDataModel>?) :
    BaseQuickAdapter<PaymentDataModel, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: PaymentDataModel) {
        holder.setText(R.id.tvTitle, item.title)
        Utils.setImageFromUrl(mContext, item.icon, holder.getView<ImageView>(R.id.ivIcon), false, false,
            R.drawable.ic_plus_payment, false, null, "", "")
    }
}

/** The features of the plan that the payment screen shows. */
class PaymentScreenFeaturesAdapterKt(layoutResId: Int, data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvFeature, item)
    }
}

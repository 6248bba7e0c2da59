/*
 * Binds listing rows through one base adapter and five subclasses. Each subclass supplies a name
 * extractor and backs isOwner with its own mutable flag. convert reads that flag at bind time, so
 * rows already bound keep their old owner controls until they are bound again.
 */
package com.norvirex.norvirex.booking

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.BookCoachModel
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.norvirex.model.CricketShopsModel
import com.norvirex.norvirex.model.OtherServiceProviderModel
import com.norvirex.norvirex.model.StreamProviderModel

/**
 * Rows of listings (academies, grounds, shops, providers): each shows its name; to its owner
 * also edit, remove and promote (child clicks); each shown row goes to impressionListener.
 */
abstract class ListingAdapter<T : Any>(layoutResId: Int, data: List<T>, private val impressionListener: ImpressionListener?,
                                       private val nameOf: (T) -> String?) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {
    abstract val isOwner: Boolean

    override fun convert(helper: BaseViewHolder, item: T) {
        // setGone shows the owner controls when isOwner is true and hides them otherwise; a null
        // name shows as empty text.
        helper.setText(R.id.tvName, nameOf(item)).setGone(R.id.layOwner, isOwner)
        // The edit, remove and promote clicks reach the adapter's child-click listener only for
        // rows bound while isOwner is true.
        if (isOwner) helper.addOnClickListener(R.id.ivEdit, R.id.ivDelete, R.id.btnPromote)
        // This fires on every bind, so a row scrolled back into view is reported again.
        impressionListener?.onItemView(item)
    }
}

class BookCoachAdapter(context: Context, layoutResId: Int, data: List<BookCoachModel>) :
    ListingAdapter<BookCoachModel>(layoutResId, data, null, { it.name }) {
    // Set this to true to show the owner controls on every row of this adapter.
    var isMyAcademy = false
    override val isOwner get() = isMyAcademy
}

class BookGroundAdapter(context: Context, layoutResId: Int, data: List<BookGroundModel>) :
    ListingAdapter<BookGroundModel>(layoutResId, data, null, { it.name }) {
    var isMyGround = false
    override val isOwner get() = isMyGround
}

class CricketShopAdapter(layoutResId: Int, data: List<CricketShopsModel>) :
    ListingAdapter<CricketShopsModel>(layoutResId, data, null, { it.shopName }) {
    var isMyShop = false
    override val isOwner get() = isMyShop
}

/**
 * Only this adapter and OtherServiceProviderAdapter forward an impression listener; the other
 * three pass null.
 */
class StreamProviderAdapter(layoutResId: Int, data: List<StreamProviderModel>, impressionListener: ImpressionListener?) :
    ListingAdapter<StreamProviderModel>(layoutResId, data, impressionListener, { it.companyName }) {
    var isMyProvider = false
    override val isOwner get() = isMyProvider
}

class OtherServiceProviderAdapter(layoutResId: Int, data: List<OtherServiceProviderModel>, impressionListener: ImpressionListener?) :
    ListingAdapter<OtherServiceProviderModel>(layoutResId, data, impressionListener, { it.name }) {
    var isMyProvider = false
    override val isOwner get() = isMyProvider
}

/*
 * Binds each ChooseYourRole item into a list row by putting only its title into tvRoleData.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ChooseYourRole

class TournamentOnboardingAdapterKt(layoutResId: Int, data: List<ChooseYourRole>, mContext: Activity) : BaseQuickAdapter<ChooseYourRole, BaseViewHolder>(layoutResId, data) {

    /**
     * Called once per row; item may be null, and no other field of it is bound.
     */
    override fun convert(holder: BaseViewHolder, item: ChooseYourRole?) {
        holder.setText(R.id.tvRoleData,item?.title)

    }


}

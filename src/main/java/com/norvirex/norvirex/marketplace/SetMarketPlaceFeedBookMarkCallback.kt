package com.norvirex.norvirex.marketplace

import android.view.View
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse

/** The answer to unsaving a saved post on the seller's profile: the post leaves the saved list. */
class SetMarketPlaceFeedBookMarkCallback(
    private val position: Int,
    private val activity: SellerProfileActivityKt,
    private val anchor: View,
) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            showBottomErrorBar(activity, err.message)
            return
        }
        if (position in activity.savedPostDataSet.indices) {
            activity.savedPostDataSet.removeAt(position)
        }
        activity.updateSavedPostSection()
    }
}

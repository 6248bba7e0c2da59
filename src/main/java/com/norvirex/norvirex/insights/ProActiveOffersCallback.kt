/*
 * Receives the list of active promo offers for the payment screen. On error, the offer title and
 * the offer list are hidden. On success, the JSON array is turned into a list of PromoCodeModel,
 * stored in activity.promoCodes, and shown through activity.updateActiveOffers.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.PromoCodeModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import org.json.JSONException

class ProActiveOffersCallback(
    private val dialog: Dialog,
    private val activity: MakePaymentActivityKt
) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
            activity.findViewById<TextView>(R.id.tvActiveOffer).visibility = View.GONE
            activity.findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.GONE
            return
        }

        val jsonArray = response?.jsonArray
        Logger.d("getProActiveOffers $jsonArray")

        // A null array changes nothing, so both views keep their current visibility and the stored
        // list is left as it was.
        if (jsonArray != null) {
            try {
                val gson = Gson()
                // The TypeToken keeps the generic element type at runtime. Without it, Gson would
                // not know to build PromoCodeModel objects for the list.
                val listType = object : TypeToken<ArrayList<PromoCodeModel>>() {}.type
                activity.promoCodes = gson.fromJson<Any>(jsonArray.toString(), listType) as ArrayList<PromoCodeModel>
                activity.updateActiveOffers()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}

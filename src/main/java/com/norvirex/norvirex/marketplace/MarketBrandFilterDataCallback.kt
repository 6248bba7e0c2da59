/*
 * Turns the filter-data API reply into filter lists on the activity. Each city becomes an
 * unchecked FilterModel in marketPlaceCities. Each category's subcategories go to cricketServices
 * when category_id is 1 and to cricketProducts otherwise. The filter dialog is then opened or
 * refreshed, depending on openFilterDialog. Errors are logged and shown in a bottom error bar.
 * Items are appended, and this method does not clear the lists first.
 */
package com.norvirex.norvirex.marketplace

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.FilterModel
import com.orhanobut.logger.Logger
import org.json.JSONException

class MarketBrandFilterDataCallback(private val dialog: Dialog, private val activity: MarketBrandDetailsActivityKt,
                                    private val openFilterDialog: Boolean) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        // The progress dialog is hidden before branching, so it closes on both success and error.
        Utils.hideProgress(dialog)

        if (err != null) {
            Logger.d("err $err")
            showBottomErrorBar(activity, err.message)
        } else {
            try {
                val jsonObject = response!!.jsonObject
                Logger.d("", "onApiResponse: $jsonObject")
                jsonObject?.let {
                    try {
                        val cities = it.optJSONArray("cities")
                        for (i in 0 until cities.length()) {
                            val filterModel = FilterModel()
                            filterModel.id = cities.getJSONObject(i).optString("city_id")
                            filterModel.name = cities.getJSONObject(i).optString("city_name")
                            // Cities always start unchecked, whatever was chosen earlier.
                            filterModel.setCheck(false)
                            activity.marketPlaceCities.add(filterModel)
                        }

                        val categoryData = it.optJSONArray("category_data")
                        for (i in 0 until categoryData.length()) {
                            val categoryId = categoryData.optJSONObject(i).optInt("category_id")
                            val subCategories = categoryData.optJSONObject(i).optJSONArray("sub_category_data")
                            for (j in 0 until subCategories.length()) {
                                val subFilterModel = FilterModel()
                                subFilterModel.id = subCategories.getJSONObject(j).optString("sub_category_master_id")
                                subFilterModel.name = subCategories.getJSONObject(j).optString("sub_category_name")
                                // A subcategory starts checked when its id matches
                                // selectedSubCategoryId as text, ignoring case. For example, a
                                // selected id of 12 checks the entry with id "12".
                                subFilterModel.setCheck(activity.selectedSubCategoryId.toString().equals(subFilterModel.id, true))

                                // Category id 1 feeds the services list, and any other id, such as
                                // 2, feeds the products list.
                                if (categoryId == 1) {
                                    activity.cricketServices.add(subFilterModel)
                                } else {
                                    activity.cricketProducts.add(subFilterModel)
                                }
                            }
                        }

                        // The same data load either opens the dialog for the first time or updates
                        // one that is already open.
                        if (openFilterDialog) {
                            activity.openFilterDialog()
                        } else {
                            activity.refreshFilterDialog()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    }
}

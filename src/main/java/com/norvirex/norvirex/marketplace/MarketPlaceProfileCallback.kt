/*
 * Handles the reply to a request for the seller's own marketplace profile and fills the seller
 * profile screen from it. On error it hides the progress dialog and shows a bottom error bar. On
 * success it parses the payload with Gson into a MarketPlaceProfileModel and stores it on the
 * activity. It then sets labels, visibility and payment-plan cards on the activity's views and
 * calls the activity's own update methods, which read that stored model. The order matters:
 * profileModel is assigned before anything reads it, and the progress dialog is hidden and the app
 * bar listener attached only after the success path has run or been cut short by an exception.
 */
package com.norvirex.norvirex.marketplace

import android.app.Dialog
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.model.MarketPlaceProfileModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps the progress dialog and the activity for the duration of one response; the activity
 * supplies every view and holds the parsed model that the other methods read.
 */
class MarketPlaceProfileCallback(val dialog: Dialog, val activity: SellerProfileActivityKt) :
    CallbackAdapter() {

    /**
     * An error takes precedence over the response; only when err is null is the response assumed
     * present and dereferenced with !!.
     */
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            Utils.hideProgress(dialog)
            Logger.d("err $err")
            showBottomErrorBar(activity, err.message)
        } else {
            val jsonData = response!!.data as JsonObject

            try {
                // The Gson tree is re-parsed into an org.json object only to read the
                // weekly-report flag by key. A JSONException from parsing or from a missing key
                // lands in the catch below and skips every later UI step in this branch.
                val resObj = JSONObject(jsonData.toString())
                Logger.d("getMarketPlaceProfileDetails $resObj")

                val gson = Gson()
                // Every later `!!` on profileModel depends on this assignment having produced a
                // model.
                activity.profileModel = gson.fromJson(jsonData.toString(), MarketPlaceProfileModel::class.java)

                // Only the integer 1 shows the weekly report. Any other number, or a string or
                // boolean value, hides it.
                if (resObj.get("is_display_weekly_report") == 1) {
                    activity.findViewById<TextView>(R.id.tvWeeklyReport).visibility = View.VISIBLE
                } else {
                    activity.findViewById<TextView>(R.id.tvWeeklyReport).visibility = View.GONE
                }
                activity.bindProfileData()

                // The created date is handed to Utils.changeDateformate with the server pattern
                // "yyyy-MM-dd'T'HH:mm:ss" and a day-abbreviated-month-year output pattern, then
                // prefixed with "Since ".
                activity.findViewById<TextView>(R.id.tvSinceDate).text = "Since ${
                    Utils.changeDateformate(
                        activity.profileModel!!.getCreatedDate(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd-MMM-yyyy"
                    )
                }"
                // When sellerSetting is absent the whole block is skipped, so these labels keep
                // whatever text the layout already had. Inside it, each label uses the server text
                // when present and falls back to a string resource when the field is null.
                if (activity.profileModel!!.getSellerSetting() != null) {

                    activity.findViewById<TextView>(R.id.tvMyPostTitle).text =
                        activity.profileModel?.getSellerSetting()?.getMypostheadertitle()
                            ?: activity.getString(R.string.my_posts)
                    activity.findViewById<TextView>(R.id.tvNoPostMsg).text =
                        activity.profileModel?.getSellerSetting()?.getMyposttext()
                            ?: activity.getString(R.string.no_my_post_msg)
                    activity.findViewById<Button>(R.id.btnStartSelling).text =
                        activity.profileModel?.getSellerSetting()?.getMypostbuttontext()
                            ?: activity.getString(R.string.btn_start_selling)

                    activity.findViewById<TextView>(R.id.tvMyAdBannerTitle).text =
                        activity.profileModel?.getSellerSetting()?.getMyadbannerheadertitle()
                            ?: activity.getString(R.string.my_ad_banners)

                    activity.findViewById<TextView>(R.id.tvNoAdBannerMsg).text =
                        activity.profileModel?.getSellerSetting()?.getMyadbannertext()
                            ?: activity.getString(R.string.no_my_ad_banner_post_msg)
                    activity.findViewById<Button>(R.id.btnAdBanner).text =
                        activity.profileModel?.getSellerSetting()?.getMyadbannerbuttontext()
                            ?: activity.getString(R.string.post_ad_banners)

                    activity.findViewById<TextView>(R.id.tvMySavedPostTitle).text =
                        activity.profileModel?.getSellerSetting()?.getMysavedpostheadertitle()
                            ?: activity.getString(R.string.btn_start_selling)
                    activity.findViewById<TextView>(R.id.tvNoSavedPostMsg).text =
                        activity.profileModel?.getSellerSetting()?.getMysavedposttext()
                            ?: activity.getString(R.string.no_saved_post)

                    activity.findViewById<TextView>(R.id.tvMyProfile).text =
                        activity.profileModel?.getSellerSetting()?.getMyprofileheadertext()
                            ?: activity.getString(R.string.my_profile)
                    activity.findViewById<TextView>(R.id.tvEditProfile).text =
                        activity.profileModel?.getSellerSetting()?.getMyprofilebuttontext()
                            ?: activity.getString(R.string.btn_edit)

                    // Both ad-banner switches show their view only for the value 1; 0, any other
                    // number or a null setting hides it.
                    activity.findViewById<RelativeLayout>(R.id.rltMyAdBanner).visibility =
                        if (activity.profileModel?.getSellerSetting()?.isDisplayAdBannerSection() == 1) View.VISIBLE else View.GONE
                    activity.findViewById<Button>(R.id.btnAdBanner).visibility =
                        if (activity.profileModel?.getSellerSetting()?.isDisplayAdBannerAddButton() == 1) View.VISIBLE else View.GONE
                }
                // These activity methods run after profileModel is set, whether or not
                // sellerSetting was present.
                activity.updateMyPostSection()
                activity.updateAdBannerSection()
                // The edit-profile controls appear only for a positive seller id. For example, a
                // sellerId of 0 or a missing id hides the overlay button, edit background and edit
                // text alike.
                if (activity.profileModel?.getSellerId() != null) {
                    if ((activity.profileModel?.getSellerId() ?: 0) > 0) {
                        activity.findViewById<TextView>(R.id.tvCircleOverlayButton).visibility =
                            View.VISIBLE
                        activity.findViewById<com.norvirex.android.view.CircleImageView>(R.id.imgEditBg).visibility =
                            View.VISIBLE
                        activity.findViewById<TextView>(R.id.tvEditProfile).visibility =
                            View.VISIBLE

                        // For a signed-in non-guest user, the seller id is copied into the current
                        // user and the user is saved again through loginUser as JSON, so the
                        // stored session carries the seller id.
                        if (!NorviRex.getApp().isGuestUser) {
                            val u = NorviRex.getApp().currentUser!!
                            u.sellerId = activity.profileModel?.getSellerId() ?: -1
                            NorviRex.getApp().loginUser(u.toJson())
                        }
                    } else {
                        activity.findViewById<TextView>(R.id.tvCircleOverlayButton).visibility =
                            View.GONE
                        activity.findViewById<com.norvirex.android.view.CircleImageView>(R.id.imgEditBg).visibility =
                            View.GONE
                        activity.findViewById<TextView>(R.id.tvEditProfile).visibility = View.GONE
                    }
                } else {
                    activity.findViewById<TextView>(R.id.tvCircleOverlayButton).visibility =
                        View.GONE
                    activity.findViewById<com.norvirex.android.view.CircleImageView>(R.id.imgEditBg).visibility =
                        View.GONE
                    activity.findViewById<TextView>(R.id.tvEditProfile).visibility = View.GONE
                }

                // A paid seller (isPaidSeller == 1) sees plan dates and no price or become-seller
                // card. Any other value takes the unpaid branch, which lists plan prices and shows
                // the become-seller card. Each branch also records the matching IS_MARKET_PLAN
                // user property.
                if (activity.profileModel!!.getPaymentInfo() != null) {
                    activity.findViewById<TextView>(R.id.tvPaymentCardTitle).text =
                        Html.fromHtml(activity.profileModel?.getPaymentInfo()?.getCardHeader())
                    activity.findViewById<TextView>(R.id.tvPaymentCardDescription).text =
                        activity.profileModel?.getPaymentInfo()?.getCardDescription()
                    if ((activity.profileModel?.getPaymentInfo()?.isPaidSeller()) == 1) {
                        activity.findViewById<TextView>(R.id.tvActivatedDate).text =
                            Utils.changeDateformate(
                                activity.profileModel?.getPaymentInfo()?.getPlanActivatedDate(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd/MM/yyyy"
                            )
                        activity.findViewById<TextView>(R.id.tvExpiryDate).text =
                            Utils.changeDateformate(
                                activity.profileModel?.getPaymentInfo()?.getPlanExpiryDate(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd/MM/yyyy"
                            )
                        // For paid sellers the description view is reused for the posts-left text
                        // and overwrites the card description set just above. If that text is null
                        // the template yields the literal "null", but the view is hidden in that
                        // case.
                        activity.findViewById<TextView>(R.id.tvPaymentCardDescription).visibility =
                            if (activity.profileModel?.getPaymentInfo()?.getPostLeftText()
                                    .isNullOrEmpty()
                            ) View.GONE else View.VISIBLE
                        activity.findViewById<TextView>(R.id.tvPaymentCardDescription).text =
                            "${activity.profileModel?.getPaymentInfo()?.getPostLeftText()}"

                        // The card description moves to the note view with a "* " prefix and is
                        // hidden when empty.
                        activity.findViewById<TextView>(R.id.tvPaymentNote).visibility =
                            if (activity.profileModel?.getPaymentInfo()?.getCardDescription()
                                    .isNullOrEmpty()
                            ) View.GONE else View.VISIBLE
                        activity.findViewById<TextView>(R.id.tvPaymentNote).text =
                            "* ${activity.profileModel?.getPaymentInfo()?.getCardDescription()}"

                        activity.findViewById<LinearLayout>(R.id.lnrPaymentDateDetails).visibility =
                            View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.layPaymentCardPrice).visibility =
                            View.GONE

                        activity.findViewById<CardView>(R.id.cardBecomeSeller).visibility =
                            View.GONE

                        FirebaseHelper.getInstance(activity)
                            .setUserProperty("IS_MARKET_PLAN", "1")
                    } else {
                        FirebaseHelper.getInstance(activity)
                            .setUserProperty("IS_MARKET_PLAN", "0")
                        // With two or more plans only the first two are shown and the rest are
                        // ignored. With exactly one, only the first price is shown and the "or"
                        // separator and second price and unit are hidden. With a null or empty
                        // list the price layout's visibility is left unchanged. For example, a
                        // plan with currency "$", price 5 and type "month" renders as "$5" and
                        // "/month".
                        val list = activity.profileModel?.getPaymentInfo()?.getPlanDetails()
                        if (!list.isNullOrEmpty() && list.size > 1) {
                            activity.findViewById<LinearLayout>(R.id.layPaymentCardPrice).visibility =
                                View.VISIBLE
                            activity.findViewById<TextView>(R.id.tvPaymentCardPrice1).text =
                                "${list[0].getCurrency()}${list[0].getPlanPrice()}"
                            activity.findViewById<TextView>(R.id.tvPaymentCardUnit1).text =
                                "/${list[0].getPlanType()}"

                            activity.findViewById<TextView>(R.id.tvPaymentCardPrice2).text =
                                "${list[1].getCurrency()}${list[1].getPlanPrice()}"
                            activity.findViewById<TextView>(R.id.tvPaymentCardUnit2).text =
                                "/${list[1].getPlanType()}"
                        } else if (!list.isNullOrEmpty() && list.size > 0) {
                            activity.findViewById<LinearLayout>(R.id.layPaymentCardPrice).visibility =
                                View.VISIBLE
                            activity.findViewById<TextView>(R.id.tvPaymentCardPrice1).text =
                                "${list[0].getCurrency()}${list[0].getPlanPrice()}"
                            activity.findViewById<TextView>(R.id.tvPaymentCardUnit1).text =
                                "/${list[0].getPlanType()}"
                            activity.findViewById<TextView>(R.id.tvOr).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.tvPaymentCardPrice2).visibility =
                                View.GONE
                            activity.findViewById<TextView>(R.id.tvPaymentCardUnit2).visibility =
                                View.GONE
                        }

                        activity.findViewById<LinearLayout>(R.id.lnrPaymentDateDetails).visibility =
                            View.GONE
                        activity.findViewById<CardView>(R.id.cardBecomeSeller).visibility =
                            View.VISIBLE

                        // The become-seller button takes its label straight from the payment info.
                        activity.findViewById<Button>(R.id.btnBecomeSeller).text =
                            activity.profileModel?.getPaymentInfo()?.getButtonText()
                    }
                }

                // Analytics logging has its own try so a failure there does not prevent the saved
                // posts from loading.
                try {
                    FirebaseHelper.getInstance(activity)
                        .logEvent(
                            "seller_own_profile_visit",
                            arrayOf(
                                "sellerId",
                                "${activity.profileModel?.getSellerId()}"
                            )
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Loading saved posts is the last step of the success path and is skipped if
                // anything above threw.
                activity.loadSavedPosts()

            } catch (e: JSONException) {
                // Exceptions in the success path are only printed. Views already updated keep
                // their new state, and the remaining steps do not run.
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // These run after the try whatever its outcome, so the dialog is always dismissed on
            // success. setupAppBarListener is not called on the error branch.
            Utils.hideProgress(dialog)
            activity.setupAppBarListener()
        }
    }

}

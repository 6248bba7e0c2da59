/*
 * Groups the data classes of the payment flow: the gateway order the server creates, the banks,
 * wallets, UPI apps, plans and promo codes the payment screens show, and the record the app posts
 * back after paying. Most are read by Gson, with every field nullable and defaulting to null, so a
 * missing key leaves null rather than failing. UpdatePaymentRequestKt is built by the app instead:
 * its primary constructor sets six fields, and three secondary constructors chain onto it to fill
 * the coupon, plan or seller fields.
 */
package com.norvirex.norvirex.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The gateway order that the server makes for a payment (orderId, customerId, checksum). */
class PayTmRequestParams(
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("subscription_id") val subscriptionId: String? = null,
    @SerializedName("cust_id") val customerId: String? = null,
    @SerializedName("checksum") val checksum: String? = null,
    @SerializedName("payment_transaction_id") val paymentTransactionId: String? = null
)

/** A bank or wallet that the payment screen offers. */
class PaymentDataModel(
    @SerializedName("title") val title: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("icon") val icon: String? = null
) : Serializable

/** The plan that the payment screen shows for a renewal or purchase. */
class PaymentScreenPlanData(
    @SerializedName("title") val title: String? = null,
    @SerializedName("plan_note") val planNote: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("original_price") val originalPrice: String? = null,
    @SerializedName("actual_price") val actualPrice: String? = null,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("features") val featuresData: List<String>? = null,
    @SerializedName("is_promocode_applicable") val isPromocodeApplicable: Int? = null,
    @SerializedName("default_promocode") val defaultPromocode: String? = null,
    @SerializedName("is_subscription_enabled_for_plan") val isSubscriptionEnabledForPlan: Int? = null,
    @SerializedName("plan_duration") val planDuration: String? = null
)

/** An offer (promo code) valid for some plans: validPlans lists their ids. */
class PromoCodeModel(
    @SerializedName("coupon_code") val couponCode: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("valid_plans") val validPlans: String? = null
)

/** A UPI app on the device, or the "Enter UPI" entry (no package, no icon). */
class UpiAppDetails(val appName: String?, val iconBase64: String?, val packageName: String?)

/** The Pro plans that the plan sheet offers. */
class InsightPricingPlanPaymentKt(
    @SerializedName("title") val title: String? = null,
    @SerializedName("plans") val plans: List<ProPlanItem>? = null
)

/** The gateway's answer that the app sends to the server to record a payment. */
class UpdatePaymentRequestKt(
    @SerializedName("cust_id") val customerId: String?,
    @SerializedName("order_id") val orderId: String?,
    @SerializedName("match_id") val matchId: Int,
    @SerializedName("checksum") val checksum: String?,
    @SerializedName("payment_response") val paymentResponse: JsonObject?,
    @SerializedName("status") val status: String?
) {
    // Properties outside the primary constructor stay null unless a secondary constructor or the
    // caller sets them.
    @SerializedName("coupon_master_id") var couponMasterId: Int? = null
    @SerializedName("user_coupon_mapping_id") var userCouponMappingId: Int? = null
    @SerializedName("plan_start_date") var planStartDate: String? = null
    @SerializedName("matches_count") var matchCount: Int? = null
    @SerializedName("plan_type") var planType: String? = null
    @SerializedName("payment_transaction_id") var paymentTransactionId: String? = null
    @SerializedName("seller_id") var sellerId: String? = null
    @SerializedName("market_place_id") var marketPlaceId: String? = null
    @SerializedName("date") var date: String? = null
    // No constructor sets giftPro or toUserId; a caller assigns them after building the object.
    @SerializedName("is_gift_pro") var giftPro: Int? = null
    @SerializedName("to_user_id") var toUserId: Int? = null

    // Adds the coupon ids and start date on top of the primary constructor's six fields;
    // everything else stays null.
    constructor(customerId: String?, orderId: String?, matchId: Int, checksum: String?, response: JsonObject?,
                status: String?, couponMasterId: Int?, userCouponMappingId: Int?, planStartDate: String?) :
            this(customerId, orderId, matchId, checksum, response, status) {
        this.couponMasterId = couponMasterId
        this.userCouponMappingId = userCouponMappingId
        this.planStartDate = planStartDate
    }

    // Chains through the coupon constructor above, so one call sets the primary six, the coupon
    // ids and the start date, then matchCount, planType and paymentTransactionId. matchCount is a
    // non-null Int here, though the property allows null.
    constructor(customerId: String?, orderId: String?, matchId: Int, matchCount: Int, planType: String?, checksum: String?,
                response: JsonObject?, status: String?, couponMasterId: Int?, userCouponMappingId: Int?,
                planStartDate: String?, paymentTransactionId: String?) :
            this(customerId, orderId, matchId, checksum, response, status, couponMasterId, userCouponMappingId, planStartDate) {
        this.matchCount = matchCount
        this.planType = planType
        this.paymentTransactionId = paymentTransactionId
    }

    // Goes straight to the primary constructor, so the coupon, plan and gift fields stay null.
    // sellerId, marketPlaceId and date are non-null parameters even though the properties are
    // nullable, so a Java caller passing null gets an exception from Kotlin's parameter check.
    constructor(customerId: String?, orderId: String?, matchId: Int, checksum: String?, response: JsonObject?,
                status: String?, sellerId: String, marketPlaceId: String, date: String) :
            this(customerId, orderId, matchId, checksum, response, status) {
        this.sellerId = sellerId
        this.marketPlaceId = marketPlaceId
        this.date = date
    }
}

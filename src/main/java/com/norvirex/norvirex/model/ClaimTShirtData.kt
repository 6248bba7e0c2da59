package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The T-shirt claim form's settings: field hints and limits, the sizes, whether the claim is paid, its terms. */
class ClaimTShirtData {
    @SerializedName("setting")
    var setting: ClaimTShirtSetting? = null

    @SerializedName("tshirt_sizes")
    var tShirtSizes: List<TShirtSize>? = null

    @SerializedName("is_enable_payment_flow")
    var isEnablePaymentFlow: Int? = null

    @SerializedName("claim_tshirt_terms")
    var claimTshirtTTerms: String? = null

    /** The T-shirt's plan and price, where the claim is paid. */
    @SerializedName("plan_id")
    var planId: Int? = null

    @SerializedName("price")
    var price: String? = null

    @SerializedName("currency")
    var currency: String? = null
}

class ClaimTShirtSetting {
    @SerializedName("tshirt_name_placeholder") var tshirtnameplaceholder: String? = null
    @SerializedName("tshirt_number_placeholder") var tshirtnumberplaceholder: String? = null
    @SerializedName("street_apartment_placeholder") var streetApartmentPlaceholder: String? = null
    @SerializedName("street_area_placeholder") var streetAreaPlaceholder: String? = null
    @SerializedName("pincode_placeholder") var pincodeplaceholder: String? = null
    @SerializedName("first_name_placeholder") var firstNamePlaceholder: String? = null
    @SerializedName("last_name_placeholder") var lastNamePlaceholder: String? = null
    @SerializedName("landmark_placeholder") var landmarkPlaceholder: String? = null
    @SerializedName("tshirt_name_limit") var tshirtnamelimit: Int? = null
    @SerializedName("tshirt_number_limit") var tshirtnumberlimit: Int? = null
}

/** A T-shirt size ("M", "XL"). */
class TShirtSize {
    @SerializedName("size")
    var size: String? = null
}

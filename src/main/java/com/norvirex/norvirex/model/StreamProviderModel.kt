/*
 * Maps one provider's listing from server JSON through Gson. Every field is nullable except the
 * three Int flags, which stay 0 when the JSON leaves them out, so a missing flag reads the same as
 * an explicit 0.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A live stream provider's listing, as the server sends it. */
class StreamProviderModel {
    /**
     * Null rather than 0 when the key is absent, so callers must check it before unboxing it to an
     * int.
     */
    @SerializedName("live_stream_provider_id") var liveStreamProviderId: Int? = null
    @SerializedName("company_name") var companyName: String? = null
    @SerializedName("logo") var logo: String? = null
    @SerializedName("cover") var cover: String? = null
    @SerializedName("address") var address: String? = null
    @SerializedName("city_id") var cityId: Int? = null
    @SerializedName("city_name") var cityName: String? = null
    @SerializedName("about_us") var aboutUs: String? = null
    @SerializedName("mobile") var mobile: String? = null
    @SerializedName("contact_person_name") var contactPersonName: String? = null
    @SerializedName("youtube_link") var youtubeLink: String? = null
    @SerializedName("facebook_link") var facebookLink: String? = null
    @SerializedName("is_partner") var isPartner: Int = 0
    @SerializedName("partner_help_text") var partnerHelpText: String? = null
    @SerializedName("share_message") var shareMessage: String? = null
    // Used by the owner's listings (my academies)
    @SerializedName("is_active") var isActive: Int = 0
    @SerializedName("is_publish") var isPublish: Int = 0
}

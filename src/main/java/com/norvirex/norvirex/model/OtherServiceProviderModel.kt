/*
 * Holds one service provider listing that Gson fills from the server's JSON; every field starts
 * null and stays null when its key is absent.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** An other ecosystem service provider's listing (its service named by serviceName), as the server sends it. */
class OtherServiceProviderModel {
    @SerializedName("service_provider_id") var serviceProviderId: Int? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("service_name") var serviceName: String? = null
    @SerializedName("logo") var logo: String? = null
    @SerializedName("address") var address: String? = null
    @SerializedName("city_id") var cityId: Int? = null
    @SerializedName("city_name") var cityName: String? = null
    @SerializedName("about_us") var aboutUs: String? = null
    @SerializedName("mobile") var mobile: String? = null
    @SerializedName("contact_person_name") var contactPersonName: String? = null
    @SerializedName("youtube_link") var youtubeLink: String? = null
    @SerializedName("facebook_link") var facebookLink: String? = null
    @SerializedName("media") var marketPlaceMedia: MutableList<Media>? = null
    @SerializedName("partner_help_text") var partnerHelpText: String? = null
    @SerializedName("share_message") var shareMessage: String? = null
    /**
     * The three flags are kept private as raw Int? values, and isActive, isPublish and isPartner
     * return them unchanged, so a caller gets a number or null, not a Boolean.
     */
    @SerializedName("is_active") private var active: Int? = null
    @SerializedName("is_publish") private var publish: Int? = null
    @SerializedName("is_partner") private var partner: Int? = null

    fun isActive() = active

    fun isPublish() = publish

    fun isPartner() = partner
}

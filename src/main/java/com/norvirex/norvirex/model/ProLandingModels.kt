package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A device registered to the user's Pro membership. */
class Device {
    @SerializedName("tracker_id") var trackerId: Int? = null
    @SerializedName("device_name") var deviceName: String? = null
}

/** The user's Pro payment details: registered devices and renewal. */
class PaymentDetails {
    @SerializedName("devices") var devices: List<Device> = ArrayList()
    @SerializedName("device_note") var deviceNote: String? = null
    @SerializedName("renew_text") var renewText: String? = null
    @SerializedName("is_renew") private var renew: Int = 0

    fun isRenew() = renew
}

/** A partner offer for Pro members: an image linking out, or a brand card with a promo code. */
class LimitedOfferDataModel : Serializable {
    @SerializedName("is_contain_image") var isContainImage: Int? = null
    @SerializedName("redirection_url") var redirectionUrl: String? = null
    @SerializedName("company_name") var companyName: String? = null
    @SerializedName("image") var image: String? = null
    @SerializedName("background_color") var backGroundColor: String? = null
    @SerializedName("logo") var logo: String? = null
    @SerializedName("title") var title: String? = null
    @SerializedName("code") var code: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("button_text") var buttonText: String? = null
}

/** A kind of cricket ecosystem partner (academy, ground, shop, scorer …). */
class EcoSystemModel : java.io.Serializable {
    @SerializedName("type") var type: String? = null
    @SerializedName("type_text") var typeText: String? = null
    @SerializedName("title") var title: String? = null
}

/** The Go Pro page's content. */
class GoProContent

/** A help or example medium (image or video) with its title. */
class InsightVideos {
    @SerializedName("media_url") var mediaUrl: String? = null
    @SerializedName("title") var title: String? = null
    /** What the medium stands for (e.g. a premium feature's type, which a tap opens). */
    @SerializedName("id") var id: String? = null
    @SerializedName("media") private var media: String? = null

    fun getMedia() = media

    fun setMedia(media: String?) {
        this.media = media
    }

    @SerializedName("description") var description: String? = null
}

/** A Pro plan of the Go Pro page: its price (and the old one), duration and features. */
class ProLandingV3Plan {
    @SerializedName("title") var title: String? = null
    @SerializedName("duration") var duration: String? = null
    @SerializedName("currency") var currency: String? = null
    @SerializedName("price") var price: String? = null
    @SerializedName("old_price") var oldPrice: String? = null
    @SerializedName("features") var features: List<String>? = null
    @SerializedName("is_popular") var isPopular: Int? = null
}

/** A card of the Go Pro page with two features on it. */
class ProLandingV3Feature {
    @SerializedName("title1") var title1: String? = null
    @SerializedName("description1") var description1: String? = null
    @SerializedName("title2") var title2: String? = null
    @SerializedName("description2") var description2: String? = null
}

/** What a Pro feature gives: a card with its text, media, buttons and colour (also an offer's image). */
class ProLearnMoreData {
    @SerializedName("type") var type: String? = null
    @SerializedName("title") var title: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("note") var note: String? = null
    @SerializedName("media_url") var mediaUrl: String? = null
    @SerializedName("offer_image") var offerImage: String? = null
    @SerializedName("card_background_color") var cardBackgroundColor: String? = null
    @SerializedName("primary_button_text") var primaryButtonText: String? = null
    @SerializedName("secondary_button_text") var secondaryButtonText: String? = null
}

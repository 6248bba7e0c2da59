package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A premium feature's page: its banner texts, feature cards, examples, price and (for your app) plans. */
class PremiumFeatureDetailsData {
    @SerializedName("main_title") var mainTitle: String? = null
    @SerializedName("sub_title") var subTitle: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("button_text") var buttonText: String? = null
    @SerializedName("cards") var cards: List<ProChildABTesting>? = null
    @SerializedName("contact_us_section") var premiumFeaturesContactUsSection: PremiumFeaturesContactUsSection? = null
    @SerializedName("example_section") var premiumFeaturesExampleSection: ExampleSection? = null
    @SerializedName("pro_plan_data") var proPlanData: PlanData? = null

    /** Examples of the feature in use; a tap on one opens what its action names. */
    class ExampleSection {
        @SerializedName("title") var title: String? = null
        @SerializedName("photos") var photos: List<Content>? = null
    }

    /** The plans to choose from and the grid of what each includes. */
    class PlanData {
        @SerializedName("plans") var plans: ArrayList<ProPlanItem>? = null
        @SerializedName("features_data") var featuresList: List<ProPlanFeatureGrid>? = null
    }
}

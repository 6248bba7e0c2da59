package com.norvirex.norvirex.booking

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.OtherServiceProviderModel
import com.norvirex.norvirex.model.StreamProviderModel
import org.json.JSONObject

/** The about tab of a service provider's or organiser's profile: what it says of itself, its address and its contact. */
class ServiceAboutFragmentKt : Fragment() {
    private var about = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_booking_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvOverview).text = about
    }

    private fun show(vararg parts: Pair<Int, String?>) {
        about = parts.filter { !Utils.isEmptyString(it.second) }
            .joinToString("\n\n") { getString(it.first) + "\n" + Html.fromHtml(it.second, Html.FROM_HTML_MODE_COMPACT).toString().trim() }
        view?.findViewById<TextView>(R.id.tvOverview)?.text = about
    }

    fun setLiveStreamProviderAbout(provider: StreamProviderModel) = show(R.string.title_description to provider.aboutUs,
        R.string.title_address to listOfNotNull(provider.address, provider.cityName).joinToString(", "),
        R.string.title_contact_person to provider.contactPersonName)

    fun setOtherServiceProviderAbout(provider: OtherServiceProviderModel) = show(R.string.title_description to provider.aboutUs,
        R.string.title_address to listOfNotNull(provider.address, provider.cityName).joinToString(", "),
        R.string.title_contact_person to provider.contactPersonName)

    /** An organiser's detail: its note and the cities where it holds tournaments. */
    fun setOrganizerAbout(detail: JSONObject) = show(R.string.title_description to detail.optString("note"),
        R.string.title_cities to detail.optString("cities"))

    /** An umpire's, scorer's or commentator's detail (typeId 1, 2 or 3): its experience and its city. */
    fun setServiceAbout(detail: JSONObject, typeId: Int?) = show(R.string.title_experience to detail.optString("experience"), R.string.title_cities to detail.optString("city_name"))
}

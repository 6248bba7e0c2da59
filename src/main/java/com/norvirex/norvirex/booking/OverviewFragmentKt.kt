/*
 * Builds one block of text from a JSON detail and shows it in a single TextView. Each setter picks
 * label and key pairs and hands them to show, which stores the result in overview and also writes
 * it to the view if one exists. onViewCreated applies the stored text, so a setter may run before
 * or after the view is made. getString needs the fragment to be attached when a setter runs.
 */
package com.norvirex.norvirex.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import org.json.JSONObject

/** The about tab of a ground's, academy's or shop's detail screen: its description, address, hours and contact. */
class OverviewFragmentKt : Fragment() {
    private var overview = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_booking_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvOverview).text = overview
    }

    private fun show(detail: JSONObject, vararg parts: Pair<Int, String>) {
        // Pairs whose key is missing or empty are dropped. For example, a detail with only a
        // description and an address gives "Description\n…\n\nAddress\n…", with each label taken
        // from a string resource.
        overview = parts.filter { !Utils.isEmptyString(detail.optString(it.second)) }
            .joinToString("\n\n") { getString(it.first) + "\n" + detail.optString(it.second) }
        // The view is null before onCreateView and after the view is destroyed; in that case the
        // text waits in overview.
        view?.findViewById<TextView>(R.id.tvOverview)?.text = overview
    }

    /** A ground's or academy's detail (isGround: a ground's, which has no fees). */
    fun setCoachOverviewData(detail: JSONObject, isGround: Boolean) = if (isGround)
        /**
         * A ground lists its timing in third place, while an academy lists its fees there instead.
         */
        show(detail, R.string.title_description to "description", R.string.title_address to "address",
            R.string.title_timing to "timing", R.string.title_contact_person to "contact_person_name")
    else show(detail, R.string.title_description to "description", R.string.title_address to "address",
        R.string.title_fees to "fees", R.string.title_contact_person to "contact_person_name")

    fun setShopOverviewData(detail: JSONObject) =
        show(detail, R.string.title_description to "description", R.string.title_address to "address",
            R.string.title_timing to "timing", R.string.title_contact_person to "contact_person_name")
}

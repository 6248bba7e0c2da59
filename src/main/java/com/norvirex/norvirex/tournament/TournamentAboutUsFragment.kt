package com.norvirex.norvirex.tournament

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvirex.android.util.Utils
import org.json.JSONObject

/** The about-us text of an association or tournament, which its screen loads and sets. */
class TournamentAboutUsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { setPadding(32, 32, 32, 32) }

    /** Shows the data's description, or [blankText] when it has none. */
    fun setData(data: JSONObject, blankText: String) {
        val description = data.optString("description")
        (view as? TextView)?.text = if (Utils.isEmptyString(description)) blankText else description
    }
}

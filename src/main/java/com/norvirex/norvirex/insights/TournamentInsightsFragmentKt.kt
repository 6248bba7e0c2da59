/*
 * Asks the server for a tournament's insights, filtered by ground and teams, and fills two lists
 * from the answer: last matches and spin-versus-pace rows. setData needs the fragment's view, so
 * it works only after onCreateView. The reply arrives later through ApiCallManager and is written
 * into the same view. An error shows its message in tvInsightsMessage, which is hidden again when
 * a call succeeds.
 */
package com.norvirex.norvirex.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.LastMatch
import com.norvirex.norvirex.model.SpinVsPaceData

/**
 * A tournament's insights for its ground and team filter: its last matches and its spin-versus-pace
 * bowling, or the server's message when there are none.
 */
class TournamentInsightsFragmentKt : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tournament_insights, container, false)

    fun setData(tournamentId: Int, groundId: Int, teamIds: String?, type: String) {
        // The call is skipped before onCreateView or after the view has been destroyed.
        val view = view ?: return
        // A groundId of 0 or below is sent as null instead of as an id.
        ApiCallManager.enqueue("getTournamentInsights", NorviRex.apiClient.getTournamentInsights(Utils.udid(context),
            NorviRex.getApp().accessToken, tournamentId, if (groundId > 0) groundId else null, teamIds, type),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    val message = view.findViewById<TextView>(R.id.tvInsightsMessage)
                    message.visibility = if (err == null) View.GONE else View.VISIBLE
                    message.text = err?.message
                    // Without a JSON body, only the message changes and both lists keep their
                    // earlier contents.
                    val data = response?.jsonObject ?: return
                    // A missing array is parsed as "[]", so an absent key gives an empty list
                    // instead of null.
                    val lastMatches: List<LastMatch> = Gson().fromJson(data.optJSONArray("last_matches")?.toString() ?: "[]",
                        object : TypeToken<List<LastMatch>>() {}.type)
                    val spinVsPace: List<SpinVsPaceData> = Gson().fromJson(data.optJSONArray("spin_vs_pace")?.toString() ?: "[]",
                        object : TypeToken<List<SpinVsPaceData>>() {}.type)
                    show(view.findViewById(R.id.rvLastMatches), TournamentLastMatchesAdapter(R.layout.raw_tournament_last_match, lastMatches))
                    show(view.findViewById(R.id.rvSpinVsPace), TournamentSpinVsPaceAdapter(R.layout.raw_spin_vs_pace, spinVsPace))
                }
            })
    }

    private fun show(list: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }
}

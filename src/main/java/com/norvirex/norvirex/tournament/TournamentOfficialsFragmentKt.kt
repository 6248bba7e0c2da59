/*
 * Takes the official type from its arguments and the tournament id from the host
 * TournamentOfficialsActivityKt. It fetches that tournament's officials of that type into a list
 * shared with a three-column grid adapter, and uses a text view for the empty state and for
 * errors. In select mode a row tap returns the tapped official and closes the host. A child tap
 * asks to remove that official, and the official leaves the list once the server agrees. View
 * setup casts the host, so another activity fails there.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.MatchOfficials

/**
 * One tab of TournamentOfficialsActivityKt: the tournament's officials of one type. In select
 * mode a tap returns the official to the caller as "selected_official".
 */
class TournamentOfficialsFragmentKt : Fragment() {
    private val officials = ArrayList<MatchOfficials>()
    private var adapter: TournamentOfficialAdapterKt? = null

    companion object {
        fun newInstance(officialType: Int) = TournamentOfficialsFragmentKt().apply {
            // The type is read back from the arguments both for loading and for removal, so a
            // fragment built without newInstance fails at requireArguments.
            arguments = Bundle().apply { putInt("official_type", officialType) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tournament_officials, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = requireActivity() as TournamentOfficialsActivityKt
        val list = view.findViewById<RecyclerView>(R.id.rvOfficials)
        list.layoutManager = GridLayoutManager(host, 3)
        adapter = TournamentOfficialAdapterKt(R.layout.raw_tournament_official, officials, host, false).apply {
            // Only signed-in users pass their id to the adapter; for guests loginUserId stays
            // unset.
            if (!NorviRex.getApp().isGuestUser) loginUserId = NorviRex.getApp().currentUser.userId.toString()
        }
        list.adapter = adapter
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // In select mode the tap marks the row, sends the adapter's selected official back
                // as the result and closes the host; otherwise the tap is ignored.
                if (!host.isSelectOfficial) return
                adapter!!.setSelection(position)
                host.setResult(Activity.RESULT_OK, Intent().putExtra("selected_official", adapter!!.selectedOfficial))
                host.finish()
            }

            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The position indexes the same list the adapter shows, so the official offered
                // for removal is the tapped row's.
                confirmRemoveOfficial(host.tournamentId, officials[position], requireArguments().getInt("official_type"))
            }
        })
        loadOfficials(host.tournamentId, requireArguments().getInt("official_type"))
    }

    /** The delete button of an official that the user added: once confirmed, the official leaves the tournament and the list. */
    private fun confirmRemoveOfficial(tournamentId: Int, official: MatchOfficials, officialType: Int) {
        Utils.showAlertNew(requireActivity(), getString(R.string.btn_remove), getString(R.string.alert_msg_confirmed_remove_official, official.name), "",
            true, 1, getString(R.string.btn_remove), getString(R.string.btn_cancel), View.OnClickListener {
                // Both dialog buttons reach this listener; only the action button goes on to the
                // removal request.
                if (it.id != com.norvirex.stpl.R.id.btnAction) return@OnClickListener
                ApiCallManager.enqueue("removeOfficialFromTournament", NorviRex.apiClient.removeOfficialFromTournament(Utils.udid(activity),
                    NorviRex.getApp().accessToken, tournamentId, official.userId, officialType), object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                        // The reply can arrive after the fragment is detached, when
                        // requireActivity and requireView would throw.
                        if (!isAdded) return
                        if (err != null) {
                            requireActivity().showBottomErrorBar(err.message)
                            return
                        }
                        // The list changes only after the server confirms; on error it stays as it
                        // was.
                        officials.remove(official)
                        adapter!!.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = if (officials.isEmpty()) View.VISIBLE else View.GONE
                    }
                })
            }, false)
    }

    private fun loadOfficials(tournamentId: Int, officialType: Int) {
        val empty = requireView().findViewById<TextView>(R.id.tvEmpty)
        // The type is part of the request tag, so each tab's load runs under its own tag.
        ApiCallManager.enqueue("getTournamentOfficials" + officialType,
            NorviRex.apiClient.getTournamentOfficials(Utils.udid(activity), NorviRex.getApp().accessToken, tournamentId, officialType),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (!isAdded) return
                    if (err != null) {
                        // On failure the error message is shown in the empty view, and the list
                        // keeps whatever it held.
                        empty.text = err.message
                        empty.visibility = View.VISIBLE
                        return
                    }
                    val array = response!!.jsonArray
                    // Each reply replaces the whole list; a missing array counts as zero
                    // officials, which shows the no_officials text.
                    officials.clear()
                    for (i in 0 until (array?.length() ?: 0)) officials.add(MatchOfficials(array!!.getJSONObject(i)))
                    adapter!!.notifyDataSetChanged()
                    empty.text = getString(R.string.no_officials)
                    empty.visibility = if (officials.isEmpty()) View.VISIBLE else View.GONE
                }
            })
    }
}

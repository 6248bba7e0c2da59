/*
 * Lists the playing squad of one team in one match, read from the app's database with the
 * "match_id" and "teamId" arguments, together with a runs field and, for the combined type, a
 * saved-or-missed choice. A tap on a player sends the selection type, that player and the typed
 * runs to the host activity, then closes the dialog. The host must implement
 * PlayerSelectionListener, or the cast fails.
 */
package com.norvirex.norvirex.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.PlayerSelectionListener
import com.norvirex.norvirex.R

/**
 * Picks a fielder of the team ("teamId") in the match ("match_id"), titled "dialog_title", with the runs
 * concerned, for "filterType": dropped_catch, runs_saved or runs_saved_missed (then saved or missed is
 * chosen too). A tap on a fielder hands him to the host screen (PlayerSelectionListener).
 */
class DroppedCatchPlayerSelectionDialogFragmentKt : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val filterType = args.getString("filterType")
        val view = inflater.inflate(R.layout.dialog_dropped_catch_player_selection, container, false)
        view.findViewById<TextView>(R.id.tvDialogTitle).text = args.getString("dialog_title")
        val rbRunsMissed = view.findViewById<RadioButton>(R.id.rbRunsMissed)
        // The saved-or-missed radio group is shown only for "runs_saved_missed"; for other types
        // it stays hidden and its state is ignored.
        view.findViewById<View>(R.id.rgRunsType).visibility = if (filterType == "runs_saved_missed") View.VISIBLE else View.GONE
        val players = NorviRex.getApp().database.getPlayingSquad(args.getInt("match_id"), args.getInt("teamId"))
        val lvPlayers = view.findViewById<ListView>(R.id.lvPlayers)
        lvPlayers.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, players.map { it.name })
        // For "runs_saved_missed" the type sent is "runs_missed" when that radio button is checked
        // and "runs_saved" otherwise; other types pass through unchanged. Runs text that is not a
        // whole number arrives as null: "12" gives 12, and an empty field gives null.
        lvPlayers.setOnItemClickListener { _, _, position, _ ->
            val selectionType = if (filterType == "runs_saved_missed") (if (rbRunsMissed.isChecked) "runs_missed" else "runs_saved") else filterType
            val runs = view.findViewById<EditText>(R.id.etRuns).text.toString().toIntOrNull()
            (requireActivity() as PlayerSelectionListener).onPlayerSelect(selectionType, players[position], runs)
            dismiss()
        }
        return view
    }

    companion object {
        fun newInstance() = DroppedCatchPlayerSelectionDialogFragmentKt()
    }
}

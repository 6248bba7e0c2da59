/*
 * onCreateView parses the "json_data" argument and, per team, adds a label and a numeric field
 * prefilled from bonus_point, recording each field with its team id. Submit turns the fields into
 * a Gson array and passes it to submitBonusPoints on the host, so the dialog must be shown from
 * UpcomingMatchInfoActivityKt.
 */
package com.norvirex.norvirex.scorecard

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norvirex.norvirex.R
import org.json.JSONObject

/**
 * The match's teams with their points ("json_data": {"teams": [{team_id, team_name, points}]}), each
 * with a field for its bonus points; Submit hands them to the match screen.
 */
class BonusPointDialogFragment : DialogFragment() {
    /**
     * Pairs each team id with its field, in the order of the teams array; Submit reads the pairs
     * in that order.
     */
    private val fields = ArrayList<Pair<Int, EditText>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_bonus_point, container, false)
        val layTeams = view.findViewById<LinearLayout>(R.id.layBonusTeams)
        // A missing argument parses as {}, so teams is null and the loop runs zero times, leaving
        // only the buttons.
        val teams = JSONObject(requireArguments().getString("json_data") ?: "{}").optJSONArray("teams")
        for (i in 0 until (teams?.length() ?: 0)) {
            val team = teams!!.getJSONObject(i)
            layTeams.addView(TextView(context).apply {
                text = getString(R.string.team_points, team.optString("team_name"), team.optString("points"))
            })
            val field = EditText(context).apply { inputType = InputType.TYPE_CLASS_NUMBER; setText(team.optString("bonus_point", "0")) }
            layTeams.addView(field)
            fields.add(team.optInt("team_id") to field)
        }
        view.findViewById<View>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnSubmit).setOnClickListener {
            val bonusPoints = JsonArray()
            for ((teamId, field) in fields) {
                bonusPoints.add(JsonObject().apply {
                    addProperty("team_id", teamId)
                    // An empty or non-numeric entry, or one too large for Int such as 9999999999,
                    // is sent as 0; for example "3" for team 7 gives
                    // {"team_id":7,"bonus_point":3}.
                    addProperty("bonus_point", field.text.toString().toIntOrNull() ?: 0)
                })
            }
            (requireActivity() as UpcomingMatchInfoActivityKt).submitBonusPoints(bonusPoints)
            dismiss()
        }
        return view
    }

    companion object {
        fun newInstance() = BonusPointDialogFragment()
    }
}

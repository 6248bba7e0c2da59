package com.norvirex.norvirex.matches

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Player

/**
 * A match's teams ("matchId"; names "team1" and "team2", ids "team_A" and "team_B"): each team's playing
 * squad from the app's database, once to pick its captain and once its wicket keeper (the current ones
 * checked). Save stores the picks there and returns RESULT_OK; Back returns nothing.
 */
class MatchTeamActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_team)
        title = getString(R.string.title_match_team)
        val matchId = intent.getIntExtra("matchId", 0)
        val teamA = intent.getIntExtra("team_A", 0)
        val teamB = intent.getIntExtra("team_B", 0)
        val teams = listOf(teamA to showTeam(R.id.layTeamA, matchId, teamA, intent.getStringExtra("team1")),
            teamB to showTeam(R.id.layTeamB, matchId, teamB, intent.getStringExtra("team2")))
        findViewById<View>(R.id.btnSave).setOnClickListener {
            for ((teamId, team) in teams) {
                NorviRex.getApp().database.setCaptainAndKeeper(matchId, teamId,
                    team.findViewById<RadioGroup>(R.id.rgCaptain).checkedRadioButtonId, team.findViewById<RadioGroup>(R.id.rgKeeper).checkedRadioButtonId)
            }
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /** Shows the team's name and squad in its part of the screen, and gives that part. */
    private fun showTeam(part: Int, matchId: Int, teamId: Int, name: String?): View {
        val db = NorviRex.getApp().database
        val team = findViewById<View>(part)
        team.findViewById<TextView>(R.id.tvTeamName).text = name
        val squad = db.getPlayingSquad(matchId, teamId)
        showPlayers(team.findViewById(R.id.rgCaptain), squad, db.getCaptainPlayer(matchId, teamId))
        showPlayers(team.findViewById(R.id.rgKeeper), squad, db.getCurrentKeeper(teamId, matchId))
        return team
    }

    /** One choice a player (its id his), the current one checked. */
    private fun showPlayers(group: RadioGroup, squad: List<Player>, current: Player?) {
        for (player in squad) {
            group.addView(RadioButton(this).apply {
                id = player.pkPlayerId
                text = player.name
            })
        }
        current?.let { group.check(it.pkPlayerId) }
    }
}

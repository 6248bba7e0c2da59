/*
 * Builds the pick list from the local database's playing squad for the match and team and removes
 * the player being replaced. There is no confirm step: the first tap marks the row, sets the
 * result and ends the activity. Extras absent from the intent default to false or 0, and the
 * screen is a single RecyclerView built in code.
 */
package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.PlayerDetail
import org.json.JSONObject

/**
 * Picks the player who replaces a batsman or bowler ("extra_player") of the scorecard: the players
 * of his team's squad in the match. The pick goes back as "Selected Player", with the replaced one
 * as "extra_old_player" and the row's "position" and "extra_parent_position".
 */
class ChangesPlayerActivityKt : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isBowler = intent.getBooleanExtra("extra_is_bowler_change", false)
        title = getString(if (isBowler) R.string.title_change_bowler else R.string.title_change_batsman)
        val old = intent.getParcelableExtra<PlayerDetail>("extra_player")
        // The replaced player is rebuilt as a Player from his id and name only, with id 0 when the
        // extra is missing. This rebuilt object is what goes back as extra_old_player.
        val oldPlayer = Player(JSONObject().put("pk_userID", old?.playerId ?: 0).put("name", old?.playerName))
        val players = NorviRex.getApp().database.getPlayingSquad(intent.getIntExtra("match_id", 0), intent.getIntExtra("teamId", 0))
        // Players are matched by id. Replacing the player with id 12, for example, removes every
        // squad entry whose pkPlayerId is 12.
        players.removeAll { it.pkPlayerId == oldPlayer.pkPlayerId }
        val adapter = PlayerSelectionAdapter(R.layout.raw_player_selection, players, this)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(a: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // The marked row is visible only for the moment before finish closes the screen.
                adapter.selectedPos = position
                adapter.notifyDataSetChanged()
                // The tapped index points into the filtered list, which is the same list the
                // adapter shows, so the returned player matches the tapped row.
                setResult(Activity.RESULT_OK, Intent().putExtra("Selected Player", players[position]).putExtra("extra_old_player", oldPlayer)
                    .putExtra("position", intent.getIntExtra("position", 0))
                    .putExtra("extra_parent_position", intent.getIntExtra("extra_parent_position", 0)))
                finish()
            }
        })
        setContentView(list)
    }
}

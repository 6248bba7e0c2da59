/*
 * Robolectric tests for the tournament groups list and its add-group screen, both talking to
 * StubServer. Each StubServer answer must be registered before the screen asks for it, and
 * eventually retries an assert until background loads land. openGroups loads the list for
 * tournament 21, addGroup builds the add screen from the intent the list last started and waits
 * for its three team tiles, and sentGroup presses Add and returns the one addTournamentGroup body.
 * The tests cover deleting, picking in select mode, adding, editing, and the no-teams path that
 * adds teams to the tournament first.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.Team
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class TournamentGroupsActivityKtTest : AppTest() {
    /**
     * Two groups in round 51, each holding one team. The group ids are strings, so requests and
     * results carry them as "7" and "8".
     */
    private val groups = """[{"group_id":"7","group_name":"Group A","round_id":51,"round_name":"League",
        "teams":[{"team_id":3,"team_name":"Lions"}]},
        {"group_id":"8","group_name":"Group B","round_id":51,"round_name":"League","teams":[{"team_id":5,"team_name":"Eagles"}]}]"""
    /**
     * Three teams in grid order: Lions 3, Tigers 4, Eagles 5.
     */
    private val teams = """[{"team_id":3,"team_name":"Lions"},{"team_id":4,"team_name":"Tigers"},{"team_id":5,"team_name":"Eagles"}]"""

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rvMatches)

    private fun openGroups(data: String, intent: Intent = Intent()): TournamentGroupsActivityKt {
        StubServer.answer("getTournamentGroups", data)
        // The tournament id goes in as the Int 21 and reaches the server as the parameter "21".
        val activity = open(TournamentGroupsActivityKt::class.java, intent.putExtra("tournament_id", 21))
        // Waiting for exactly one request also catches a second, duplicate load.
        eventually { assertEquals(1, StubServer.requestsTo("getTournamentGroups").size) }
        assertEquals("21", StubServer.requestsTo("getTournamentGroups").single().param("tournament_id"))
        return activity
    }

    /** The add-group screen that the list opened, once its teams are shown. */
    private fun addGroup(list: Activity): AddGroupActivityKt {
        // nextStartedActivity takes the intent off the list's queue, so each started screen can be
        // read once. setup runs the add screen through create, start and resume.
        val add = Robolectric.buildActivity(AddGroupActivityKt::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // Three tiles means the getTournamentTeam answer was used, so callers must stub it before
        // calling this helper.
        eventually { assertEquals(3, add.findViewById<RecyclerView>(R.id.rvTeams).childCount) }
        assertEquals("21", StubServer.requestsTo("getTournamentTeam").single().param("tournament_id"))
        return add
    }

    private fun sentGroup(add: Activity): JSONObject {
        add.findViewById<View>(R.id.btnAdd).performClick()
        eventually { assertTrue(add.isFinishing) }
        return JSONObject(StubServer.requestsTo("addTournamentGroup").single().body)
    }

    @Test
    fun listsTheGroupsWithTheirTeamsAndDeletesOne() {
        // Deletion is confirmed in a dialog. Only its positive button sends the tapped row's
        // group_id, here "7", after which the list drops that row and leaves Group B.
        StubServer.answer("removeGroupFromTournament", "{}")
        val activity = openGroups(groups)
        eventually { assertEquals(2, rows(activity).childCount) }
        assertTrue(shownTexts(activity).containsAll(listOf("Groups", "Group A", "Lions", "Group B", "Eagles")))

        rows(activity).getChildAt(0).findViewById<View>(R.id.ivDelete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        eventually { assertEquals(1, rows(activity).childCount) }
        assertEquals("7", StubServer.requestsTo("removeGroupFromTournament").single().param("group_id"))
        assertEquals("Group B", rows(activity).getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun selectModeReturnsTheTappedGroup() {
        val activity = openGroups(groups, Intent().putExtra("hasSelectOption", true))
        eventually { assertEquals(2, rows(activity).childCount) }
        // Select mode hides the delete icon on each row.
        assertEquals(View.GONE, rows(activity).getChildAt(0).findViewById<View>(R.id.ivDelete).visibility)

        rows(activity).getChildAt(1).performClick()
        // In select mode btnCancel returns the tapped row's group_id, "8" for Group B, and
        // finishes the screen.
        activity.findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("8", shadowOf(activity).resultIntent.getStringExtra("tournament_group_id"))
    }

    @Test
    fun aNewGroupNeedsItsTeamsThenSendsItsRoundNameAndTeams() {
        // Round 51 has has_group 1 and round 52 has 0, which is why the round list below holds one
        // entry.
        StubServer.answer("getTournamentRound", """[{"round_id":51,"round_name":"League","has_group":1},
            {"round_id":52,"round_name":"Final","has_group":0}]""")
        StubServer.answer("getTournamentTeam", teams)
        StubServer.answer("addTournamentGroup", "{}")
        val list = openGroups("[]")
        // An empty group list shows viewEmpty, and btnAddTeam then opens the add screen.
        eventually { assertEquals(View.VISIBLE, list.findViewById<View>(R.id.viewEmpty).visibility) }
        list.findViewById<View>(R.id.btnAddTeam).performClick()
        val add = addGroup(list)
        // Only the rounds played in groups are offered.
        val round = add.findViewById<AutoCompleteTextView>(R.id.atRound)
        assertEquals(1, round.adapter.count)
        round.setText("League")
        // Setting the text alone picks nothing. Calling the item listener at position 0 chooses
        // League as a tap on the suggestion would, giving round_id 51.
        round.onItemClickListener.onItemClick(null, null, 0, 0)
        add.findViewById<EditText>(R.id.edtGroup).setText("Group A")

        add.findViewById<View>(R.id.btnAdd).performClick()
        // With no team ticked, Add shows the message and sends nothing.
        eventually { assertTrue(shownTexts(add).contains("Please select the teams of the group")) }
        assertTrue(StubServer.requestsTo("addTournamentGroup").isEmpty())

        val grid = add.findViewById<RecyclerView>(R.id.rvTeams)
        // Tiles 0 and 2 are Lions and Eagles, so the teams array holds ids 3 and 5.
        grid.getChildAt(0).performClick()
        grid.getChildAt(2).performClick()
        val sent = sentGroup(add)
        // tournament_id and round_id arrive as numbers, while a new group goes out with the string
        // group_id "0".
        assertEquals(listOf(21, 51, "Group A", "0"), listOf("tournament_id", "round_id", "group_name", "group_id").map { sent.get(it) })
        // Team entries in a group body carry only team_id.
        assertEquals("""[{"team_id":3},{"team_id":5}]""", sent.getJSONArray("teams").toString())
        assertEquals("Group added successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEditedGroupKeepsItsRoundAndSendsItsId() {
        StubServer.answer("getTournamentTeam", teams)
        StubServer.answer("addTournamentGroup", "{}")
        val list = openGroups(groups)
        eventually { assertEquals(2, rows(list).childCount) }
        // Editing Group A opens the same add screen with its round filled in and locked and its
        // name prefilled.
        rows(list).getChildAt(0).findViewById<View>(R.id.ivEdit).performClick()
        val add = addGroup(list)
        val round = add.findViewById<AutoCompleteTextView>(R.id.atRound)
        assertEquals("League", round.text.toString())
        assertFalse(round.isEnabled)
        assertEquals("Group A", add.findViewById<EditText>(R.id.edtGroup).text.toString())

        // The group's team comes first, ticked; Tigers is added.
        add.findViewById<RecyclerView>(R.id.rvTeams).getChildAt(1).performClick()
        val sent = sentGroup(add)
        // The edited group's own id, "7", takes the place of "0", and the toast reads updated
        // rather than added.
        assertEquals("7", sent.getString("group_id"))
        assertEquals("""[{"team_id":3},{"team_id":4}]""", sent.getJSONArray("teams").toString())
        assertEquals("Group updated successfully", ShadowToast.getTextOfLatestToast())
        // Because the round is fixed, no rounds are fetched in edit mode.
        assertTrue(StubServer.requestsTo("getTournamentRound").isEmpty())

        // The list reloads.
        shadowOf(list).receiveResult(Intent(list, AddGroupActivityKt::class.java), Activity.RESULT_OK, null)
        // A RESULT_OK from the add screen triggers a second getTournamentGroups request.
        eventually { assertEquals(2, StubServer.requestsTo("getTournamentGroups").size) }
    }

    @Test
    fun withoutTeamsTheAddTeamsTileOpensTheTeamsScreenAndItsTeamsAreAdded() {
        StubServer.answer("getTournamentRound", """[{"round_id":51,"round_name":"League","has_group":1}]""")
        // A 404 on the team load leaves the grid with a single ADD TEAMS tile and its hint.
        StubServer.answerError("getTournamentTeam", 404, "No teams")
        StubServer.answer("addTeamsToTournament", "[]")
        // The add screen is opened directly, without the list.
        val add = open(AddGroupActivityKt::class.java, Intent().putExtra("tournament_id", 21))
        val grid = add.findViewById<RecyclerView>(R.id.rvTeams)
        eventually { assertEquals(1, grid.childCount) }
        assertTrue(shownTexts(add).containsAll(listOf("ADD TEAMS", "Add teams to the tournament before you make groups")))

        grid.getChildAt(0).performClick()
        // The tile starts the teams screen for a result. Opening that screen with the same intent
        // checks that the intent resolves.
        val teamsScreen = shadowOf(add).nextStartedActivityForResult
        assertEquals(AddTeamsInTournamentActivityKt::class.java.name, teamsScreen.intent.component!!.className)
        open(AddTeamsInTournamentActivityKt::class.java, teamsScreen.intent)

        // Restubbed before the result comes back, so the reload that follows gets three teams.
        StubServer.answer("getTournamentTeam", teams)
        val hawks = Team(JSONObject("""{"team_id":9,"team_name":"Hawks"}"""))
        // The chosen teams come back as a list of Team under "Selected Team". Hawks, id 9, is sent
        // to addTeamsToTournament and the grid reloads.
        shadowOf(add).receiveResult(teamsScreen.intent, Activity.RESULT_OK, Intent().putExtra("Selected Team", arrayListOf(hawks)))
        eventually { assertEquals(3, grid.childCount) }
        val sent = JSONObject(StubServer.requestsTo("addTeamsToTournament").single().body)
        assertEquals("21", sent.getString("tournament_id"))
        // Unlike group bodies, team entries here carry both team_id and name.
        assertEquals("""[{"team_id":9,"name":"Hawks"}]""", sent.getJSONArray("teams").toString())
    }
}

/*
 * Tests automatic scheduling. ScheduleMatchAutoActivity loads match types and grounds, validates
 * the form, saves the tournament's grounds and starts the preview for result.
 * ScheduleMatchAutoPreviewActivity requests a generated schedule, lets a match be edited and
 * creates each match. The tests never go through real navigation: the form's started intent is
 * opened directly as the preview, and the preview's or search's result is handed back to the form.
 * The default time zone is UTC for each test and restored afterwards, so times are sent and shown
 * unchanged. The last test runs the city ground search with a faked GPS fix.
 */
package com.norvirex.norvirex.tournament

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.norvirex.android.chipcloud.ChipCloud
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.Round
import com.norvirex.norvirex.model.TournamentModel
import com.norvirex.norvirex.search.CityGroundSearchActivityKt
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration
import java.util.TimeZone

class ScheduleMatchAutoActivityTest : AppTest() {
    /**
     * The zone is captured when the test instance is built, before inUtc changes it.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun inUtc() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    @After
    fun backToZone() = TimeZone.setDefault(zone)

    /** The form of round 3 of tournament 8 (4 teams in Pune), its match types and its ground loaded. */
    private fun openForm(groundPage: String? = """{"serverdatetime":1700}"""): ScheduleMatchAutoActivity {
        StubServer.answer("getCreateMatchFormData", """{"match_types":[{"title":"Limited Overs","type":"Limited Overs"},
            {"title":"Unlimited Overs","type":"Unlimited Overs"}]}""")
        // groundPage is passed to the stub along with the ground list. The null case is covered by
        // its own test.
        StubServer.answer("getGround", """[{"ground_id":5,"ground_name":"Deccan Gymkhana","city_id":12}]""", groundPage)
        // The tournament is in city 12 and has one ground. Its ball and pitch types reappear in
        // each created match.
        val tournament = TournamentModel(JSONObject("""{"tournament_name":"Summer Cup","city_id":"12","city_name":"Pune",
            "ball_type":"LEATHER","pitch_type":"TURF","from_date":"2026-12-20T00:00:00+0000","to_date":"2027-01-31T00:00:00",
            "grounds":[{"ground_name":"Deccan Gymkhana"}]}"""))
        val activity = open(ScheduleMatchAutoActivity::class.java, Intent().putExtra("tournament_id", 8)
            .putExtra("extra_tournament_round_name", "Round 1").putExtra("tournament_round_id", 3).putExtra("teams", 4)
            .putExtra("extra_tournament_data", tournament).putParcelableArrayListExtra("extra_tournament_rounds", arrayListOf<Round>()))
        // The form is ready once it shows one ground chip and two match type chips.
        eventually { assertEquals(1, activity.findViewById<ChipGroup>(R.id.chipGroupGround).childCount) }
        assertTrue(shownTexts(activity).contains("Deccan Gymkhana"))
        eventually { assertEquals(2, activity.findViewById<ChipCloud>(R.id.chipCloudMatchType).childCount) }
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<EditText>(id).text.toString()

    /** 20 overs (one match a day on each ground), Saturdays from 26-12-2026 at 10:00; Next; the preview that it starts. */
    private fun fillAndGoToPreview(form: ScheduleMatchAutoActivity): Intent {
        form.findViewById<EditText>(R.id.etOvers).setText("20")
        // Chip index 5 is posted as week_day [5].
        form.findViewById<ChipCloud>(R.id.chipCloud).getChildAt(5).performClick()
        form.findViewById<EditText>(R.id.tvStartDate).setText("26-12-2026")
        form.findViewById<EditText>(R.id.tvStartTime).setText("10:00")
        StubServer.answer("addTournamentGroundAndCity", "[]")
        form.findViewById<Button>(R.id.btnNext).performClick()
        // Next starts the preview only after the ground save answers, so the started intent is
        // polled.
        return eventually { shadowOf(form).nextStartedActivityForResult!! }.intent
    }

    @Test
    fun generatesTheScheduleAndCreatesItsMatches() {
        val form = openForm()
        // The team count is prefilled from the "teams" extra.
        assertEquals("4", text(form, R.id.edtTeams))
        assertEquals("8", StubServer.requestsTo("getCreateMatchFormData").single().param("tournament_id"))
        assertEquals("12", StubServer.requestsTo("getGround").single().param("city_id"))
        val started = fillAndGoToPreview(form)
        // For 20 overs the overs limit reads 4, the same value posted later as overs_per_bowler.
        assertEquals("4", text(form, R.id.etOversLimit))
        assertEquals("""{"tournament_id":8,"grounds":[{"city_id":12,"ground_id":5}]}""",
            StubServer.requestsTo("addTournamentGroundAndCity").single().body)
        StubServer.answer("generateTournamentAutoSchedule", """[
            {"match_start_time":"2026-12-26T10:00:00","team_a_id":1,"team_a_name":"Lions","team_b_id":2,"team_b_name":"Tigers",
             "group_name":"Group A","city_id":12,"city_name":"Pune","ground_id":5,"ground_name":"Deccan Gymkhana"},
            {"match_start_time":"2026-12-26T13:20:00","team_a_id":3,"team_a_name":"Eagles","team_b_id":4,"team_b_name":"Hawks",
             "group_name":"Group A","city_id":12,"city_name":"Pune","ground_id":5,"ground_name":"Deccan Gymkhana"}]""")
        val preview = open(ScheduleMatchAutoPreviewActivity::class.java, started)
        // The title is the round name followed by the number of generated matches in parentheses.
        eventually { assertEquals("Round 1(2)", preview.title.toString()) }
        // The start date typed as dd-MM-yyyy is sent as yyyy-MM-dd.
        assertEquals("""{"tournament_id":8,"tournament_round_id":3,"start_date":"2026-12-26","start_time":"10:00:00+0000",""" +
            """"match_duration":"170","break_between_2_match":"0","daily_per_ground_match":"1","week_day":[5],""" +
            """"no_of_time_team_play_against_each_other":"1"}""", StubServer.requestsTo("generateTournamentAutoSchedule").single().body)
        // Measuring and laying out the list creates its rows as children, so shownTexts and
        // getChildAt can find them.
        preview.findViewById<RecyclerView>(R.id.recyclerViewMatches).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        assertTrue(shownTexts(preview).containsAll(listOf("Sat 26, Dec (01:20 PM)", "Eagles vs Hawks", "Group A", "Deccan Gymkhana, Pune")))

        val rows = preview.findViewById<RecyclerView>(R.id.recyclerViewMatches)
        // Edit on row 0 (Lions vs Tigers) opens the dialog tagged "Dialog Fragment". Saving the
        // new time changes that match before creation.
        rows.getChildAt(0).findViewById<View>(R.id.ivEdit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val edit = (preview.supportFragmentManager.findFragmentByTag("Dialog Fragment") as EditScheduleDialogFragment).requireView()
        assertEquals("Lions vs Tigers", edit.findViewById<TextView>(R.id.tvTeams).text.toString())
        edit.findViewById<TextView>(R.id.tvStartTime).text = "2026-12-27T09:00:00"
        edit.findViewById<View>(R.id.btnSave).performClick()

        StubServer.answer("createMatch", "{}")
        // Done posts one createMatch per match, in list order, then finishes with OK.
        preview.findViewById<Button>(R.id.btnDone).performClick()
        eventually { assertTrue(preview.isFinishing) }
        assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
        val created = StubServer.requestsTo("createMatch").map { JSONObject(it.body) }
        assertEquals(listOf("1", "3"), created.map { it.getString("team_a") })
        assertEquals("2026-12-27T09:00:00", created[0].getString("match_start_time"))
        // Ids are strings here, while overs and the tournament and round ids are numbers.
        // ground_name is sent empty, and is_scheduled is 1.
        assertEquals("""{"team_a":"3","team_b":"4","city_id":"12","ground_id":"5","ground_name":"","match_start_time":"2026-12-26T13:20:00",""" +
            """"overs":20,"ball_type":"LEATHER","match_inning":1,"match_type":"Limited Overs","pitch_type":"TURF","tournament_id":8,""" +
            """"tournament_round_id":3,"match_id":0,"overs_per_bowler":4,"balls":0,"balls_per_bowler":0,"overs_per_pair":0,"lang":"en",""" +
            """"is_scheduled":1,"toss_winner_team_id":0,"toss_decision":0,"winning_team_id":-1}""", created[1].toString())
    }

    @Test
    fun aGroundSyncWithoutPageInfoStillShowsTheTournamentsGround() {
        // Even when page info is null, the ground chip shows the tournament's ground.
        val form = openForm(groundPage = null)
        assertEquals("Deccan Gymkhana", (form.findViewById<ChipGroup>(R.id.chipGroupGround).getChildAt(0) as Chip).text.toString())
    }

    @Test
    fun asksForTheMatchDaysAndShowsTheServersRefusal() {
        val form = openForm()
        form.findViewById<EditText>(R.id.etOvers).setText("20")
        // Next with no match days shows a message and saves no grounds.
        form.findViewById<Button>(R.id.btnNext).performClick()
        eventually { assertTrue(shownTexts(form).contains("Please select the match days")) }
        assertTrue(StubServer.requestsTo("addTournamentGroundAndCity").isEmpty())

        val started = fillAndGoToPreview(form)
        // The error is stubbed before the preview opens, because the preview requests the schedule
        // as it starts.
        StubServer.answerError("generateTournamentAutoSchedule", 400, "Too few match days for the teams")
        val preview = open(ScheduleMatchAutoPreviewActivity::class.java, started)
        eventually { assertTrue(preview.isFinishing) }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).resultCode)
        // The preview finished with CANCELED. Handing its result intent to the form makes the form
        // show the server's message.
        shadowOf(form).receiveResult(started, Activity.RESULT_CANCELED, shadowOf(preview).resultIntent)
        // The earlier message's bar has to go before this one shows.
        eventually {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertTrue(shownTexts(form).contains("Too few match days for the teams"))
        }
    }

    @Test
    fun aGroundNearMeIsPickedInTheSearchAndComesBackToTheForm() {
        // City 12, Pune, matching the grounds' city_id, is stored locally before the form opens.
        NorviRex.database.insert(NorviRexContract.CityMaster.TABLE, arrayOf(ContentValues().apply {
            put(NorviRexContract.CityMaster.C_PK_CITYID, 12); put(NorviRexContract.CityMaster.C_CITYNAME, "Pune") }))
        val form = openForm()
        form.findViewById<View>(R.id.lnrGrounds).performClick()
        val started = shadowOf(form).nextStartedActivityForResult.intent

        // Granted location permissions and a last known GPS fix let the location action find a
        // position.
        shadowOf(NorviRex.getApp()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = NorviRex.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 18.52; longitude = 73.85; time = 1000
        })
        StubServer.answer("getNearByGround", """[{"ground_id":5,"ground_name":"Deccan Gymkhana","city_id":12,"distance":"1.2","is_active":1},
            {"ground_id":6,"ground_name":"Shivaji Park","city_id":12,"distance":"2.0","is_active":1},
            {"ground_id":7,"ground_name":"Nehru Stadium","city_id":12,"distance":"2.5","is_active":1},
            {"ground_id":8,"ground_name":"Poona Club","city_id":12,"distance":"3.1","is_active":1}]""")
        val search = open(CityGroundSearchActivityKt::class.java, started)
        // The location menu action loads nearby grounds. The four-second idle lets that load
        // finish.
        search.onOptionsItemSelected(RoboMenuItem(R.id.action_location))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val list = search.findViewById<RecyclerView>(R.id.recyclerViewSearch)
        // rows() lays the list out at 1000 by 4000 so all rows become children, then reads their
        // names.
        fun rows(): List<String> {
            list.measure(0, 0)
            list.layout(0, 0, 1000, 4000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        }
        eventually { assertEquals(listOf("Deccan Gymkhana", "Shivaji Park", "Nehru Stadium", "Poona Club"), rows()) }

        // The typed name filters the list; the map's markers follow it 200 ms later.
        search.findViewById<EditText>(R.id.edtSearch).setText("n")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // "n" keeps every name containing the letter in either case: Deccan Gymkhana, Nehru
        // Stadium and Poona Club, but not Shivaji Park.
        eventually { assertEquals(listOf("Deccan Gymkhana", "Nehru Stadium", "Poona Club"), rows()) }
        // Child 2 of the filtered list is Poona Club.
        list.getChildAt(2).performClick()
        search.findViewById<Button>(R.id.btnAddGrounds).performClick()

        // The search's result code and intent are handed to the form as the result of the request
        // it started. The chips then show the form's ground and the picked Poona Club.
        shadowOf(form).receiveResult(started, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        val chips = form.findViewById<ChipGroup>(R.id.chipGroupGround)
        assertEquals(listOf("Deccan Gymkhana", "Poona Club"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
    }
}

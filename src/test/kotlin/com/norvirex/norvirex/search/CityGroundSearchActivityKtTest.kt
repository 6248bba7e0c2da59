/*
 * Robolectric tests of CityGroundSearchActivityKt in its different modes, chosen by intent extras.
 * Modes covered: grounds near a location fetched from the server, cached grounds of one city from
 * the local database, a tournament's grounds, picking several grounds, and a city search. Each
 * test seeds its data, types into the search box, and reads the visible row names through rows.
 * The result intent is then checked for the chosen ground, grounds or city.
 */
package com.norvirex.norvirex.search

import android.Manifest
import android.app.Activity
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
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.Ground
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

class CityGroundSearchActivityKtTest : AppTest() {

    private fun rows(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewSearch)
        // measure(0, 0) passes unspecified specs, and the layout gives a 1000 by 4000 area, so the
        // rows are created before they are read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
    }

    @Test
    fun groundsNearMeComeFromTheServerAndTheTypedNameFiltersThem() {
        shadowOf(NorviRex.getApp()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = NorviRex.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A last known GPS fix, with a fixed time, for the screen to read after the location
        // permissions are granted.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 23.02; longitude = 72.57; time = 1000
        })
        // The third ground is inactive and carries no distance; in the checks below it is never
        // listed.
        StubServer.answer("getNearByGround", """[{"ground_id":11,"ground_name":"Riverside Oval","city_id":3,"distance":"2.5","is_active":1},
            {"ground_id":12,"ground_name":"Hill Park","city_id":3,"distance":"4.0","is_active":1},
            {"ground_id":13,"ground_name":"Closed Field","city_id":3,"is_active":0}]""")
        val activity = open(CityGroundSearchActivityKt::class.java, Intent().putExtra("city_id", 3))

        // Picking the location menu item starts the nearby search.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_location))
        // Runs main-looper work due within four seconds, so delayed steps before the request can
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        eventually { assertEquals(1, StubServer.requestsTo("getNearByGround").size) }
        val sent = StubServer.requestsTo("getNearByGround").single()
        assertEquals("3", sent.param("city_id"))
        // The city id and the location's latitude go out as string parameters.
        assertEquals("23.02", sent.param("latitude"))

        // "park" matches "Hill Park", so the filter ignores case.
        activity.findViewById<EditText>(R.id.edtSearch).setText("park")
        eventually { assertEquals(listOf("Hill Park"), rows(activity)) }
        activity.findViewById<EditText>(R.id.edtSearch).setText("o")
        // "Closed Field" contains "o" too but is not listed; "Hill Park" has no "o".
        eventually { assertEquals(listOf("Riverside Oval"), rows(activity)) }
    }

    @Test
    fun aCachedGroundOfTheCityIsChosenAndReturned() {
        // Lake Ground (city 5) is stored alongside two grounds of city 4.
        NorviRex.database.insert(NorviRexContract.GroundMaster.TABLE, arrayOf(Ground(21, "Eden Ground", 4).contentValue,
            Ground(22, "Lake Ground", 5).contentValue, Ground(24, "Park Ground", 4).contentValue))
        val activity = open(CityGroundSearchActivityKt::class.java, Intent().putExtra("city_id", 4))
        activity.findViewById<EditText>(R.id.edtSearch).setText("ground")
        // Only city 4's grounds match "ground", in id order.
        eventually { assertEquals(listOf("Eden Ground", "Park Ground"), rows(activity)) }
        activity.findViewById<RecyclerView>(R.id.recyclerViewSearch).getChildAt(1).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Clicking the second row returns Park Ground (24) as a Parcelable.
        assertEquals(24, shadowOf(activity).resultIntent.getParcelableExtra<Ground>("extra_ground_id")!!.pkGroundId)
    }

    @Test
    fun aTournamentListsItsGroundsThenOffersTheSearch() {
        StubServer.answer("getTournamentGroundData", """[{"ground_id":31,"ground_name":"North Ground","city_id":4},
            {"ground_id":32,"ground_name":"South Ground","city_id":4}]""")
        // A tournament id with the tournament flag makes the screen load that tournament's grounds
        // first.
        val activity = open(CityGroundSearchActivityKt::class.java, Intent().putExtra("city_id", 4)
            .putExtra("tournament_id", 9).putExtra("is_tournament_match", true))
        eventually { assertEquals(listOf("North Ground", "South Ground"), rows(activity)) }
        assertEquals("9", StubServer.requestsTo("getTournamentGroundData").single().param("tournament_id"))

        // The add-grounds button then shows the search card and retitles the screen.
        activity.findViewById<Button>(R.id.btnAddGrounds).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardSearch).visibility)
        assertEquals("Add ground", activity.title.toString())
    }

    @Test
    fun aMatchPicksSeveralGroundsAndReturnsThem() {
        NorviRex.database.insert(NorviRexContract.GroundMaster.TABLE,
            arrayOf(Ground(21, "Eden Ground", 4).contentValue, Ground(23, "Fort Ground", 4).contentValue))
        // The tournament flag without a tournament id makes a click add to a list rather than
        // return.
        val activity = open(CityGroundSearchActivityKt::class.java, Intent().putExtra("city_id", 4).putExtra("is_tournament_match", true))
        activity.findViewById<EditText>(R.id.edtSearch).setText("ground")
        eventually { assertEquals(listOf("Eden Ground", "Fort Ground"), rows(activity)) }
        activity.findViewById<RecyclerView>(R.id.recyclerViewSearch).getChildAt(1).performClick()
        // Each pick is shown followed by a comma.
        assertEquals("Fort Ground,", activity.findViewById<TextView>(R.id.tvGrounds).text.toString())

        // The same add-grounds button now returns every ground picked so far; only Fort Ground
        // (23) was picked here.
        activity.findViewById<Button>(R.id.btnAddGrounds).performClick()
        val chosen = shadowOf(activity).resultIntent.getParcelableArrayListExtra<Ground>("extraGroundList")!!
        assertEquals(listOf(23), chosen.map { it.pkGroundId })
    }

    @Test
    fun aCitySearchReturnsTheChosenCity() {
        NorviRex.database.insert(NorviRexContract.CityMaster.TABLE, arrayOf(
            android.content.ContentValues().apply { put(NorviRexContract.CityMaster.C_PK_CITYID, 7); put(NorviRexContract.CityMaster.C_CITYNAME, "Surat") },
            android.content.ContentValues().apply { put(NorviRexContract.CityMaster.C_PK_CITYID, 8); put(NorviRexContract.CityMaster.C_CITYNAME, "Pune") }))
        // The city-search flag makes the screen search the city table instead of grounds.
        val activity = open(CityGroundSearchActivityKt::class.java, Intent().putExtra("extra_is_city_search", true))
        activity.findViewById<EditText>(R.id.edtSearch).setText("pu")
        eventually { assertEquals(listOf("Pune"), rows(activity)) }
        activity.findViewById<RecyclerView>(R.id.recyclerViewSearch).getChildAt(0).performClick()
        // The city comes back under the "city_id" key, as a City object.
        assertEquals(8, shadowOf(activity).resultIntent.getParcelableExtra<City>("city_id")!!.pkCityId)
    }
}

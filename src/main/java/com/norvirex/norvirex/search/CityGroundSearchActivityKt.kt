/*
 * Lets the user pick a city or one or more grounds, and hands the choice back to the calling
 * screen through setResult. The intent extras fix the mode at start-up: a city search over cities
 * from the local database, a single ground search, or a tournament multi-select that may first
 * fetch the tournament's grounds from the API. Typed text filters whichever adapter is active, and
 * ground or city clicks finish the screen with the picked item. In tournament mode the shared
 * groundSelected list collects picks from list rows, map info windows and the add button, and goes
 * back under "extraGroundList". The location menu item gets a single fix, loads nearby grounds
 * page by page from the API, then shows them as clustered markers once the map is ready.
 */
package com.norvirex.norvirex.search

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvirex.android.easylocation.EasyLocationRequestBuilder
import com.norvirex.android.easylocation.LocationBaseActivity
import com.norvirex.android.util.InfoMarkerRenderer
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexDbOperations
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.Ground
import com.norvirex.norvirex.model.GroundClusterItem
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_city_ground_search.*

import org.json.JSONException

/**
 * Extends LocationBaseActivity, which supplies requestSingleLocationFix, stopLocationUpdates and
 * the location callbacks overridden below.
 */
class CityGroundSearchActivityKt : LocationBaseActivity(), OnMapReadyCallback {
    /**
     * Only one of the two adapters is used, depending on isCity, and a new one replaces it
     * whenever the ground data is reloaded.
     */
    var searchCityAdapter: SearchCityAdapter? = null
    var searchGroundAdapter: SearchGroundAdapter? = null
    /**
     * Read from "extra_is_city_search". It decides whether a row click returns a city or goes to
     * onGroundItemClick, and which adapter the text watcher filters.
     */
    var isCity: Boolean = false
    /**
     * Controls the action_location menu item in onCreateOptionsMenu, so each change is followed by
     * invalidateOptionsMenu to rebuild the menu.
     */
    var isShowLocation: Boolean = false
    /**
     * When true, clicks toggle rows in groundSelected and do not close the screen.
     */
    var isTournament: Boolean = false
    /**
     * Passed to both ground APIs and given as the city of any new Ground typed in by the user.
     */
    var cityId: Int = 0
    /**
     * A value above zero makes loadIntentData fetch the tournament's grounds instead of opening
     * the search box.
     */
    var tournamentId: Int = 0

    /**
     * Created in onMapReady and null until then, so every use goes through a safe call.
     */
    private var clusterManager: ClusterManager<GroundClusterItem?>? = null
    /**
     * Assigned only in onMapReady. clearMarkers and showGroundMarkers return early until then, and
     * showGroundMarkers is the caller of moveCameraTo.
     */
    private lateinit var mMap: GoogleMap
    var latitude: Double? = null
    var longitude: Double? = null
    /**
     * Becomes true on the first location fix. From then on, text changes also clear or redraw map
     * markers.
     */
    var isCurrentLocation: Boolean = false
    /**
     * Remembers whether the map toggle is active, so searchNearbyGrounds can restore the matching
     * list and map icons after it rebuilds the list.
     */
    var isMapViewVisible: Boolean = false

    var cities = arrayListOf<City>()
    var grounds = arrayListOf<Ground>()
    var tournamentGrounds = arrayListOf<Ground>()
    /**
     * The tournament selection. Rows are marked selected by comparing pkGroundId against it, and
     * the whole list is returned by btnAddGrounds.
     */
    var groundSelected = arrayListOf<Ground>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard open when the screen opens, because most modes start with the
        // search box focused.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        setContentView(R.layout.activity_city_ground_search)
        FirebaseHelper.getInstance(this)
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // Sets the mode flags and adapters first. The listeners attached in initViews read those
        // fields only when events fire.
        loadIntentData()
        initViews()
    }


    /**
     * Rebuilds the summary from scratch and puts a comma after each name, so picks "A" and "B"
     * show as "A,B,".
     */
    fun updateSelectedGroundsText() {
        tvGrounds.text = ""
        for (i in groundSelected.indices) {
            if (groundSelected[i] != null) {
                tvGrounds.append(groundSelected[i].groundName + ",")
            }
        }
    }

    /**
     * Switches from the tournament list to free search over grounds. The bottom bar, note and list
     * are hidden until text is typed, and the button label changes so the next btnAddGrounds click
     * returns the selection.
     */
    fun showGroundSearch() {
        setTitle(getString(R.string.add_ground))
        btnAddGrounds.text = getString(R.string.btn_add_grounds)
        searchGroundAdapter = SearchGroundAdapter(
                this,
                R.layout.raw_city_search, grounds, isTournament
        )
        recyclerViewSearch.adapter = searchGroundAdapter
        layBottom.visibility = View.GONE
        cardSearch.visibility = View.VISIBLE
        tvTournamentGroundNote.visibility = View.GONE
        recyclerViewSearch.visibility = View.GONE
        // Shares the "searchGround" transition name that tvTournamentGroundNote carries in
        // getTournamentGroundData.
        cardSearch.transitionName = "searchGround"
        // Free search allows the nearby-grounds location action, so the menu is rebuilt to show
        // it.
        isShowLocation = true
        invalidateOptionsMenu()
    }

    fun initViews() {
        recyclerViewSearch.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // In city mode a row click returns the City at that adapter position under "city_id" and
        // finishes. Ground rows go to onGroundItemClick with the same position.
        recyclerViewSearch.addOnItemTouchListener(object : com.chad.library.adapter.base.listener.OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                Utils.hideSoftKeyboard(this@CityGroundSearchActivityKt)

                val intent = Intent()
                if (isCity) {
                    edtSearch.setText(searchCityAdapter?.data?.get(position)?.cityName)
                    intent.putExtra("city_id", searchCityAdapter?.data?.get(position))
                    setResult(Activity.RESULT_OK, intent)
                    supportFinishAfterTransition()

                } else {
                    onGroundItemClick(position)
                }
            }
        })

        // Only afterTextChanged does work. It runs for each edit, and also when
        // searchNearbyGrounds calls setText to refilter a new adapter.
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(query: Editable?) {
                if (!Utils.isEmptyString(edtSearch.text.toString())) {
                    if (isCity) {
                        searchCityAdapter?.filter?.filter(query)
                    } else {
                        searchGroundAdapter?.filter?.filter(query)
                        // The adapter's result count is read 200 ms after the filter call rather
                        // than right away. No match shows btnAddGround so the typed name can be
                        // added as a new ground. After a location fix, the markers are cleared or
                        // redrawn to match the filtered data.
                        edtSearch.postDelayed({

                            if (searchGroundAdapter?.data?.size == 0) {
                                btnAddGround.visibility = View.VISIBLE
                                if (isCurrentLocation) {
                                    clearMarkers()
                                }
                            } else {
                                btnAddGround.visibility = View.GONE
                                if (isCurrentLocation) {
                                    showGroundMarkers()
                                }
                            }
                        }, 200)
                    }
                    // Once a location fix exists, a visible ivMapView means list mode is active
                    // and a visible ivListView means map mode is active. That choice decides
                    // whether the list or the map container appears. Without a fix, the list is
                    // always shown.
                    if (isCurrentLocation && ivMapView.visibility == View.VISIBLE) {
                        recyclerViewSearch.visibility = View.VISIBLE
                    } else if (isCurrentLocation && ivListView.visibility == View.VISIBLE) {
                        lnrMapView.visibility = View.VISIBLE
                    } else {
                        recyclerViewSearch.visibility = View.VISIBLE
                    }
                } else {
                    // Empty text hides the list, the map and the add button, and removes the
                    // markers.
                    btnAddGround.visibility = View.GONE
                    lnrMapView.visibility = View.GONE
                    recyclerViewSearch.visibility = View.GONE
                    if (isCurrentLocation) {
                        clearMarkers()
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        // Outside a tournament, the typed name goes back right away as a new Ground with id 0
        // under "extra_ground_id". In a tournament, it is added to the selection instead.
        btnAddGround.setOnClickListener {
            if (!isTournament) {
                Utils.hideSoftKeyboard(this@CityGroundSearchActivityKt)
                val intent = Intent()
                intent.putExtra(
                        "extra_ground_id", Ground(
                        0, edtSearch.text.toString(), cityId
                )
                )
                setResult(Activity.RESULT_OK, intent)
                supportFinishAfterTransition()
            } else {
                // The id of 0 makes removeSelectedGround match by name only. Adding "Park" twice
                // therefore leaves one "Park" entry, not two.
                removeSelectedGround(0, edtSearch.text.toString())
                groundSelected.add(Ground(0, edtSearch.text.toString(), cityId))
                // Right after an add the size is at least 1, so this branch always shows the
                // bottom bar.
                if (groundSelected.size > 0) {
                    layBottom.visibility = View.VISIBLE
                    updateSelectedGroundsText()
                } else {
                    layBottom.visibility = View.GONE
                }
            }
        }
        // The button's label picks the action. btn_add_grounds returns groundSelected under
        // "extraGroundList", and the add_ground label set by getTournamentGroundData opens free
        // search instead.
        btnAddGrounds.setOnClickListener {
            if (btnAddGrounds.text.toString() == getString(R.string.btn_add_grounds)) {
                Utils.hideSoftKeyboard(this@CityGroundSearchActivityKt)
                val intent = Intent()
                intent.putExtra(
                        "extraGroundList", groundSelected
                )
                setResult(Activity.RESULT_OK, intent)
                supportFinishAfterTransition()
            } else if (btnAddGrounds.text.toString() == getString(R.string.add_ground)) {
                showGroundSearch()
            }
        }
        // Map mode hides the list. The map container appears only when there is search text,
        // matching the text watcher's rule.
        ivMapView.setOnClickListener {
            ivListView.visibility = View.VISIBLE
            ivMapView.visibility = View.GONE
            if (!Utils.isEmptyString(edtSearch.text.toString())) {
                lnrMapView.visibility = View.VISIBLE
            }
            recyclerViewSearch.visibility = View.GONE
            Utils.hideSoftKeyboard(this)
            // Read by searchNearbyGrounds to keep the toggle icons consistent after it rebuilds
            // the list.
            isMapViewVisible = true
        }
        ivListView.setOnClickListener {
            ivMapView.visibility = View.VISIBLE
            ivListView.visibility = View.GONE
            lnrMapView.visibility = View.GONE
            if (!Utils.isEmptyString(edtSearch.text.toString())) {
                recyclerViewSearch.visibility = View.VISIBLE
            }
            isMapViewVisible = false
        }
    }

    /**
     * Does nothing before onMapReady. Otherwise it removes both the plain map markers and the
     * cluster items.
     */
    fun clearMarkers() {
        if (!::mMap.isInitialized) return
        mMap.clear()
        clusterManager?.clearItems()
    }

    /**
     * Called when no fix arrives, and tells the user with a long toast.
     */
    override fun noLocationReceived() {
        Utils.showToast(this, getString(R.string.error_location_not_found), Toast.LENGTH_LONG, false)
    }

    override fun onLocationPermissionGranted() {

    }

    override fun onLocationPermissionDenied() {
        Utils.showToast(this, getString(R.string.permission_not_granted), Toast.LENGTH_LONG, false)
    }

    override fun onLocationProviderEnabled() {

    }

    override fun onLocationProviderDisabled() {

    }

    /**
     * Asks for one fix at balanced power with a 5000 ms interval, passing 3000 to
     * setFallBackToLastLocationTime. The result arrives in onLocationReceived or
     * noLocationReceived.
     */
    fun requestCurrentLocation() {
        requestSingleLocationFix(
                EasyLocationRequestBuilder()
                        .setLocationRequest(
                                LocationRequest()
                                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                                        .setInterval(5000)
                                        .setFastestInterval(5000)
                        )
                        .setFallBackToLastLocationTime(3000)
                        .build()
        )
    }

    /**
     * Pages through nearby grounds by calling itself. A call with a null nextPage resets grounds,
     * each page appends only grounds whose isActive is 1, and the next call passes on
     * page.nextPage and page.datetime. With three pages, three requests run and the adapter is
     * replaced once, after the last page. extra is only passed along.
     */
    fun searchNearbyGrounds(lat: Double, lng: Double, nextPage: Long?, datetime: Long?, extra: Long?) {
        ApiCallManager.enqueue(
                "get_near_by_matches",
                NorviRex.apiClient.getNearByGround(
                        Utils.udid(this),
                        NorviRex.getApp().accessToken, cityId, lat, lng, nextPage, datetime, null, 5000
                ),
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                        // On error, grounds keeps whatever earlier pages added and the adapter is
                        // left as it was.
                        if (err != null) {
                            Logger.d("get_near_by_matches $err")
                            showBottomErrorBar(this@CityGroundSearchActivityKt, err.message)
                            return
                        }
                        try {
                            Logger.d("get_near_by_matches  " + baseResponse!!.jsonArray)
                            try {
                                // Only the first request of a run starts a fresh list, so later
                                // pages add to it.
                                if (nextPage == null) {
                                    grounds = arrayListOf<Ground>()
                                }
                                val jsonArrayGround = baseResponse.jsonArray

                                if (jsonArrayGround != null) {
                                    if (jsonArrayGround.length() > 0) {
                                        for (i in 0 until jsonArrayGround.length()) {
                                            val jsonObject = jsonArrayGround.getJSONObject(i)
                                            val ground = Ground(jsonObject)
                                            if (ground.isActive == 1)
                                                grounds.add(ground)
                                        }
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            // The UI is touched only when there is no further page.
                            if (baseResponse.hasPage() && baseResponse.page.hasNextPage()) {
                                searchNearbyGrounds(lat, lng, baseResponse.page.nextPage, baseResponse.page.datetime, extra)
                            } else {
                                // An empty result leaves the previous adapter and list in place.
                                if (grounds.isNotEmpty()) {
                                    // Marks rows already in the tournament selection by
                                    // pkGroundId, so the new adapter shows them as selected.
                                    if (groundSelected.size > 0) {
                                        layBottom.visibility = View.VISIBLE
                                        updateSelectedGroundsText()
                                        for (i in grounds.indices) {
                                            for (j in groundSelected.indices) {
                                                if (grounds[i].pkGroundId == groundSelected[j].pkGroundId) {
                                                    grounds[i].isSelected = true
                                                }
                                            }
                                        }
                                    }
                                    searchGroundAdapter =
                                            SearchGroundAdapter(
                                                    this@CityGroundSearchActivityKt,
                                                    R.layout.raw_city_search,
                                                    grounds,
                                                    isTournament
                                            )
                                    recyclerViewSearch.adapter = searchGroundAdapter
                                    // Setting the same text fires afterTextChanged again, which
                                    // filters the new adapter and redraws markers. The cursor is
                                    // then moved back to the end.
                                    if (!edtSearch.text.isNullOrEmpty()) {
                                        edtSearch.setText(edtSearch.text)
                                        edtSearch.setSelection(edtSearch.text?.length ?: 0)
                                    }
                                }
                                // Brings the list and map toggle icons in line with
                                // isMapViewVisible.
                                ivMapView.visibility = if (isMapViewVisible) View.GONE else View.VISIBLE
                                ivListView.visibility = if (isMapViewVisible) View.VISIBLE else View.GONE
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                        }
                    }
                })

    }

    /**
     * Shows a progress dialog, which is hidden on any response. An error falls back to free search
     * through showGroundSearch. On success the tournament's grounds fill a list with the
     * raw_ground_list layout. The bottom bar shows the note instead of the selection text, and
     * btnAddGrounds reads add_ground so it can open free search.
     */
    fun getTournamentGroundData() {
        val dialog: Dialog? = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getTournamentGroundData",
                NorviRex.apiClient.getTournamentGroundData(
                        Utils.udid(this),
                        NorviRex.getApp().accessToken,
                        tournamentId,
                        cityId
                ), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (error != null) {
                    Logger.d("getTournamentGroundData $error")
                    showGroundSearch()

                } else {
                    try {
                        Logger.d("getTournamentGroundData  " + baseResponse!!.jsonArray)
                        tvTournamentGroundNote.transitionName = "searchGround"
                        // Replaced on each call, so a repeat fetch does not add duplicates.
                        tournamentGrounds = arrayListOf()
                        var jsonArray = baseResponse.jsonArray
                        // An empty or missing array changes nothing, and the screen stays as
                        // loadIntentData left it, with the search card hidden.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val ground = Ground(jsonArray.getJSONObject(i))
                                tournamentGrounds.add(ground)
                            }
                            if (tournamentGrounds.isNotEmpty()) {
                                setTitle(getString(R.string.title_select_ground))
                                recyclerViewSearch.visibility = View.VISIBLE
                                searchGroundAdapter = SearchGroundAdapter(
                                        this@CityGroundSearchActivityKt,
                                        R.layout.raw_ground_list, tournamentGrounds, isTournament
                                )
                                recyclerViewSearch.adapter = searchGroundAdapter

                                layBottom.visibility = View.VISIBLE
                                tvGrounds.visibility = View.GONE
                                tvTournamentGroundNote.visibility = View.VISIBLE
                                btnAddGrounds.text = getString(R.string.add_ground)
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                    }
                }
            }
        })
    }

    /**
     * Reads the extras that choose the mode. City mode loads cities from the local database.
     * Ground mode loads the city's grounds from the database, restores a passed-in tournament
     * selection, and then either fetches tournament grounds or opens the search box.
     */
    fun loadIntentData() {
        val db = NorviRexDbOperations(
                this
        )
        // Missing extras count as false, so the screen defaults to ground search.
        isCity = intent.extras?.getBoolean("extra_is_city_search")
                ?: false

        isTournament = intent.extras?.getBoolean("is_tournament_match") ?: false

        if (isCity) {
            Utils.openKeyBoard(edtSearch, this)
            cardSearch.transitionName = "search"
            setTitle(getString(R.string.title_search_city))
            cities = db.cities
            searchCityAdapter = SearchCityAdapter(this, R.layout.raw_city_search, cities)
            recyclerViewSearch.adapter = searchCityAdapter
        } else {
            // Missing extras give 0, which is then used for the database query and for new
            // grounds.
            cityId = intent.extras?.getInt("city_id") ?: 0
            setTitle(getString(R.string.add_ground))
            grounds = db.getGrounds(cityId)
            if (isTournament) {
                // A missing list becomes an empty selection. Grounds already chosen are marked in
                // the local list by pkGroundId.
                groundSelected = intent.extras?.getParcelableArrayList("extraGroundList")
                        ?: arrayListOf()
                if (groundSelected.size > 0) {
                    layBottom.visibility = View.VISIBLE
                    updateSelectedGroundsText()
                    for (i in grounds.indices) {
                        for (j in groundSelected.indices) {
                            if (grounds[i].pkGroundId == groundSelected[j].pkGroundId) {
                                grounds[i].isSelected = true
                            }
                        }
                    }
                }
            }
            // Without this extra, tournamentId stays 0 and the normal search path runs.
            if (intent.hasExtra("tournament_id")) {
                tournamentId = intent.extras?.getInt("tournament_id", 0) ?: 0
            }


            // The tournament path hides the search card and the location action until the API
            // answers.
            if (tournamentId > 0) {
                tvTournamentGroundNote.visibility = View.VISIBLE
                cardSearch.visibility = View.GONE

                getTournamentGroundData()
                isShowLocation = false
            } else {
                Utils.openKeyBoard(edtSearch, this)
                cardSearch.transitionName = "searchGround"
                searchGroundAdapter = SearchGroundAdapter(
                        this,
                        R.layout.raw_city_search, grounds, isTournament
                )
                recyclerViewSearch.adapter = searchGroundAdapter

                isShowLocation = true
            }
        }
        // Applies the isShowLocation value chosen above to the menu.
        invalidateOptionsMenu()
        Utils.showKeyboardForce(this, edtSearch)
    }

    /**
     * Finishes without calling setResult here, so no pick made in this handler reaches the caller.
     */
    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        supportFinishAfterTransition()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_location, menu)
        // The item is rebuilt from isShowLocation each time invalidateOptionsMenu runs.
        menu.findItem(R.id.action_location).isVisible = isShowLocation
        return true
    }

    /**
     * Home acts like back. The location item asks for a fix directly when both fine and coarse
     * permission are granted. Otherwise it first shows an explanatory dialog, and only its
     * positive button starts the request.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.action_location) {
            val listener = View.OnClickListener { v ->
                if (v.id == R.id.btnPositive) {
                    requestCurrentLocation()
                }
            }
            if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation()
            } else {
                Utils.showAlertCustomWithUrlImage(
                        this,
                        "https://media.example/android_resources/grounds_graphic.png",
                        false,
                        null,
                        getString(R.string.ground_near_me),
                        getString(R.string.ground_near_me_message),
                        getString(R.string.btn_yes),
                        getString(R.string.btn_no),
                        listener
                )
            }
        }
        // Returns the superclass's answer even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Saves the fix, starts the first page of the nearby search and loads the map asynchronously.
     * The API reply and onMapReady can come in either order, which is why marker code checks that
     * mMap is initialized.
     */
    override fun onLocationReceived(location: Location) {
        Logger.d("Found location " + location.latitude + " " + location.longitude)
        latitude = location.latitude
        longitude = location.longitude
        isCurrentLocation = true
        searchNearbyGrounds(location.latitude, location.longitude, null, null, null)
        val mapFragment =
                supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // Only one fix is needed, so updates stop as soon as it arrives.
        stopLocationUpdates() //stop the location update request after a location is found
    }

    /**
     * Builds the clustering setup once the map exists. Camera idle events recluster, and marker
     * clicks and info windows go through the cluster manager. The my-location layer is turned on
     * only when both location permissions are granted.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Logger.d("onMapReady")
        mMap = googleMap
        mMap.setOnMapClickListener { Logger.d("On map click") }
        clusterManager = ClusterManager(this, mMap)
        clusterManager?.renderer =
                InfoMarkerRenderer(this, mMap, clusterManager, R.drawable.ic_ground_pin_active)
        mMap.setOnCameraIdleListener { clusterManager?.onCameraIdle() }
        if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            mMap.isMyLocationEnabled = true
        }

        mMap.setOnMarkerClickListener(clusterManager)
        // Uses the default window frame (getInfoWindow returns null) with custom contents. The
        // contents show the marker title as the name and the snippet, which showGroundMarkers sets
        // to the distance in km.
        clusterManager!!.markerCollection.setOnInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? {
                return null
            }

            override fun getInfoContents(marker: Marker): View {
                val info: View = LayoutInflater.from(this@CityGroundSearchActivityKt).inflate(R.layout.raw_info_window, null)
                val tvName = info.findViewById<View>(R.id.tvName) as TextView
                val tvDistance = info.findViewById<View>(R.id.tvDistance) as TextView
                tvDistance.visibility = View.VISIBLE
                tvName.text = marker.title
                tvDistance.text = marker.snippet
                return info

            }
        })

        // The marker tag is cast to GroundClusterItem, and a null tag is ignored. Its itemPosition
        // is the adapter index given in showGroundMarkers, so a map click acts like a click on
        // that list row.
        mMap.setOnInfoWindowClickListener { marker ->
            Logger.d("setOnInfoWindowClickListener------")
            val mi = marker.tag as GroundClusterItem?
            if (mi != null) {
                onGroundItemClick(mi.itemPosition)
            }
        }
        // Hands the map's info window calls to the marker manager, which forwards them to the
        // collection adapter set above.
        mMap.setInfoWindowAdapter(clusterManager?.markerManager)
    }

    /**
     * In a tournament, a click toggles the row. Deselecting removes it by id or name, and
     * selecting adds it unless an equal Ground is already present. The bottom bar then follows the
     * selection size. Otherwise the ground at that position is put on the launching intent under
     * "extra_ground_id" and returned.
     */
    fun onGroundItemClick(position: Int) {
        if (isTournament) {
            // The !! throws if the adapter or the row at this position is missing.
            if (searchGroundAdapter?.data?.get(position)?.isSelected!!) {
                removeSelectedGround(
                        searchGroundAdapter?.data?.get(position)!!.pkGroundId,
                        searchGroundAdapter?.data?.get(position)!!.groundName
                )
                searchGroundAdapter?.data?.get(position)?.isSelected = false
                searchGroundAdapter?.notifyItemChanged(position)
            } else {
                if (!groundSelected.contains(searchGroundAdapter?.data?.get(position)!!)) {
                    groundSelected.add(searchGroundAdapter?.data?.get(position)!!)
                }
                searchGroundAdapter?.notifyItemChanged(position)
                searchGroundAdapter?.data?.get(position)?.isSelected = true
            }

            if (groundSelected.size > 0) {
                layBottom.visibility = View.VISIBLE
                updateSelectedGroundsText()
            } else {
                layBottom.visibility = View.GONE
            }
        } else {
            val ground = searchGroundAdapter?.data?.get(position)
            edtSearch.setText(ground?.groundName)
            val intent = intent
            intent.putExtra("extra_ground_id", ground)
            setResult(Activity.RESULT_OK, intent)
            supportFinishAfterTransition()

        }
    }

    /**
     * Null coordinates skip the recentering, but a requested zoom to level 10 still runs.
     * Clustering is then recomputed for the new view.
     */
    fun moveCameraTo(latitude: Double?, longitude: Double?, setZoom: Boolean) {
        if (latitude != null && longitude != null) {
            val latLng = LatLng(latitude, longitude)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
        if (setZoom) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(10f))
        }
        clusterManager?.cluster()
    }

    /**
     * Removes at most one entry, the first whose id matches (only when pkGroundId is above 0) or
     * whose name matches. The break is required because removing during the indices loop shifts
     * the later elements. With id 0 and name "X", only names are compared.
     */
    fun removeSelectedGround(pkGroundId: Int, groundName: String) {
        for (j in groundSelected.indices) {
            if (pkGroundId > 0 && groundSelected[j].pkGroundId == pkGroundId) {
                groundSelected.removeAt(j)
                break
            }
            if (groundSelected[j].groundName == groundName) {
                groundSelected.removeAt(j)
                break
            }
        }
    }

    /**
     * Replaces all markers with one cluster item per current adapter row, carrying the name, a
     * "distance km" snippet and the row index. The camera moves to the last row's coordinates.
     * With no rows it does not move, but it still zooms.
     */
    fun showGroundMarkers() {
        if (!::mMap.isInitialized) return
        if (searchGroundAdapter?.data != null) {
            mMap.clear()
            clusterManager?.clearItems()
            val grounds = searchGroundAdapter?.data!!
            var ground: Ground? = null
            for (i in grounds.indices) {
                val current = grounds[i]
                ground = current
                val groundClusterItem = GroundClusterItem(
                        current.latitude,
                        current.longitude,
                        current.groundName,
                        current.distance.toString() + " km",
                        i, current
                )
                // Add cluster items (markers) to the cluster manager.
                clusterManager?.addItem(groundClusterItem)
            }
            moveCameraTo(ground?.latitude, ground?.longitude, true)
        }
    }
}

/*
 * Shows one range's bookable slots grouped by day, fetched from the server either for every day or
 * for one chosen date, and lets the user open the booking screen for a single slot or for a whole
 * day. onCreate calls initViews, which reads the intent extras, sets up the legend strip and day
 * list, and then makes the first loadGroundSlots call; bindWidgetEventHandler then wires the
 * clicks. Picking a date, resetting it and swiping to refresh all end in loadGroundSlots, which
 * reads the date from tvSlotDate and swaps in a new adapter and list on each successful response.
 * When the booking screen returns RESULT_OK, this screen passes RESULT_OK to its own caller and
 * closes.
 */
package com.norvirex.norvirex.booking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.DateTimePicker
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.SplashActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.RangeListModel
import com.norvirex.norvirex.model.SlotData
import com.norvirex.norvirex.model.SlotPerDayData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.range_wise_slot_details_list.*

import java.util.ArrayList

/**
 * Acts as its own date-picker listener and swipe-refresh listener, so onDatePicked and onRefresh
 * both lead back to loadGroundSlots.
 */
class RangeWiseSlotDetailsActivityKt : BaseActivity(), DateTimePicker.DateTimePickerListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read from the "extra_range_details" extra; its slotConfigId picks which slots are fetched
     * (-1 when absent), and its fromDate/toDate limit scrollToToday.
     */
    var rangeListModel: RangeListModel? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * Passed unchanged to every booking intent as "extra_ground_details"; comes from the intent,
     * or is built from a bare id and name in initViews.
     */
    var ground: BookGroundModel? = null
    /**
     * Replaced by a fresh instance on each successful load; the child-click handler reads its data
     * with !!, so a click needs at least one finished load.
     */
    var dayWiseSlotsAdapterKt: DayWiseSlotsAdapterKt? = null
    var legendsAdapter: LegendsAdapter? = null
    var isUpdate: Boolean = false
    /**
     * Shared by both booking launches; onActivityResult only reacts to results carrying this code.
     */
    private val RESULT_REQUEST_CODE = 5
    /**
     * Holds the last parsed server list; scrollToToday searches it by index, and the indexes match
     * the positions in the list.
     */
    var slotPerDayList = ArrayList<SlotPerDayData>()
    /**
     * Handed to each new DayWiseSlotsAdapterKt, which calls back here for single-slot taps and
     * onboarding requests.
     */
    val onSlotBookListener = object : DayWiseSlotsAdapterKt.OnSlotBookListener {
        override fun onSingleSlotBook(slotPerDayData: SlotPerDayData, slotData: SlotData) {
            Logger.d("slotData.isSlotBook ${slotData.isSlotBook}")
            // Only status 0 (Available) and 3 (Half Booked) open the booking screen, matching the
            // codes in createLegendFilters; status 1 (Booked) taps are ignored.
            if (slotData.isSlotBook == 0 || slotData.isSlotBook == 3) {
                val intentSlotDetail =
                    Intent(this@RangeWiseSlotDetailsActivityKt, BookSlotActivityMainKt::class.java)
                intentSlotDetail.putExtra(
                    "extra_all_slot_data",
                    slotPerDayData
                )
                // A single-slot booking sends both the day and the chosen slot, with the all-day
                // flag set to false.
                intentSlotDetail.putExtra("extra_slot_data", slotData)
                intentSlotDetail.putExtra(
                    "extra_is_all_day_book",
                    false
                )
                intentSlotDetail.putExtra(
                    "extra_ground_details",
                    ground
                )
                // The result comes back through onActivityResult under RESULT_REQUEST_CODE.
                startActivityForResult(intentSlotDetail, RESULT_REQUEST_CODE)
                Utils.activityChangeAnimationSlide(this@RangeWiseSlotDetailsActivityKt, true)
            }
        }

        // The adapter supplies the anchor view; showHelpShowcase does nothing when it is null.
        override fun showBookOnBoarding(view: View?) {
            showHelpShowcase(view)
        }

    }

    fun bindWidgetEventHandler() {
        rvLegends.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }
        })

        // Among child clicks, only tvBookAllDay is acted on; it opens booking for the whole day
        // without an "extra_slot_data" extra.
        rvList.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                // position indexes the current adapter's data, which is the slotPerDayList from
                // the latest load.
                val item = dayWiseSlotsAdapterKt!!.data[position] as SlotPerDayData
                when (view?.id) {
                    R.id.tvBookAllDay -> {
                        val intentSlotDetail =
                            Intent(this@RangeWiseSlotDetailsActivityKt, BookSlotActivityMainKt::class.java)
                        intentSlotDetail.putExtra(
                            "extra_all_slot_data",
                            item
                        )
                        intentSlotDetail.putExtra(
                            "extra_is_all_day_book",
                            true
                        )
                        intentSlotDetail.putExtra(
                            "extra_ground_details",
                            ground
                        )
                        startActivityForResult(intentSlotDetail, RESULT_REQUEST_CODE)
                        Utils.activityChangeAnimationSlide(this@RangeWiseSlotDetailsActivityKt, true)
                    }
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }

        })

        // The current text becomes the picker's starting date; openDatePicker parses it as
        // dd-MM-yyyy.
        tvSlotDate.setOnClickListener {
            openDatePicker(tvSlotDate.text.toString())
        }


        // Clearing the date makes the next load send "-1" in place of a date, and that load also
        // scrolls to today; the reset button hides again until a date is picked.
        tvReset.setOnClickListener {
            tvSlotDate.text = ""
            tvReset.visibility = View.GONE
            tvReset.setTextColor(ContextCompat.getColor(this@RangeWiseSlotDetailsActivityKt, R.color.sign_up_text_light))
            loadGroundSlots()
        }
    }

    /**
     * Codes "0", "1" and "3" are the same isSlotBook values that onSingleSlotBook checks; all
     * start unselected.
     */
    fun createLegendFilters(): List<FilterModel> {
        val filters = ArrayList<FilterModel>()
        filters.add(FilterModel("0", "Available", false))
        filters.add(FilterModel("1", "Booked", false))
        filters.add(FilterModel("3", "Half Booked", false))
        return filters
    }


    /**
     * Shows a blocking progress dialog, then requests the slots with the range's slotConfigId (or
     * -1) and the picked date converted from dd-MM-yyyy to yyyy-MM-dd, or "-1" when no date is
     * set.
     */
    fun loadGroundSlots() {
        val dialog = Utils.showProgress(this, true)
        val apiCallAsync = NorviRex.apiClient.getRangeDetailsById(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            rangeListModel?.slotConfigId ?: -1,
            if (tvSlotDate.text.isNullOrEmpty()) "-1" else Utils.getDefaultTimeZoneDate(tvSlotDate.text.toString(), "dd-MM-yyyy", "yyyy-MM-dd")
        )
        // The "getGroundSlotConfig" tag is what onStop cancels.
        ApiCallManager.enqueue("getGroundSlotConfig", apiCallAsync, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                // Both the progress dialog and the swipe spinner are cleared before branching, so
                // error and success paths both stop them.
                Utils.hideProgress(dialog)
                swipeLayout.isRefreshing = false

                if (err != null) {
                    Logger.d("getGroundSlotConfig $err")
                    // On error the list is swapped for the empty view, which shows the server's
                    // message.
                    emptyViewVisibility(true, err.message!!)
                    return
                }

                Logger.d("getGroundSlotConfig  $baseResponse")
                val baseGroundSlotResponse = baseResponse
                // A response with no jsonArray changes nothing: the old list, adapter and views
                // stay as they were.
                if (baseGroundSlotResponse?.jsonArray != null) {
                    // The TypeToken carries the generic ArrayList<SlotPerDayData> type to Gson.
                    val slotTimeList = object : TypeToken<ArrayList<SlotPerDayData>?>() {}.type
                    val groundSlotTime = Gson().fromJson<Any>(
                        baseGroundSlotResponse.jsonArray.toString(),
                        slotTimeList
                    ) as ArrayList<SlotPerDayData>?
                    slotPerDayList = groundSlotTime!!
                    // A new adapter is built for every response rather than updating the old one,
                    // and the legend selection is reset alongside it.
                    dayWiseSlotsAdapterKt = DayWiseSlotsAdapterKt(
                        R.layout.raw_booking_amount_per_day,
                        slotPerDayList, onSlotBookListener
                    )
                    legendsAdapter?.reset()
                    rvList.adapter = dayWiseSlotsAdapterKt
                    // Only unfiltered loads scroll to today; the 500 ms delay gives the newly set
                    // adapter time to lay out before smoothScrollToPosition runs.
                    if (tvSlotDate.text.isNullOrEmpty()) {
                        Handler().postDelayed({
                            scrollToToday()
                        }, 500)
                    }
                    // An empty list shows the empty view with a blank message.
                    emptyViewVisibility(slotPerDayList.isEmpty(), "")

                    invalidateOptionsMenu()
                }
            }
        })
    }

    /**
     * isShow true swaps lnrData for the empty state (image plus msg, with no title or button);
     * false shows the data. Both branches keep layoutBottom hidden.
     */
    fun emptyViewVisibility(isShow: Boolean, msg: String) {
        if (!isShow) {
            viewEmpty.visibility = View.GONE
            lnrData.visibility = View.VISIBLE
            layoutBottom.visibility = View.GONE

        } else {
            viewEmpty.visibility = View.VISIBLE
            lnrData.visibility = View.GONE
            layoutBottom.visibility = View.GONE
            ivImage.visibility = View.VISIBLE
            btnAction.visibility = View.GONE
            tvTitle.visibility = View.GONE
            ivImage.setImageResource(R.drawable.ic_manage_bookings_blankstate)
            tvDetail.text = msg
        }
    }

    /**
     * Must run after setContentView because it reaches the layout's views directly, and it ends
     * with the first load, after every field it needs is set.
     */
    fun initViews() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green_background_color, R.color.orange_dark, R.color.blue)
        rvList.layoutManager = LinearLayoutManager(this)

        if (intent != null && intent.hasExtra("extra_range_details")) {
            val extras = intent.extras
            rangeListModel = extras?.get("extra_range_details") as RangeListModel?
            title = rangeListModel?.rangeName
        }

        if (intent != null && intent.hasExtra("extra_ground_details")) {
            val extras = intent.extras
            ground = extras?.get("extra_ground_details") as BookGroundModel?
        }

        // A start date set here filters the first load by that date, so that load skips
        // scrollToToday; tvReset is not shown for it.
        if (intent != null && intent.hasExtra("extra_init_date")) {
            val extras = intent.extras
            val initDate = extras?.get("extra_init_date") as String?
            tvSlotDate.text = initDate
        }

        // Used only when no full ground object was passed; a missing id becomes -1 and a missing
        // name an empty string.
        if (ground == null && intent != null && intent.hasExtra("extra_ground_id")) {
            ground = BookGroundModel()
            ground?.bookingAppGroundId = intent.extras?.getInt("extra_ground_id", -1)!!
            ground?.name = intent.extras?.getString("extra_ground_name", "")
        }

        layoutBottom.visibility = View.GONE
        rvLegends.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvLegends.isNestedScrollingEnabled = false
        val adapter = LegendsAdapter(R.layout.raw_legends, createLegendFilters())
        legendsAdapter = adapter
        // Padding of 12dp on the left, top and right, with none at the bottom.
        rvLegends.setPadding(Utils.convertDp2Pixels(this, 12), Utils.convertDp2Pixels(this, 12), Utils.convertDp2Pixels(this, 12), 0)
        rvLegends.adapter = legendsAdapter
        loadGroundSlots()
    }

    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * Runs only when today falls within the range's fromDate..toDate; it scrolls to the first day
     * whose slotDate equals today as dd-MM-yyyy and stops at that first match.
     */
    fun scrollToToday() {
        if (Utils.checkGivenDateIsBetween(Utils.getCurrentDateByFormat("dd-MM-yyyy"), rangeListModel?.fromDate, rangeListModel?.toDate)) {
            for (i in 0 until slotPerDayList.size) {
                if (slotPerDayList[i].slotDate.equals(Utils.getCurrentDateByFormat("dd-MM-yyyy"), false)) {
                    rvList.smoothScrollToPosition(i)
                    return
                }
            }
        }
    }

    /**
     * The language button switches the guide language and rebuilds the showcase on the same
     * anchor; tapping the anchor itself just hides it.
     */
    private fun onShowcaseClick(view: View, id: Int, clickedView: View?) {
        if (id == R.id.tvShowCaseLanguage) {
            Utils.setAppGuideLanguage(this)
            showcaseViewBuilder!!.hide()
            showHelpShowcase(view)
        } else if (id == view.id) {
            hideShowCase()
        }
    }

    fun openDatePicker(initDate: String) {
        val dateTimePicker = DateTimePicker(this)
        val date = Utils.getDateFromString(initDate, "dd-MM-yyyy")
        dateTimePicker.showDatePicker(
            this, "dd-MM-yyyy",
            0,
            0,
            date.time
        )

    }

    /**
     * Records the help flag as shown before displaying it, and hides any previous showcase first
     * so only one stays on screen.
     */
    fun showHelpShowcase(anchorView: View?) {
        if (anchorView == null) {
            return
        }

        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("pref_key_booking_slot_help", true)
        val showcaseListener = ShowcaseListener { clickedId, clickedView -> onShowcaseClick(anchorView, clickedId, clickedView) }
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, anchorView!!)
        showcaseViewBuilder!!
            .setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, R.string.book_title))
            .setDescription(Utils.getLocaleString(this, R.string.book_help))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseListener)
            .setHideOnTargetClick(anchorView!!.id, showcaseListener)
            .hasNextButton(true)
            .hasSkipButton(true)
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 1))
        showcaseViewBuilder!!.show()

    }

    /**
     * A successful booking (RESULT_OK with code 5) is passed up as RESULT_OK and this screen
     * closes, so the caller can refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_REQUEST_CODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Up navigation goes through the same back handling as the system back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // If this is the last activity,
        // start splash first.
        if (Utils.isLastActivity(this)) {
            startActivity(Intent(this, SplashActivity::class.java))
        }
        // Runs in both cases, so this screen always closes, with the slide animation.
        Utils.finishActivitySlide(this)
    }

    /**
     * A picked date shows the reset button in the win_team colour and reloads the slots for that
     * date.
     */
    override fun onDatePicked(date: String?) {
        tvSlotDate.text = date
        tvReset.visibility = View.VISIBLE
        tvReset.setTextColor(ContextCompat.getColor(this,R.color.win_team))
        loadGroundSlots()
    }

    /**
     * Only the date picker is used here, so the time and date-time callbacks are left empty.
     */
    override fun onDateTimePicked(dateTime: String?) {
    }

    override fun onTimePicked(time: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.range_wise_slot_details_list)
        initViews()
        bindWidgetEventHandler()
    }

    /**
     * A swipe refresh reloads with whatever date is currently shown, or for all days when none is
     * set.
     */
    override fun onRefresh() {
        loadGroundSlots()
    }

    /**
     * Cancels pending calls by tag before stopping, including the slot load started by
     * loadGroundSlots.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("getGroundSlotConfig")
        ApiCallManager.cancelCall("deleteRange")
        ApiCallManager.cancelCall("updateRange")
        super.onStop()
    }
}

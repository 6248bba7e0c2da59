/*
 * Shows one player's dismissal types as a pie chart with a hand-built legend and a total-wickets
 * note. The data is either passed in through intent extras or fetched from one of four API
 * endpoints, chosen by the extras. onCreate reads the extras, sets up the chart, then either draws
 * the supplied list or starts a load. A loaded PlayerTypeOfWicketGraph holds all, lhb and rhb
 * lists, and the filter index from onApplyFilter picks which list is redrawn. isLoading and
 * reloadOnRestart link onStop, which cancels the request, to onRestart, which fetches again.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TableRow
import androidx.fragment.app.DialogFragment
import com.norvirex.android.util.ColorUtils
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.chart.WormMarkerView
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.HighlightsData
import com.norvirex.norvirex.model.OutTypeGraph
import com.norvirex.norvirex.model.PlayerTypeOfWicketGraph
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_player_types_of_wickets.*
import org.json.JSONException
import retrofit2.Call
import java.text.DecimalFormat

/**
 * Implements InsightsFilter, whose onApplyFilter receives a filter index plus a filter type tag
 * and redraws the chart from the matching list.
 */
class PlayerTypesOfWicketsActivityKt : BaseActivity(), InsightsFilter {
    /**
     * Set only when a "ball_type" extra is present, and checked only when the tournament flag is
     * off.
     */
    var isUpcomingInsight = false
    var playerId: Int = 0
    var teamId: Int = 0

    var matchId: Int = 0
    var matchInning: Int = 0
    /**
     * These stay null unless the tournament extras are read, yet the tournament bowling call
     * force-unwraps both.
     */
    private var tournamentId: Int? = null
    private var extraGroundId: Int? = null
    private var filterType: String? = null

    internal var dialog: Dialog? = null

    /**
     * Filter index where 0 is all batters, 1 is left-handed and 2 is right-handed; any other value
     * falls back to all.
     */
    private var selectedFilter = 0
    /**
     * Filled only by a successful load; updateChartForFilter force-unwraps it, so a filter can
     * only be applied after a response arrives.
     */
    internal var typeOfWicketGraph: PlayerTypeOfWicketGraph? = null
    internal var itemFilter: MenuItem? = null
    private var filterCountView: TextView? = null
    private var filterData: ArrayList<FilterModel>? = null
    private var filterDataList: ArrayList<OutTypeGraph>? = null
    private var typeface: Typeface? = null
    /**
     * Is true from enqueue until the response is handled; onStop copies it into reloadOnRestart.
     */
    private var isLoading = false
    private var reloadOnRestart = false

    var isTournamentPlayerWagonWheel = false
    var isShowFilter = false
    /**
     * Tag sent to the filter dialog and compared, ignoring case, in onApplyFilter so that results
     * for other filter types are ignored.
     */
    val FILTER_TYPE_OF_WICKETS = "filterTypesOfWickets"

    var overs = ""
    var playerName = ""
    var cardType = ""
    var ballType = "TENNIS"
    /**
     * Inning sent to the upcoming-insights endpoint; kept apart from matchInning, which the
     * tournament calls use.
     */
    var matchInnigs: Int = 1
    /**
     * readIntentExtras must run before initPieChart, because it loads the typeface that the chart,
     * legend and no-data paint are styled with.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        setContentView(R.layout.activity_player_types_of_wickets)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        readIntentExtras()
        initPieChart(chartTypeOfWicket)

        // A non-empty supplied list is drawn directly with no network call, so typeOfWicketGraph
        // stays null in this mode.
        if (filterDataList != null && filterDataList!!.size > 0) {
            showTypeOfWicketChart(filterDataList)
        } else {
            loadTypeOfWicketsData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu, and so the filter, appears only when no list was supplied; the filter item
        // follows isShowFilter, which is why the load calls invalidateOptionsMenu after setting
        // it.
        if (intent.hasExtra("filter_data_list").not()) {
            menuInflater.inflate(R.menu.menu_search, menu)
            itemFilter = menu.findItem(R.id.action_filter)
            menu.findItem(R.id.action_search).isVisible = false
            itemFilter!!.isVisible = isShowFilter

            // The filter item's action view holds the txtCount badge; a click on that view, not
            // the menu callback, opens the dialog.
            menu.findItem(R.id.action_filter).actionView.apply {
                filterCountView = findViewById<View>(R.id.txtCount) as TextView
                updateFilterCount(selectedFilter)

                this.setOnClickListener { view ->
                    showFilterDialog(this@PlayerTypesOfWicketsActivityKt, view)
                }
            }
        }
        return true
    }

    private fun showFilterDialog(activity: PlayerTypesOfWicketsActivityKt, view: View) {
        // Ensures filter_data is a filled list before it goes into the bundle.
        activity.initFilterItems()
        val fragment = FilterDialogFragmentKt.newInstance()
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        val bundle = Bundle()
        bundle.putString("dialog_title", activity.getString(R.string.type_of_wicket))
        bundle.putString("filterType", activity.FILTER_TYPE_OF_WICKETS)
        bundle.putParcelableArrayList("filter_data", activity.filterData)
        bundle.putInt("selectedFilter", activity.selectedFilter)
        bundle.putString("filterExtraNote", activity.getString(R.string.info_msg_for_lhb_rhb))
        fragment.arguments = bundle
        fragment.isCancelable = true

        fragment.show(activity.supportFragmentManager, "fragment_alert")
    }

    /**
     * Ignores a null index and other filter types; invalidateOptionsMenu rebuilds the menu, and
     * onCreateOptionsMenu resets the badge from selectedFilter.
     */
    override fun onApplyFilter(o: Int?, sFilterType: String?) {
        if (o != null) {
            if (sFilterType.equals(FILTER_TYPE_OF_WICKETS, ignoreCase = true)) {
                o.let {
                    selectedFilter = it
                    updateChartForFilter()
                    updateFilterCount(selectedFilter)
                    invalidateOptionsMenu()
                }
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has found the badge view; the update is posted to the
     * UI thread.
     */
    fun updateFilterCount(count: Int) {
        filterCountView?.let {
            runOnUiThread {
                updateFilterCountLabel(count, this)
            }
        }
    }

    private fun updateFilterCountLabel(count: Int, activity: PlayerTypesOfWicketsActivityKt) {
        // The badge counts active filters rather than showing the index, so index 2 shows "1" and
        // index 0 hides the badge.
        if (0 == count) {
            activity.filterCountView!!.visibility = View.GONE
        } else {
            activity.filterCountView!!.visibility = View.VISIBLE
            activity.filterCountView!!.text = 1.toString()
        }

    }

    /**
     * Maps the index to one list, for example 2 → typeOfWicketGraph.rhb, then redraws the chart
     * and legend from it.
     */
    private fun updateChartForFilter() {
        when (selectedFilter) {
            0 -> {
                showTypeOfWicketChart(typeOfWicketGraph!!.all)
            }
            1 -> {
                showTypeOfWicketChart(typeOfWicketGraph!!.lhb)
            }
            2 -> {
                showTypeOfWicketChart(typeOfWicketGraph!!.rhb)
            }
            else -> {
                showTypeOfWicketChart(typeOfWicketGraph!!.all)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home sets RESULT_OK and closes with a slide transition; the item is still passed to
        // super.
        if (item.itemId == android.R.id.home) {
            setResult(RESULT_OK)
            Utils.finishActivitySlide(this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Records whether a request was in flight, hides its progress dialog and cancels the call by
     * tag, so onRestart refetches only an interrupted load.
     */
    override fun onStop() {
        super.onStop()
        reloadOnRestart = isLoading
        if (reloadOnRestart) Utils.hideProgress(dialog)
        ApiCallManager.cancelCall("getPlayerTypesOfWicketsData")
    }

    override fun onRestart() {
        super.onRestart()
        if (reloadOnRestart) {
            reloadOnRestart = false
            loadTypeOfWicketsData()
        }
    }

    /**
     * The tournament flag is checked first, then cardType. For example, a tournament match with
     * cardType matching TYPE_BOWLING (ignoring case) uses the tournament bowler endpoint with
     * tournament, ground, match and inning ids. Without the flag, the presence of "ball_type"
     * picks the upcoming endpoint over the plain player/team one.
     */
    private fun loadTypeOfWicketsData() {
        val call: Call<JsonObject>
        if (isTournamentPlayerWagonWheel) {
            if (cardType.equals(HighlightsData.newInstance().TYPE_BOWLING, true)) {
                call = NorviRex.apiClient.getTournamentBowlerTypesOfWicketsData(
                    Utils.udid(this), NorviRex.getApp().accessToken,
                    tournamentId!!, extraGroundId!!, playerId, matchId, matchInning, filterType
                )
            } else {
                call = NorviRex.apiClient.getTournamentHighlightsTypesOfWicketsData(
                    Utils.udid(this), NorviRex.getApp().accessToken,
                    matchId, playerId, overs, matchInning, cardType
                )
            }
        } else {
            if (isUpcomingInsight) {
                call = NorviRex.apiClient.getUpcomingInsightsBowlerTypesOfWicketsData(
                    Utils.udid(this), NorviRex.getApp().accessToken,
                    playerId, ballType, matchInnigs
                )
            } else {
                call = NorviRex.apiClient.getBowlerTypesOfWicketsData(
                    Utils.udid(this), NorviRex.getApp().accessToken,
                    playerId, teamId
                )
            }
        }
        // The dialog is kept in a field so both the callback and onStop can hide it.
        dialog = Utils.showProgress(this, true)
        isLoading = true
        ApiCallManager.enqueue("getPlayerTypesOfWicketsData", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // On error the filter is disabled and an error bar is shown, while the chart keeps
                // whatever it already showed.
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    isLoading = false
                    isShowFilter = false
                    return
                }

                // The response payload is cast to a JsonObject and turned back into a string for
                // Gson to map.
                val json: JsonElement = response!!.data as JsonObject
                Logger.d("getPlayerTypesOfWicketsData $json")

                try {
                    val gson = Gson()
                    typeOfWicketGraph = gson.fromJson(
                        json.toString(),
                        PlayerTypeOfWicketGraph::class.java
                    )

                    // Only a non-empty "all" list enables the filter and draws the chart;
                    // otherwise the chart is cleared and the legend hidden.
                    if (typeOfWicketGraph != null && typeOfWicketGraph!!.all.isNotEmpty()) {
                        isShowFilter = true
                        showTypeOfWicketChart(typeOfWicketGraph!!.all)
                    } else {
                        chartTypeOfWicket!!.clear()
                        chartTypeOfWicket!!.clear()
                        chartTypeOfWicketLegend!!.removeAllViews()
                        chartTypeOfWicketLegend!!.visibility = View.GONE
                    }
                    invalidateOptionsMenu()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Reached after a successful parse or a caught JSONException, so the progress
                // dialog is closed in both cases.
                Utils.hideProgress(dialog)
                isLoading = false
            }
        })
    }

    private fun readIntentExtras() {
        // Missing extras fall back to 0 and "".
        playerId = intent.extras?.getInt("playerId", 0) ?: 0
        playerName = intent.extras?.getString("playerName", "") ?: ""
        if (intent.hasExtra("teamId")) teamId = intent.extras?.getInt("teamId", 0) ?: 0
        if (intent.hasExtra("cardType")) cardType = intent.extras?.getString("cardType", "") ?: ""
        if (intent.hasExtra("match_overs")) overs = intent.extras?.getString("match_overs", "") ?: ""

        if (intent.hasExtra("filter_data_list")) filterDataList =
            intent.extras?.getParcelableArrayList("filter_data_list")

        // The "ball_type" extra switches to upcoming mode and replaces the "TENNIS" default.
        // Bundle.getInt returns 0 for a missing "match_inning", so the fallback of 1 applies only
        // when the extras bundle is null.
        if (intent.hasExtra("ball_type")) {
            ballType = intent.extras?.getString("ball_type") ?: ""
            matchInnigs = intent.extras?.getInt("match_inning") ?: 1
            isUpcomingInsight = true
        }

        // The title is the player's name, and the typeface is loaded from an asset path held in a
        // string resource.
        title = playerName
        typeface = Typeface.createFromAsset(
            assets,
            getString(R.string.font_sourcesans_pro_regular)
        )

        // Tournament mode reads its own ids; "match_inning" here goes into matchInning, which is a
        // separate field from matchInnigs.
        if (intent.hasExtra("is_tournament_match") && intent.getBooleanExtra(
                "is_tournament_match",
                false
            )
        ) {
            isTournamentPlayerWagonWheel = true
            tournamentId = intent.extras?.getInt("tournament_id", 0)
            extraGroundId = intent.extras?.getInt("extra_ground_id", 0)
            matchId = intent.extras?.getInt("match_id", 0) ?: 0
            matchInning = intent.extras?.getInt("match_inning", 0) ?: 0
            filterType = intent.extras?.getString("filterType", "")
        }
    }

    /**
     * Converts dp to pixels for the current screen density, for example 16 dp at density 2.0 gives
     * 32 px.
     */
    fun dipToPixels(dipValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipValue,
            resources.displayMetrics
        )
    }

    /**
     * The chart's own legend is disabled in initPieChart, so these rows, built from its computed
     * colors and labels, are the only visible legend.
     */
    private fun populateLegend(layout: LinearLayout?, chart: PieChart) {
        layout!!.removeAllViews()
        val legend: Legend = chart.legend
        layout.visibility = View.VISIBLE
        val colors: IntArray = legend.colors
        // The last legend entry is the data set label, not a slice
        for (i in 0 until legend.colors.size - 1) {
            val row: TableRow =
                layoutInflater.inflate(R.layout.table_row_legend, layout, false) as TableRow
            layout.addView(row)
            val swatch: LinearLayout = row.getChildAt(0) as LinearLayout
            val textView: TextView = row.getChildAt(1) as TextView
            // Colors and labels are index-aligned, so row i pairs slice i's color with its
            // dismissal type.
            swatch.setBackgroundColor(colors[i])
            textView.text = legend.labels[i]
            textView.isSelected = true
        }
    }

    /**
     * Old data is cleared first. With no entries no data is set, so the chart shows its no-data
     * text and the legend is hidden.
     */
    private fun renderPieChart(
        chart: PieChart?,
        entries: ArrayList<PieEntry>?,
        legendLayout: LinearLayout?
    ) {
        if (!chart!!.isEmpty) {
            chart.clear()
        }
        if (entries!!.size > 0) {
            val dataSet = PieDataSet(entries, "")
            // Slices have no gaps between them, icons are off and a tapped slice shifts out by 2.
            dataSet.sliceSpace = 0f
            dataSet.setDrawIcons(false)
            dataSet.iconsOffset = MPPointF(0f, 40f)
            dataSet.selectionShift = 2f
            // Colors come from ColorUtils and are given to the slices in order.
            dataSet.setColors(*ColorUtils.getChartColor(this))

            val data = PieData(dataSet)
            // With percent values enabled, each slice shows a whole percentage, for example 3 of
            // 12 wickets shows "25 %".
            data.setValueFormatter(PercentFormatter(DecimalFormat("###,###,##0")))
            data.setValueTextSize(12f)
            data.setValueTextColor(
                resources.getColor(R.color.dark_gray)
            )
            data.setValueTypeface(typeface)
            chart.data = data
            chart.highlightValues(null)
            chart.invalidate()
            // Animates after invalidate, so the new data is drawn with its entrance animation.
            chart.animateXY(1500, 1500)

            // The legend is built after chart.data is set, because the chart computes its legend
            // entries from that data.
            populateLegend(legendLayout, chart)
        } else {
            legendLayout!!.removeAllViews()
            legendLayout.visibility = View.GONE
        }
    }

    /**
     * Builds the three options only once; their order must match the indices 0, 1 and 2 that
     * updateChartForFilter maps.
     */
    private fun initFilterItems() {
        if (filterData == null) {
            filterData = ArrayList()
        }
        filterData?.apply {
            if (filterData!!.size == 0) {
                filterData?.add(FilterModel("All Batter", true))
                filterData?.add(FilterModel("Left Handed Batter", false))
                filterData?.add(FilterModel("Right Handed Batter", false))
            }
        }
    }

    /**
     * Sets up a full pie with percentage values and no labels on the slices. Touch rotation is
     * switched on here but turned off again below, so the chart ends up not rotating.
     */
    fun initPieChart(chart: PieChart?) {
        chart!!.description.isEnabled = false
        chart.setDrawHoleEnabled(false)
        chart.rotationAngle = 0f
        // enable rotation of the chart by touch
        chart.isRotationEnabled = true
        chart.isHighlightPerTapEnabled = true
        chart.setUsePercentValues(true)

        val l = chart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.textColor = resources.getColor(R.color.white)
        l.typeface = typeface
        l.textSize = 14f
        l.setDrawInside(false)
        l.isEnabled = false

        // entry label styling
        chart.setEntryLabelColor(resources.getColor(R.color.pie_text))
        chart.setEntryLabelTypeface(typeface)
        chart.setEntryLabelTextSize(12f)
        chart.isRotationEnabled = false
        chart.setDrawEntryLabels(false)
        chart.tag = 1
        setNoChartMassage(chart)
    }

    /**
     * Styles the info paint the chart uses for its no-data text: 16 dp in size, a fixed gray color
     * and the loaded typeface.
     */
    fun setNoChartMassage(chart: Chart<*>) {
        val p = chart.getPaint(Chart.PAINT_INFO)
        val textSize = dipToPixels(16f)
        p.textSize = textSize
        p.color = resources.getColor(R.color.color_72797f)
        p.typeface = typeface
    }


    /**
     * A new marker view is attached on each call. The total counts every row, but only rows with
     * more than zero wickets become slices. For example, caught 3, bowled 0 and lbw 2 give a total
     * of 5 and two slices, the first labeled "caught" with data "caught : 3".
     */
    private fun showTypeOfWicketChart(chartData: List<OutTypeGraph?>?) {
        val mv = WormMarkerView(this@PlayerTypesOfWicketsActivityKt)
        mv.setChartView(chartTypeOfWicket)
        chartTypeOfWicket!!.marker = mv

        val entries = ArrayList<PieEntry>()

        var totalWicket = 0
        if (chartData != null && !chartData.isEmpty()) {
            for (i in chartData.indices) {
                totalWicket += chartData[i]!!.totalWickets.toInt()

                if (chartData[i]!!.totalWickets > 0)
                    entries.add(
                        PieEntry(
                            chartData[i]!!.totalWickets.toFloat(),
                            chartData[i]!!.dismisstypeType,
                            chartData[i]!!.dismisstypeType + " : " + chartData[i]!!.totalWickets
                        )
                    )
            }
            lnrTypeOfWicketNote.visibility = View.VISIBLE
            // The leading space separates the number from the note's label text.
            tvTypeOfWicketTotalWickets.text = " $totalWicket"
            renderPieChart(chartTypeOfWicket, entries, chartTypeOfWicketLegend)
        } else {
            // With no data the note is hidden, and the chart and legend are cleared.
            lnrTypeOfWicketNote.visibility = View.GONE
            // entries is always empty in this branch, so renderPieChart clears the chart and hides
            // the legend.
            if (!entries.isEmpty()) entries.clear()
            renderPieChart(chartTypeOfWicket, entries, chartTypeOfWicketLegend)
        }
    }
}

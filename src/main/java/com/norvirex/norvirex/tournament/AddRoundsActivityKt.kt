/*
 * Lets the user pick tournament rounds from two server-supplied lists, round robin and knockout,
 * and posts the picks for the tournament whose id arrives in the launching intent. onCreate reads
 * the intent extras in initViews, then loadRounds fetches all rounds, flags those matching the
 * rounds already chosen, and gives each non-empty list its own AddRoundAdapterKt. Tapping a row
 * changes that adapter's selection, and Done merges both adapters' selections into a JSON array of
 * round ids that addRounds sends. On success the screen returns RESULT_OK with a hasGroups flag
 * and closes. A switch on the same screen toggles a bonus point setting with its own request, and
 * tapping a section header expands or collapses its list with a short height animation.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddRoundsToTournamentRequestKt
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Round
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_rounds.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddRoundsActivityKt: ScreenCaptureActivity(), View.OnClickListener, InsightsFilter {
    /**
     * Progress dialog shared by loadRounds and addRounds. Each of them stores a new dialog here
     * before enqueuing, and its callback hides whichever dialog the field holds when the response
     * arrives.
     */
    internal var dialog: Dialog? = null
    /**
     * Created in loadRounds only when the round robin list from the server is not empty, so it can
     * stay null; onClick and hasGroupRounds read it through let for that reason.
     */
    internal var roundRobinAdapter: AddRoundAdapterKt? = null
    /**
     * Same rule as the round robin adapter: it is built only for a non-empty knockout list and may
     * otherwise stay null.
     */
    internal var roundKnockOutAdapter: AddRoundAdapterKt? = null
    /**
     * Read from the "tournament_id" extra in initViews and sent with the load, add and bonus point
     * requests.
     */
    internal var tournamentId = 0
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * Only a result carrying this code together with RESULT_OK makes onActivityResult pass OK
     * upward and close the screen.
     */
    private val requestCode = 561
    /**
     * Filled by loadRounds from the "roundRobin" array and handed to the adapter as its data, so
     * the isSelected flags set here are the ones the adapter shows.
     */
    internal var roundsRobin: ArrayList<Round> = ArrayList()
    internal var roundsKnockOut: ArrayList<Round> = ArrayList()
    /**
     * Starts as the rounds passed in "extra_tournament_rounds" and is used to preselect rows.
     * onClick and hasGroupRounds later overwrite it with the union of both adapters' selections.
     */
    internal var selectedRounds: ArrayList<Round> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_rounds)
        // The !! throws if the activity theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_activity_add_rounds)

        // initViews must run first, because loadRounds sends tournamentId and matches against
        // selectedRounds, and both are set there.
        initViews()
        loadRounds()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bedge_info, menu)
        val videoHelp = menu.findItem(R.id.action_video_help)
        if ("1" == "0") {
            videoHelp.isVisible = true
            // Posting defers the lookup until the menu item's view has been laid out, so
            // findViewById can return it for the showcase.
            Handler().post(Runnable {
                val menuItemView = findViewById<View>(R.id.action_video_help)
                displayFilterHelp(menuItemView)
            })
        } else {
            videoHelp.isVisible = false
        }

        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Home slides the screen out, info shows the rounds explanation, and video help opens the
     * player. The player gets the round group video id from the app's help video config, or the
     * string resource when that config is null.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> Utils.finishActivitySlide(this)
            R.id.action_info ->
                showInfoDialog()
            R.id.action_video_help -> {
                try {
                    val intent = Intent(
                        this,
                        VideoYouTubePlayerActivity::class.java
                    )
                    intent.putExtra("extra_video_id", (if (NorviRex.getApp().helpVideos != null) NorviRex.getApp().helpVideos.roundGroupVideo else getString(R.string.help_video_round_group)))
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }

        }
        // The base result is returned even for handled items.
        return super.onOptionsItemSelected(item)
    }

    private fun showInfoDialog() {
        Utils.showAlertNew(this, getString(R.string.rounds_title), getString(R.string.add_Rounds_msg), "", true, 4, getString(R.string.btn_ok), "", null, true)
    }

    /**
     * The help showcase appears at most once. The preference flag is checked first and set only
     * after the one second delay, when the showcase is actually shown.
     */
    private fun displayFilterHelp(helpView: View) {
        Logger.d("displayFilterHelp " + PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("key_video_help", false))
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("key_video_help", false))
            return

        val handler = Handler()
        handler.postDelayed({
            showVideoHelpShowcase(helpView)
            PreferenceUtil.getInstance(applicationContext, AppConstants.APP_PREF).putBoolean("key_video_help", true)
        }, 1000)
    }

    /**
     * isEnable is 1 or 0, as sent by the switch listener. A failure shows the server's error
     * message, and a success shows the "message" field of the response data.
     */
    private fun setBonusPointStatus(isEnable: Int) {
        val dialog = Utils.showProgress(this, true)
        val call = NorviRex.apiClient.enableDisableBonusPoint(Utils.udid(this),
            NorviRex.getApp().accessToken, tournamentId, isEnable)
        ApiCallManager.enqueue("enable_bonus_point_option", call, object : CallbackAdapter() {
            override fun onApiResponse(
                err: ErrorResponse?,
                response: BaseResponse?
            ) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    val message = err.message
                    CommonUtilsKt.showBottomErrorBar(this@AddRoundsActivityKt,
                        message)
                } else {
                    try {
                        // The response data is turned into a string and parsed again as an
                        // org.json object. A parse failure is only printed, so no bar is shown.
                        val jsonObject = response!!.data.toString()
                        val obj = JSONObject(jsonObject)
                        Logger.d("enable_bonus_point_option $obj")
                        val message = obj.optString("message")
                        CommonUtilsKt.showBottomSuccessBar(this@AddRoundsActivityKt,
                            "", message)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

        })
    }

    /**
     * Applies the chosen language and then shows the info dialog again.
     */
    override fun onApplyFilter(selectedLanguageId: Int?, selectedLanguageCode: String?){
        Utils.setMultiLang(this, selectedLanguageId!!)
        showInfoDialog()
    }

    private fun initViews() {
        // Casting with as Int throws if the extra is missing or is not an Int.
        tournamentId = this.intent.extras?.get("tournament_id") as Int
        selectedRounds = this.intent.extras!!.get("extra_tournament_rounds") as ArrayList<Round>

        // Done starts visible only when rounds were already chosen. Any row tap in either list
        // makes it visible later.
        if(selectedRounds.size>0) {
            btnDone.visibility = View.VISIBLE
        }
        else {
            btnDone.visibility = View.GONE
        }

        rvRoundRobin.setBackgroundColor(ContextCompat.getColor(this,R.color.background_color_old) )
        rvRoundRobin.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Each tap passes the position and that row's Round to the adapter, which keeps the
        // selection. The !! relies on a list having rows only after its adapter has been set.
        rvRoundRobin.addOnItemTouchListener(object: OnItemClickListener(){
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                roundRobinAdapter!!.onRoundClick(position, roundRobinAdapter!!.data[position] as Round)
                btnDone.visibility = View.VISIBLE
            }

        })

        rvKnockOut.setBackgroundColor(ContextCompat.getColor(this,R.color.background_color_old) )
        rvKnockOut.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvKnockOut.addOnItemTouchListener(object: OnItemClickListener(){
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                roundKnockOutAdapter!!.onRoundClick(position, roundKnockOutAdapter!!.data[position] as Round)
                btnDone.visibility = View.VISIBLE
            }

        })

        rvRoundRobin.isNestedScrollingEnabled = false
        rvKnockOut.isNestedScrollingEnabled = false
        btnDone.setOnClickListener(this)
        tvRoundRobin.setOnClickListener(this)
        tvKnockOut.setOnClickListener(this)
    }

    /**
     * Style for an open section: white text on dark gray with an up arrow. resetSectionHeader
     * restores the closed style.
     */
    fun  highlightSectionHeader(tv: TextView) {
        tv.setTextColor(ContextCompat.getColor(this, R.color.white))
        tv.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_gray))
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0)
    }

    fun resetSectionHeader(tv: TextView) {
        tv.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
        tv.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_down_gray, 0)
    }
    /**
     * Starts from the current measured height and shrinks it linearly each frame. For example, 400
     * px at interpolated time 0.25 gives 400 - 100 = 300. On the last frame the view is set to
     * GONE instead of height 0, which is the state onClick checks to decide between expand and
     * collapse.
     */
    fun collapse(v: View) {
        val initialHeight = v.measuredHeight

        // Shrinks the view to nothing, then hides it
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        a.duration = 200
        v.startAnimation(a)
    }
    fun expand(v: View) {
        // Measures with the parent's exact width and unbounded height to find the height the
        // content wants.
        v.measure(
            View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = v.measuredHeight

        // The view starts at 1 px rather than 0 and is made visible before the animation, so the
        // list grows from almost nothing.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        // Grows the view from its minimal height up to the measured height
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Height grows linearly: a target of 400 px gives 200 at interpolated time 0.5.
                // The last frame switches to WRAP_CONTENT so the list can resize if its content
                // changes later.
                v.layoutParams.height = if (interpolatedTime == 1f)
                    ViewGroup.LayoutParams.WRAP_CONTENT
                else
                    (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        a.duration = 200
        v.startAnimation(a)
    }

    /**
     * Done rebuilds selectedRounds from both adapters and submits only when at least one round is
     * picked. A header tap toggles its section.
     */
    override fun onClick(p0: View?) {
        when(p0!!.id) {
            R.id.btnDone -> {
                selectedRounds.clear()
                roundRobinAdapter?.let { selectedRounds.addAll(it.selectedRounds) }
                roundKnockOutAdapter?.let { selectedRounds.addAll(it.selectedRounds) }
                if(selectedRounds.size==0) {
                    CommonUtilsKt.showBottomErrorBar(this,getString(R.string.msg_add_rounds))
                }
                else {
                    submitSelectedRounds(selectedRounds)
                }
            }
            R.id.tvRoundRobin -> {
                // The open or closed state comes from visibility alone. GONE is set only on the
                // last frame of collapse, so a tap during a running collapse still sees VISIBLE
                // and collapses again.
                if(rvRoundRobin.visibility == View.GONE) {
                    highlightSectionHeader(tvRoundRobin)
                    expand(rvRoundRobin)
                }
                else {
                    resetSectionHeader(tvRoundRobin)
                    collapse(rvRoundRobin)
                }
            }
            R.id.tvKnockOut -> {
                if(rvKnockOut.visibility == View.GONE) {
                    highlightSectionHeader(tvKnockOut)
                    expand(rvKnockOut)
                }
                else {
                    resetSectionHeader(tvKnockOut)
                    collapse(rvKnockOut)
                }
            }
        }
    }

    /**
     * Builds one {"round_id": id} object per selected round. contains compares JsonObject members,
     * so a round id that repeats is added only once. For example, ids 3, 5, 3 produce two entries.
     */
    private fun submitSelectedRounds(selectedRounds:ArrayList<Round>){
        var sRounds = ""
        val roundsJSONArray = JsonArray()
        for (i in selectedRounds.indices) {
            val roundJSONObj = JsonObject()
            roundJSONObj.addProperty("round_id", selectedRounds[i].getRoundId())
            if (!roundsJSONArray.contains(roundJSONObj)) {
                roundsJSONArray.add(roundJSONObj)
                if (i == 0)
                    sRounds = "  " + getString(R.string.bullet_dot, selectedRounds[i].getRoundName())
                else
                    sRounds += "\n  " + getString(R.string.bullet_dot, selectedRounds[i].getRoundName())
            }
        }
        addRounds(roundsJSONArray)
    }

    /**
     * The tournament id is sent as a string. On failure the screen stays open with an error bar.
     * On success the result intent carries hasGroups and the screen finishes.
     */
    private fun addRounds(roundsJSONArray: JsonArray) {
        Logger.json(roundsJSONArray.toString())
        val request = AddRoundsToTournamentRequestKt(roundsJSONArray, tournamentId.toString())
        val call = NorviRex.apiClient.addTournamentRound(Utils.udid(this),
            NorviRex.getApp().accessToken, request)
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("addTournamentRound", call, object : CallbackAdapter() {
            override fun onApiResponse(
                err: ErrorResponse?,
                response: BaseResponse?
            ) {
                if(err!=null) {
                    Logger.d("err $err")
                    val message = err.message
                    CommonUtilsKt.showBottomErrorBar(this@AddRoundsActivityKt, message)
                    Utils.hideProgress(dialog)
                }
                else {
                    val data = Intent()
                    // hasGroupRounds recomputes the selection from the adapters rather than using
                    // the list that was just submitted.
                    data.putExtra("hasGroups", hasGroupRounds())
                    setResult(Activity.RESULT_OK, data)
                    Utils.finishActivitySlide(this@AddRoundsActivityKt)
                    Utils.hideProgress(dialog)
                }

            }



        })
    }

    /**
     * Fetches both round lists and the bonus point texts for the tournament, then builds the
     * adapters and wires the switch.
     */
    private fun loadRounds() {
        val call = NorviRex.apiClient.getAllRounds(Utils.udid(this),
            NorviRex.getApp().accessToken, tournamentId)
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getAllRounds", call, object : CallbackAdapter() {
            override fun onApiResponse(
                err: ErrorResponse?,
                response: BaseResponse?
            ) {
                if(err!=null) {
                    Logger.d("err $err")
                    val message = err.message
                    CommonUtilsKt.showBottomErrorBar(this@AddRoundsActivityKt, message)
                    Utils.hideProgress(dialog)
                }else {
                    val jsonObject = response!!.jsonObject
                    Logger.d("getAllRounds $jsonObject")
                    val jsonArrayRoundRobin: JSONArray?
                    val jsonArrayKnockOut: JSONArray?
                    try {
                        jsonArrayRoundRobin = jsonObject.optJSONArray("roundRobin")
                        jsonArrayKnockOut = jsonObject.optJSONArray("knockOut")
                        (0 until jsonArrayRoundRobin!!.length()).map { Round(jsonArrayRoundRobin.getJSONObject(it)) }
                            .forEach { roundsRobin.add(it) }
                        (0 until jsonArrayKnockOut!!.length()).map { Round(jsonArrayKnockOut.getJSONObject(it)) }
                            .forEach { roundsKnockOut.add(it) }


                        // Each bonus text falls back to optString's default when its key is
                        // absent.
                        tvBonusHeader.text = jsonObject.optString("header")
                        tvBonusTitle.text = jsonObject.optString("title")
                        tvBonusDetail.text = jsonObject.optString("detail")
                        switchBonusPoint.text = jsonObject.optString("switch_text")
                        // The switch is checked only when is_bonus_point_enable is exactly 1.
                        switchBonusPoint.isChecked = (jsonObject.optInt("is_bonus_point_enable") == 1)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // A list round is preselected when its roundId equals the masterRoundId of any
                    // already-chosen round. For example, a chosen round with masterRoundId 7 flags
                    // the list entry with roundId 7 in whichever list holds it. The flagged
                    // entries then become each adapter's starting selection.
                    val selectedRoundsRoundRobin = ArrayList<Round>()
                    val selectedRoundsKnockOut  = ArrayList<Round>()
                    if(selectedRounds.size>0) {
                        for (i in selectedRounds.indices) {
                            val round = selectedRounds[i]
                            for (iR in 0 until roundsRobin.size) {
                                if (roundsRobin.get(iR).roundId == round.masterRoundId) {
                                    roundsRobin.get(iR).isSelected = true
                                }
                            }
                            for (iK in 0 until roundsKnockOut.size) {
                                if (roundsKnockOut[iK].roundId == round.masterRoundId) {
                                    roundsKnockOut[iK].isSelected = true
                                }
                            }
                        }
                        for(iR in 0 until roundsRobin.size) {
                            if(roundsRobin[iR].isSelected){
                                selectedRoundsRoundRobin.add(roundsRobin[iR])
                            }
                        }

                        for(iK in 0 until roundsKnockOut.size) {
                            if(roundsKnockOut[iK].isSelected){
                                selectedRoundsKnockOut.add(roundsKnockOut[iK])
                            }
                        }
                    }

                    // Adapters exist only for non-empty lists. An empty list leaves its
                    // RecyclerView without an adapter and its adapter field null.
                    if(roundsRobin.size>0) {
                        roundRobinAdapter = AddRoundAdapterKt(R.layout.raw_add_rounds, roundsRobin, this@AddRoundsActivityKt, false, true)
                        roundRobinAdapter!!.selectedRounds = selectedRoundsRoundRobin
                        rvRoundRobin.adapter = roundRobinAdapter
                    }
                    if(roundsKnockOut.size>0) {
                        roundKnockOutAdapter = AddRoundAdapterKt(R.layout.raw_add_rounds, roundsKnockOut, this@AddRoundsActivityKt, false, true)
                        roundKnockOutAdapter!!.selectedRounds = selectedRoundsKnockOut
                        rvKnockOut.adapter = roundKnockOutAdapter
                    }

                    Utils.hideProgress(dialog)
                    // The listener is attached only after isChecked was set from the response, so
                    // loading the initial state does not send a request. Every later toggle sends
                    // 1 or 0.
                    switchBonusPoint.setOnCheckedChangeListener { buttonView, isChecked ->
                        setBonusPointStatus(if (isChecked) 1 else 0)
                    }
                }
            }

        })
    }

    /**
     * Returns true at the first selected round whose hasGroup is 1, and false when none is,
     * including when nothing is selected. It also overwrites selectedRounds with both adapters'
     * selections.
     */
    private fun hasGroupRounds(): Boolean{
        selectedRounds.clear()
        roundRobinAdapter?.let { selectedRounds.addAll(it.selectedRounds) }
        roundKnockOutAdapter?.let { selectedRounds.addAll(it.selectedRounds) }
        for (i in 0 until selectedRounds.size) {
            if (selectedRounds.get(i).hasGroup == 1) {
                return true
            }
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result is ignored beyond the base handling.
        if(resultCode == Activity.RESULT_OK && requestCode == this.requestCode){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Any existing showcase is hidden before a new one is built. Tapping the language control
     * switches the guide language and rebuilds this showcase by calling the method again. Tapping
     * the target view hides it.
     */
    private fun showVideoHelpShowcase(helpView: View?) {
        if (helpView == null)
            return

        val showcaseListener = ShowcaseListener { id, _ ->
            if (id == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this)
                hideShowCase()
                showVideoHelpShowcase(helpView)
            } else if (id == helpView.id)
                hideShowCase()
        }

        hideShowCase()

        showcaseViewBuilder = ShowcaseViewBuilder(this, helpView)
        showcaseViewBuilder?.setShowcaseShape(0)
            ?.setTitle(Utils.getLocaleString(this, R.string.help_video))
            ?.setDescription(Utils.getLocaleString(this, R.string.video_help))
            ?.setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            ?.addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseListener)
            ?.setHideOnTargetClick(helpView.id, showcaseListener)
        showcaseViewBuilder?.show()
    }

    /**
     * Applies the title font span over the whole title text when an action bar exists. Otherwise
     * the plain title goes to the base implementation.
     */
    override fun setTitle(title1: CharSequence?) {
        if (null != supportActionBar) {
            val spanString = SpannableString(title1)
            val titleTypeface = TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
            spanString.setSpan(titleTypeface, 0, spanString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = spanString
            Utils.findTextViewTitle(spanString.toString(), supportActionBar, this)
        } else
            super.setTitle(title1)
    }

    /**
     * Does nothing until a showcase has been built.
     */
    fun hideShowCase() {
        if (showcaseViewBuilder != null)
            showcaseViewBuilder!!.hide()
    }

}

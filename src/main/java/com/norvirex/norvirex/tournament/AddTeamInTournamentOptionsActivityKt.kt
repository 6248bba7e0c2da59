/*
 * An Android screen that offers four ways to add a team to a tournament: searching, picking from
 * the user's teams, creating new teams and scanning a QR code. Each option starts a child activity
 * under its own request code, and onActivityResult passes a successful child result back to this
 * screen's caller and then finishes. The screen also manages a tournament share pin.
 * getTournamentPin loads the pin and its texts into the views and sets isSharePinEnable, while the
 * switch sends its new state through toggleSharePinOnServer. onCreate runs initializeScreen before
 * setupListeners, and a one-time video-help showcase is tracked with a preference flag.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.search.SearchActivity
import com.norvirex.norvirex.user.BarcodeScannerActivityKt
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_add_team_in_tournament_options.*

import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION")
class AddTeamInTournamentOptionsActivityKt : MultiLingualBaseActivity() {

    /**
     * Holds the last share-pin response; it stays null until getTournamentPin parses one, and
     * toggleSharePinOnServer uses that null to decide whether to fetch the pin.
     */
    var jsonObject: JSONObject? = null
    /**
     * Filled from the "extra_is_toernament_scorer" intent extra in initializeScreen; false when
     * the extra is absent.
     */
    var isTournamentScorer = false
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * The request codes must stay distinct, because onActivityResult tells the child screens apart
     * only by these values.
     */
    private val myTeamsRequestCode: Int = 3
    private val newTeamsRequestCode: Int = 2
    private val searchRequestCode = 4
    private val qrRequestCode = 5

    /**
     * Starts at 0 and is overwritten from the "tournament_id" extra; getTournamentPin dereferences
     * it with !!.
     */
    var tournamentId: Int? = 0
    /**
     * Replaced in initializeScreen by the saved guide language and sent with the share-pin
     * request.
     */
    var language = "en"
    /**
     * Stays empty until getTournamentPin succeeds, so sharing before that sends empty text.
     */
    var shareText = ""
    var isSharePinEnable = true

    /**
     * Looks up the toolbar view behind the video-help menu item so the showcase can point at it; a
     * null result makes showShowCase return without showing anything.
     */
    private fun openVideoHelpFromMenu() {
        val imgVideoHelp = findViewById<View>(R.id.action_video_help)
        showVideoHelpIfNeeded(imgVideoHelp)
    }

    /**
     * A tap on the language label changes the guide language and rebuilds the showcase so it shows
     * the new texts; a tap on the highlighted icon only closes it.
     */
    private fun onShowcaseAction(imgVideoHelp: View, action: Int, view: View?) {
        if (action == R.id.tvShowCaseLanguage) {
            Utils.setAppGuideLanguage(this)
            hideShowCase()
            showShowCase(imgVideoHelp)
        } else if (action == imgVideoHelp.id) {
            hideShowCase()
        }
    }

    /**
     * Turns gaining focus into a click, so reaching the field by focus opens the search screen
     * just as a tap does.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            edt_tool_search.callOnClick()
        }
    }

    /**
     * Opens the team search screen for this tournament; its result comes back under
     * searchRequestCode.
     */
    private fun openSearchActivity(view: View) {
        // Team search
        val intent = Intent(this@AddTeamInTournamentOptionsActivityKt, SearchActivity::class.java)
        intent.putExtra("tournament_id", tournamentId)
        intent.putExtra(
            "extra_search_type",
            "team"
        )
        if ("1".equals(
                "0",
                true
            )
        ) {
            intent.putExtra("hasAddOption", true)
        } else {
            intent.putExtra("hasAddOption", false)
        }

        intent.putExtra("is_tournament_match", true)
        // The association id is passed on only when the caller supplied one.
        if (getIntent().hasExtra("association_id")) {
            intent.putExtra(
                "association_id",
                getIntent().getIntExtra("association_id", GlobalConstant.ASSOCIATION_ID)
            )
        }

        // The transition name is set before the pair is built so the search screen can animate its
        // own field from this one. If anything here throws, the trace is printed and the search
        // screen does not open.
        try {
            edt_tool_search.setTransitionName(getString(R.string.activity_text_trans))
            val p1 = Pair.create(edt_tool_search as View, edt_tool_search.getTransitionName())
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this@AddTeamInTournamentOptionsActivityKt, p1)
            startActivityForResult(intent, searchRequestCode, options.toBundle())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each analytics call is wrapped in its own try so a logging failure cannot stop the
        // navigation.
        try {
            FirebaseHelper.getInstance(this).logEvent("add_team_in_tournament_click", "source", "searchTeam")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openMyTeams(view: View) {
        val intent = Intent(this@AddTeamInTournamentOptionsActivityKt, AddTeamInTournamentFromMyTeamsActivityKt::class.java)
        // Copies all of the caller's extras, such as tournament_id, so the child screen gets the
        // same tournament context.
        val bundle = getIntent().extras
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, myTeamsRequestCode)
        Utils.activityChangeAnimationSlide(this@AddTeamInTournamentOptionsActivityKt, true)
        try {
            FirebaseHelper.getInstance(this@AddTeamInTournamentOptionsActivityKt)
                .logEvent("add_team_in_tournament_click", "source", getString(R.string.fr_my_teams))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openNewTeams(view: View) {
        val intent = Intent(this@AddTeamInTournamentOptionsActivityKt, AddOneOrMoreNewTeamsInTournamentActivityKt::class.java)
        val bundle = getIntent().extras
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, newTeamsRequestCode)
        Utils.activityChangeAnimationSlide(this@AddTeamInTournamentOptionsActivityKt, true)
        try {
            FirebaseHelper.getInstance(this@AddTeamInTournamentOptionsActivityKt)
                .logEvent("add_team_in_tournament_click", "source", getString(R.string.add_new_team))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openBarcodeScanner(view: View) {
        val intent = Intent(this@AddTeamInTournamentOptionsActivityKt, BarcodeScannerActivityKt::class.java)
        // Tells the scanner which kind of code it is reading; a successful scan returns under
        // qrRequestCode.
        intent.putExtra("barcodeScanType", "addTeam")
        startActivityForResult(intent, qrRequestCode)
        Utils.activityChangeAnimationSlide(this@AddTeamInTournamentOptionsActivityKt, true)
        try {
            FirebaseHelper.getInstance(this@AddTeamInTournamentOptionsActivityKt)
                .logEvent("add_team_in_tournament_click", "source", getString(R.string.add_via_qr_code))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs the tap, then opens the system share sheet with shareText as plain text.
     */
    private fun onSharePinButtonClick(view: View) {
        try {
            FirebaseHelper.getInstance(this@AddTeamInTournamentOptionsActivityKt)
                .logEvent("tournament_share_pin_button", "tournament_id", "" + tournamentId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Utils.startShare(
            this@AddTeamInTournamentOptionsActivityKt,
            null,
            "text/plain",
            "",
            shareText,
            true,
            "Tournament Pin Share",
            "Tournament Pin Share"
        )
    }

    /**
     * Same as the pin share, but sends shareText straight to WhatsApp.
     */
    private fun onShareWhatsAppClick(view: View) {
        try {
            FirebaseHelper.getInstance(this@AddTeamInTournamentOptionsActivityKt)
                .logEvent("tournament_share_pin_whatsapp", "tournament_id", "" + tournamentId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Utils.startShareOnWhatsApp(this@AddTeamInTournamentOptionsActivityKt, null, shareText)
    }

    /**
     * Stores the new switch state and then tells the server. Setting isChecked in code, as
     * getTournamentPin does, also calls this listener when the value changes.
     */
    private fun onSharePinToggled(compoundButton: CompoundButton, b: Boolean) {
        isSharePinEnable = b
        toggleSharePinOnServer()
    }

    /**
     * Shows the showcase and then stores "key_video_help", so showVideoHelpIfNeeded will not show
     * it again.
     */
    private fun markVideoHelpShown(imgVideoHelp: View?) {
        showShowCase(imgVideoHelp)
        PreferenceUtil.getInstance(applicationContext, AppConstants.APP_PREF)
            .putBoolean("key_video_help", true)
    }

    /**
     * Returns at once for a null icon. Any existing showcase is hidden before a new builder
     * replaces it, so only one is tracked. Both the language label and a tap on the icon go to
     * onShowcaseAction with the icon captured here.
     */
    fun showShowCase(icon: View?) {
        if (icon == null) {
            return
        }
        val showcaseListener =
            ShowcaseListener { action, id -> onShowcaseAction(icon, action, id) }
        hideShowCase()
        showcaseViewBuilder = ShowcaseViewBuilder(this@AddTeamInTournamentOptionsActivityKt, icon)
        showcaseViewBuilder
            ?.setShowcaseShape(0)
            ?.setTitle(Utils.getLocaleString(this, R.string.help_video))
            ?.setDescription(Utils.getLocaleString(this, R.string.video_help))
            ?.setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            ?.addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseListener)
            ?.setHideOnTargetClick(icon.id, showcaseListener)
        showcaseViewBuilder?.show()
    }

    /**
     * Must run after setContentView, because the synthetic view properties look the views up in
     * the loaded layout.
     */
    fun setupListeners() {
        edt_tool_search.setOnFocusChangeListener { view, hasFocus -> onSearchFocusChanged(view, hasFocus) }
        edt_tool_search.setOnClickListener { view -> openSearchActivity(view) }
        lnrAddFromMyTeams.setOnClickListener { view -> openMyTeams(view) }
        lnrAddNewTeams.setOnClickListener { view -> openNewTeams(view) }
        lnrAddViaQrCode.setOnClickListener { view -> openBarcodeScanner(view) }
        btnMoreOption.setOnClickListener { view -> onSharePinButtonClick(view) }
        lnrShareWhatsApp.setOnClickListener { view -> onShareWhatsAppClick(view) }
        switchSharePin.setOnCheckedChangeListener { button, b -> onSharePinToggled(button, b) }
    }

    /**
     * Fetches the share pin asynchronously and hides the progress dialog first on both paths. An
     * error shows a bar and marks sharing disabled. On success the flag is true only when
     * "is_share_pin_enabled" equals 1, and optInt gives 0 when the key is missing. For example,
     * share_text "Join" and help_video "abc" give "Join " followed by the share_youtube_video
     * string formatted with "abc"; an empty help_video leaves "Join " with a trailing space.
     */
    fun getTournamentPin() {
        val dialog = Utils.showProgress(this@AddTeamInTournamentOptionsActivityKt, true)
        val headerMap = NorviRex.apiClient
            .getTournamentSharePin(
                Utils.udid(this), NorviRex.getApp().accessToken, tournamentId!!, language
            )
        ApiCallManager.enqueue("getTournamentSharePin", headerMap, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, responseObject: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (error != null) {
                    Logger.d(" checkGroundLatLong err $error")
                    showBottomErrorBar(
                        this@AddTeamInTournamentOptionsActivityKt,
                        error.getMessage()
                    )
                    isSharePinEnable = false
                    showSharePinDisabled()
                } else {
                    try {
                        jsonObject = JSONObject(responseObject!!.data.toString())
                        Logger.d("checkGroundLatLong $jsonObject")
                        isSharePinEnable = jsonObject != null && jsonObject!!.optInt("is_share_pin_enabled") == 1
                        findViewById<TextView>(R.id.tvSharePin).text = jsonObject?.optString("popup_title")
                        findViewById<TextView>(R.id.tvSharePinNote).text = jsonObject?.optString("popup_text1")
                        findViewById<TextView>(R.id.tvMsg).text = jsonObject?.optString("popup_text")
                        findViewById<TextView>(R.id.tvPin).text = jsonObject?.optString("pin")
                        shareText = jsonObject?.optString("share_text") + " " + (if (jsonObject?.optString("help_video").isNullOrEmpty()) "" else getString(R.string.share_youtube_video, jsonObject?.optString("help_video")))

                        // Changing the switch here can trigger onSharePinToggled, which sends
                        // another toggle request.
                        findViewById<SwitchCompat>(R.id.switchSharePin).isChecked = isSharePinEnable

                        if (isSharePinEnable) {
                            showSharePinEnabled()
                        } else {
                            showSharePinDisabled()
                        }


                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Does nothing when no showcase has been built yet.
     */
    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * Shows the disabled label in gray and collapses the message panel.
     */
    fun showSharePinDisabled() {
        findViewById<TextView>(R.id.tvSwitchStatus).text = getString(R.string.disabled)
        findViewById<TextView>(R.id.tvSwitchStatus)
            .setTextColor(ContextCompat.getColor(this, R.color.gray_light_text))

        Utils.collapse(findViewById(R.id.lnrMessageView))
    }

    /**
     * Shows the video help at most once per install, as recorded by "key_video_help". The showcase
     * is posted one second later on the current thread's Handler so the toolbar has time to lay
     * out.
     */
    fun showVideoHelpIfNeeded(imgVideoHelp: View?) {
        val appPref = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        val isShown = appPref.getBoolean("key_video_help", false)
        if (isShown) {
            return
        }
        Handler().postDelayed({ markVideoHelpShown(imgVideoHelp) }, 1000)
    }

    /**
     * Shows the enabled label in the win_team color and expands the message panel.
     */
    fun showSharePinEnabled() {
        findViewById<TextView>(R.id.tvSwitchStatus).text = getString(R.string.enabled)
        findViewById<TextView>(R.id.tvSwitchStatus)
            .setTextColor(ContextCompat.getColor(this, R.color.win_team))

        Utils.expand(findViewById(R.id.lnrMessageView))
    }

    /**
     * Sends the switch's current checked state, which matches isSharePinEnable because
     * onSharePinToggled sets both. On success, missing pin data triggers a fresh fetch; otherwise
     * the views follow the flag.
     */
    fun toggleSharePinOnServer() {
        val dialog = Utils.showProgress(this, true)
        val params = JsonObject()
        params.addProperty("tournament_id", tournamentId)
        params.addProperty("is_enable", if (switchSharePin.isChecked) 1 else 0)

        val headerMap = NorviRex.apiClient
            .enableTournamentSharePin(
                Utils.udid(this), NorviRex.getApp().accessToken, params
            )
        ApiCallManager.enqueue("enable-tournament-share-pin", headerMap, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, responseObject: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (error != null) {
                    Logger.d("err $error")
                    showSharePinDisabled()
                } else {
                    if (jsonObject == null) {
                        getTournamentPin()
                    } else if (isSharePinEnable) {
                        showSharePinEnabled()
                    } else {
                        showSharePinDisabled()
                    }
                }
            }
        })
    }

    /**
     * Reads the intent extras into fields, sets the title and search hint, and logs the visit.
     */
    fun initializeScreen() {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (intent != null) {
            if (intent.hasExtra("tournament_id")) {
                tournamentId = if (intent != null && intent.extras != null) intent.extras?.getInt(
                    "tournament_id",
                    0
                ) else -1
            }
            if (intent.hasExtra("extra_tournament_name")) {
                // The tournament name is formatted into the add_team_to_tournament string to build
                // the screen title.
                title = getString(
                    R.string.add_team_to_tournament,
                    intent?.extras?.getString("extra_tournament_name")
                )
            }

            if (intent != null && intent.hasExtra("extra_is_toernament_scorer")) {
                isTournamentScorer =
                    intent.getBooleanExtra("extra_is_toernament_scorer", false)
            }
        }
        // set translation
        edt_tool_search.hint = Utils.getLocaleString(this@AddTeamInTournamentOptionsActivityKt, R.string.search_by_team_name)
        // The language passed to the share-pin API comes from the stored app-guide preference and
        // not from the device locale.
        language = PreferenceUtil.getInstance(
            this@AddTeamInTournamentOptionsActivityKt,
            AppConstants.APP_PREF
        )
            .getString("pref_key_app_guide_language")
        if ("1".equals(
                "0",
                true
            )
        ) {
            if (isTournamentScorer) {
                getTournamentPin()
            } else {
                rtlSharePin.visibility = View.GONE
            }
        } else {
            rtlSharePin.visibility = View.GONE
            lnrAddFromMyTeams.visibility = View.GONE
        }

        try {
            FirebaseHelper.getInstance(this@AddTeamInTournamentOptionsActivityKt)
                .logEvent("add_team_in_tournament_visit")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a RESULT_OK result with data is handled, and a cancelled child leaves this screen open.
     */
    public override fun onActivityResult(requestCode: Int,resultCode: Int,data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((resultCode == Activity.RESULT_OK) && data != null) {
            // A search result carries either a chosen team, which is returned at once, or typed
            // text, which opens the new-team screen prefilled with that text.
            if (requestCode == searchRequestCode) {
                if (data.hasExtra("Selected Team")) {
                    edt_tool_search.setText("")
                    // Stops the field from taking focus again, which would trigger
                    // onSearchFocusChanged and reopen search while the screen closes.
                    edt_tool_search.isFocusable = false
                    // Marks the returned data so the caller can tell the team came from search.
                    data.putExtra("from_search", true)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                    // Runs after finish(), which only schedules the close, so the event is still
                    // logged.
                    try {
                        FirebaseHelper.getInstance(this@AddTeamInTournamentOptionsActivityKt)
                            .logEvent("added_team_in_tournament", "source", "searchTeam")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (data.hasExtra("search")) {
                    // The caller's extras are added after the search text, and the child's result
                    // later arrives under newTeamsRequestCode and is passed back through.
                    val intent = Intent(this@AddTeamInTournamentOptionsActivityKt, AddOneOrMoreNewTeamsInTournamentActivityKt::class.java)
                    intent.putExtra("from_search", data.extras?.getString("search"))
                    val bundle = getIntent().extras
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    startActivityForResult(intent, newTeamsRequestCode)
                    Utils.activityChangeAnimationSlide(this@AddTeamInTournamentOptionsActivityKt, true)
                }
            } else if (requestCode == myTeamsRequestCode) {
                // Results from the my-teams and new-teams screens are returned unchanged.
                setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == newTeamsRequestCode) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == qrRequestCode) {
                // A scan result without "Selected Team" is ignored and the screen stays open.
                if (data.hasExtra("Selected Team")) {
                    try {
                        FirebaseHelper.getInstance(this@AddTeamInTournamentOptionsActivityKt)
                            .logEvent("team_add_via_qr_code", "tournament_id", tournamentId.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    /**
     * The layout must be set before initializeScreen and setupListeners touch the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_team_in_tournament_options)
        initializeScreen()
        setupListeners()
    }

    /**
     * Inflates the shared menu, always hides the language item and returns true so the menu is
     * shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_hindi, menu)
        val hindi = menu.findItem(R.id.action_multilang)
        val item = menu.findItem(R.id.action_video_help)
        hindi.isVisible = false
        if ("1" == "0") {
            item.isVisible = true
            Handler().post { openVideoHelpFromMenu() }
        } else {
            item.isVisible = false
        }
        return true
    }

    /**
     * Home acts as back, and video help opens the player. Every item still goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_video_help -> {
                try {
                    val intent = Intent(this, VideoYouTubePlayerActivity::class.java)
                    // Uses the video id from the app's help-video config when it is loaded, and
                    // the string resource otherwise.
                    intent.putExtra(
                        "extra_video_id", if (NorviRex.getApp().helpVideos != null) NorviRex.getApp().helpVideos.addTournamentTeamVideo else (getString(R.string.help_video_add_toournament_team))
                    )
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            R.id.action_multilang -> Utils.openMultiLanguagePopup(this)
        }
        return super.onOptionsItemSelected(item)
    }
}

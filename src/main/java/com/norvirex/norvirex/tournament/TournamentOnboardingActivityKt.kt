/*
 * Shows a tournament onboarding screen where the user picks a role from a grid loaded from the
 * server, then sees a detail card whose two buttons lead on to different screens depending on
 * whether that role is "player". onCreate starts the role fetch, which fills arrayList and builds
 * the adapter, and also registers the tap listener that later reads that adapter. A tap saves the
 * role on the server and wires both buttons. The chooseYourRole field carries the picked role from
 * the tap handler into the button listeners. Pressing back does not close the screen; it loads a
 * list of reasons for not registering once, caches it in jsonObject and shows it in a bottom
 * sheet.
 */
package com.norvirex.norvirex.tournament

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.GlobalSearchActivityV1
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ChooseYourRole
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_tournament_onboarding.*
import org.json.JSONException
import org.json.JSONObject

class TournamentOnboardingActivityKt : MultiLingualBaseActivity(), InsightsFilter {
    /**
     * Stays null until the role request succeeds; the tap listener reads it only at tap time, so
     * it can be registered before the data arrives.
     */
    private var adapter: TournamentOnboardingAdapterKt? = null
    /**
     * Last tapped role; the button listeners read it when a button is clicked, so they act on the
     * current selection and not on the one present when they were set.
     */
    var chooseYourRole: ChooseYourRole? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * Cached response for the not-registering reasons; once it is non-null, later back presses
     * reuse it without another request.
     */
    var jsonObject: JSONObject? = null
    /**
     * fetchRoles appends to this list and never clears it, so each call adds its roles after any
     * already present.
     */
    var arrayList: ArrayList<ChooseYourRole> = ArrayList()

    /**
     * Stores the chosen language, then restarts this screen with its own intent and no transition
     * animation, so the new language loads in place; a null position throws at the !! before
     * anything changes.
     */
    override fun onApplyFilter(multiLangPosition: Int?, type: String?) {
        Utils.setMultiLang(this, multiLangPosition!!)
        startActivity(intent)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Back is redirected to the reasons sheet, so this screen is not finished here.
     */
    override fun onBackPressed() {
        loadNotRegisteringReasons()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tournament_onboarding)
        setSupportActionBar(toolbar)
        // The up arrow arrives as android.R.id.home and is routed to onBackPressed, so it behaves
        // like back.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title =
            if ("1".equals("1", true))
                Utils.getLocaleString(
                    this@TournamentOnboardingActivityKt,
                    R.string.tournament_registration_title_white_label
                )
            else
                Utils.getLocaleString(this@TournamentOnboardingActivityKt, R.string.tournament_registration_title)
        // The fetch is asynchronous; setupRoleList runs right after and works because its listener
        // looks up the adapter only when a tap happens.
        fetchRoles()
        setupRoleList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_hindi, menu)
        // The language item is hidden, yet its view is still looked up below for the help hint;
        // when findViewById returns null, showLanguageShowcase stops after setting its flag.
        menu.findItem(R.id.action_multilang).isVisible = false
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("pref_key_lang_changes_home_displayed_help", false)) {
            // Posting defers the view lookup to a later pass of the main looper, after
            // onCreateOptionsMenu has returned.
            Handler().post {
                displayHelpForSetings(findViewById(R.id.action_multilang))
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_multilang -> {
                Utils.openMultiLanguagePopup(this)
                true
            }
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun fetchRoles() {
        // The dialog is shown before the request and hidden first in the callback, on both the
        // error and the success path.
        val progressDialog: Dialog = Utils.showProgress(this@TournamentOnboardingActivityKt, true)
        ApiCallManager.enqueue("choose-your-role-details",
            NorviRex.apiClient.chooseYourRole(Utils.udid(this), NorviRex.getApp().accessToken, Utils.getAppGuideLanguage(this)),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(progressDialog)
                    if (error != null) {
                        Logger.d("err $error")
                        showBottomErrorBar(error.message)
                        return
                    }

                    // Any failure while parsing, such as a null response or a missing
                    // "choose_your_role" key, is only printed, and the grid is left without an
                    // adapter.
                    try {
                        val jsonObject = response!!.jsonObject
                        Logger.d("Choose Role Json:$jsonObject")
                        tvHeader.text = Html.fromHtml(getString(R.string.choose_your_role))

                        val arrRole = jsonObject.getJSONArray("choose_your_role")
                        val gson = Gson()
                        var i = 0
                        val l = arrRole.length()
                        // Gson maps each array element to a ChooseYourRole; for example, four
                        // elements give four cards laid out in two rows of the two-column grid.
                        while (i < l) {
                            chooseYourRole = ChooseYourRole()
                            val finalRole = gson.fromJson(arrRole.optJSONObject(i).toString(), ChooseYourRole::class.java)
                            arrayList.add(finalRole)
                            i++
                        }

                        rvRoleData.layoutManager = GridLayoutManager(this@TournamentOnboardingActivityKt, 2)
                        adapter = TournamentOnboardingAdapterKt(
                            R.layout.raw_tournament_onboarding,
                            arrayList,
                            this@TournamentOnboardingActivityKt
                        )
                        rvRoleData.adapter = adapter
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    fun setupRoleList() {
        rvRoleData.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                baseQuickAdapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                // Ignores taps when the adapter has no data or the position is negative.
                if (baseQuickAdapter == null || baseQuickAdapter.data.size <= 0 || position < 0) {
                    return
                }

                // Reads from the activity's adapter, whose data is the same arrayList that was
                // passed to it.
                chooseYourRole = adapter?.data!![position] as ChooseYourRole
                Logger.d("Data is:$chooseYourRole")
                tvHeader.text = chooseYourRole?.title
                // Replaces the grid with the detail card and shows both buttons; nothing in this
                // screen switches back to the grid.
                rvRoleData.visibility = View.GONE
                cardChooseRole.visibility = View.VISIBLE
                tvRole.text = chooseYourRole?.roleText
                btnOk.visibility = View.VISIBLE
                btnCheck.visibility = View.VISIBLE
                btnOk.text = chooseYourRole?.primaryButtonText
                btnCheck.text = chooseYourRole?.secondaryButtonText
                // The role is sent to the server as soon as it is tapped, before either button is
                // pressed.
                saveRole(chooseYourRole?.role)
                // setOnClickListener replaces any earlier listener, so calling this again on each
                // tap does not stack handlers.
                setButtonListeners()
            }
        })
    }

    /**
     * Sends the body {"role": role}; Gson's addProperty records a null role as JSON null.
     */
    fun saveRole(role: String?) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("role", role)
        val progressDialog: Dialog = Utils.showProgress(this@TournamentOnboardingActivityKt, true)
        ApiCallManager.enqueue("choose-your-role-details",
            NorviRex.apiClient.saveChooseYourRole(Utils.udid(this), NorviRex.getApp().accessToken, jsonObject),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(progressDialog)
                    if (error != null) {
                        Logger.d("err $error")
                        showBottomErrorBar(error.message)
                        return
                    }

                    // On success the response is only logged; the screen does not change.
                    try {
                        val jsonObject = response!!.jsonObject
                        Logger.d("Save Role Json:$jsonObject")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    fun setButtonListeners() {
        btnOk.setOnClickListener {
            // The match ignores case, so "Player" also counts; a null role never equals "player"
            // and takes the else branch.
            if (chooseYourRole?.role.equals("player", true)) {
                // For a player, the primary button opens the news feed with a my-matches data URI
                // and keeps this screen open.
                val intent = Intent(this, NewsFeedActivity::class.java)
                intent.data = Uri.parse("https://home-screen.in/my-cricket/my-matches")
                startActivity(intent)
            } else {
                // For any other role, the primary button opens tournament registration with a
                // slide animation and finishes this screen.
                startActivity(
                    Intent(
                        this@TournamentOnboardingActivityKt,
                        TournamentRegistrationActivity::class.java
                    )
                )
                Utils.activityChangeAnimationSlide(this, true)
                finish()
            }
        }
        btnCheck.setOnClickListener {
            // For a player, the secondary button opens global search with type "global" and
            // finishes; for other roles it opens the news feed on all tournaments and stays open.
            if (chooseYourRole?.role.equals("player", true)) {
                val intent = Intent(this, GlobalSearchActivityV1::class.java)
                intent.putExtra("extra_search_type", "global")
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this, NewsFeedActivity::class.java)
                intent.data = Uri.parse("https://home-screen.in/my-cricket/all-tournaments")
                startActivity(intent)
            }
        }
    }

    fun loadNotRegisteringReasons() {
        // The request is made only while nothing is cached.
        if (jsonObject != null) {
            showReasonSheet()
        } else {
            val progressDialog: Dialog = Utils.showProgress(this@TournamentOnboardingActivityKt, true)
            ApiCallManager.enqueue("getReasonForNotRegisteringTournament",
                NorviRex.apiClient.getReasonForNotRegisteringTournament(
                    Utils.udid(this@TournamentOnboardingActivityKt),
                    NorviRex.getApp().accessToken, Utils.getAppGuideLanguage(this@TournamentOnboardingActivityKt)
                ),
                object : CallbackAdapter() {
                    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                        Utils.hideProgress(progressDialog)
                        if (error != null) {
                            Logger.d("getReasonForNotRegisteringTournament err $error")
                            showBottomErrorBar(error.message)
                            return
                        }
                        // If the response is null, jsonObject stays null and the sheet shows
                        // nothing, so the next back press sends the request again.
                        jsonObject = response?.jsonObject
                        showReasonSheet()
                    }
                })
        }
    }

    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    fun showReasonSheet() {
        try {
            Logger.d("getReasonForNotRegisteringTournament $jsonObject")

            // Each reason becomes an unchecked FilterModel whose id comes from "value" and whose
            // name comes from "title"; missing fields become empty strings through optString.
            val array = jsonObject?.optJSONArray("reasons")
            val mArrayList = ArrayList<FilterModel>()
            if (array != null && array.length() > 0) {
                for (i in 0 until array.length()) {
                    val model = FilterModel()
                    model.id = array.optJSONObject(i).optString("value")
                    model.name = array.optJSONObject(i).optString("title")
                    model.isCheck = false
                    mArrayList.add(model)
                }
            }
            // With zero reasons no sheet appears, so back does nothing visible and the screen
            // stays open.
            if (mArrayList.size > 0) {
                val dialogFragment = DeleteReasonBottomSheetFragmentKt.newInstance()
                dialogFragment.title = jsonObject?.optString("header_title")
                dialogFragment.description = jsonObject?.optString("header_description")
                dialogFragment.contentType = "REGISTER_TOURNAMENT"
                dialogFragment.listData = mArrayList
                dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                // The sheet can be dismissed by tapping outside it or by pressing back.
                dialogFragment.isCancelable = true
                dialogFragment.show(supportFragmentManager, "fragment_alert")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun displayHelpForSetings(settingMultiLang: View?) {
        // Skips the hint once the settings-help flag is set; otherwise it waits 100 ms before
        // showing it.
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("pref_key_lang_changes_settings_help", false))
            return

        try {
            Handler().postDelayed({
                showLanguageShowcase(settingMultiLang)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLanguageShowcase(settingMultiLang: View?) {

        // The flag is set before the null check, so the hint is attempted only once even when the
        // target view is missing.
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("pref_key_lang_changes_settings_help", true)

        if (settingMultiLang == null)
            return

        // A single listener handles both the language link inside the hint and taps on the target
        // view itself; a target tap just closes the hint.
        val showcaseListener = ShowcaseListener { clickedItemId, _ ->
            when (clickedItemId) {
                R.id.tvShowCaseLanguage -> {
                    // Switch the guide language and show the help again in it
                    Utils.setAppGuideLanguage(this@TournamentOnboardingActivityKt)
                    hideShowCase()
                    showLanguageShowcase(settingMultiLang)
                }
                settingMultiLang.id -> {
                    hideShowCase()
                }
            }
        }
        // Hides any hint still on screen before the builder is replaced, so re-showing after a
        // language switch leaves only one visible.
        if (showcaseViewBuilder != null)
            showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, settingMultiLang)
        // The margin of -4 dp is converted to pixels for the current screen density before it is
        // passed to the builder.
        showcaseViewBuilder?.setShowcaseShape(1)?.setTitle(Utils.getLocaleString(this@TournamentOnboardingActivityKt, R.string.change_language))?.setDescription(Utils.getLocaleString(this@TournamentOnboardingActivityKt, R.string.lang_help_detail))
            ?.setLanguage(Utils.getLocaleString(this@TournamentOnboardingActivityKt, R.string.guide_language))?.addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseListener)
            ?.setHideOnTargetClick(settingMultiLang.id, showcaseListener)
            ?.setShowcaseMargin(Utils.convertDp2Pixels(this@TournamentOnboardingActivityKt, -4))
        showcaseViewBuilder?.show()
    }
}

/*
 * Lets the user reorder a list of popular shortcuts fetched from the server and save the top four.
 * onCreate sets up the reused layout, fetches the list, then wires the Done button. The fetch
 * response fills pupularShortcutsList and builds the drag adapter. Until a preference flag is set,
 * it also points a showcase at the first row's drag handle. Pro gating is checked both when a drag
 * starts and when Done is pressed. Saving posts the first four entries in their current order, and
 * SetPopularActionCallback closes the screen with RESULT_OK.
 */
package com.norvirex.norvirex.newsfeed

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.PopularShortcutModel
import com.norvirex.norvirex.user.DiscoveredProFeatureDialogKt
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import org.json.JSONException

class PopularShortcutsActivityKt : ScreenCaptureActivity() {
    internal var dialog: Dialog? = null

    internal var popularShortcutsAdapterKt: PopularShortcutsAdapterKt? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null

    /**
     * Request code matched in onActivityResult; an OK result for it is passed on to this screen's
     * caller.
     */
    private val requestCode = 561
    /**
     * Read by buildRequest and savePopularShortcuts and replaced by the fetch response; the
     * adapter is handed this same instance, which buildRequest later reads for the saved order.
     */
    internal var pupularShortcutsList: ArrayList<PopularShortcutModel> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_category)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Assigning title goes through the setTitle override below, which applies the font span.
        title = getString(R.string.configure_shortcuts)


        // Views are set up before the fetch, so the RecyclerView already has its layout manager
        // when the response attaches the adapter.
        initViews()
        loadPopularShortcuts()
        setupNextButton()
    }

    private fun setupNextButton() {
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // Gating applies only when the premium setting popularAction equals 1. In that case a
            // guest, or a user whose isPro is not 1, gets the paywall and nothing is saved. Every
            // other case saves directly.
            if (NorviRex.getApp().premiumFeaturesSetting != null && NorviRex.getApp().premiumFeaturesSetting.popularAction != null && NorviRex.getApp().premiumFeaturesSetting.popularAction == 1) {
                if (NorviRex.getApp().isGuestUser || NorviRex.getApp().currentUser.isPro != 1) {
                    val paywallDialog =
                        DiscoveredProFeatureDialogKt.newInstance("POPULAR_SHORTCUTSS_PAYWALL")
                    paywallDialog.show(supportFragmentManager, paywallDialog.tag)
                } else {
                    savePopularShortcuts()
                }
            } else {
                savePopularShortcuts()
            }
        }
    }

    private fun loadPopularShortcuts() {
        // Fetches the list with the device id and access token; the progress dialog is kept in the
        // field so the response handler can hide it.
        val call = NorviRex.apiClient.getPopularAction(Utils.udid(this), NorviRex.getApp().accessToken)
        dialog = Utils.showProgress(this@PopularShortcutsActivityKt, true)
        ApiCallManager.enqueue("getPopularAction", call, object : CallbackAdapter(){
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // On error, the message is shown at the bottom and the list and adapter are left
                // untouched.
                if (err != null) {
                    Logger.d("err ${err}")
                    showBottomErrorBar(this@PopularShortcutsActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }

                val tempData = response?.jsonArray;
                Logger.d("getPopularAction $tempData")

                // Gson decodes the array into PopularShortcutModel objects. If parsing throws, the
                // exception is only printed and the list keeps its previous contents, which are
                // empty on first load.
                try {
                    val poplarShortcuts: ArrayList<PopularShortcutModel> =
                        Gson().fromJson(tempData.toString(), object : com.google.common.reflect.TypeToken<ArrayList<PopularShortcutModel>>() {}.type)
                    pupularShortcutsList = poplarShortcuts
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // With an empty list no adapter or drag support is set up, so the screen shows no
                // rows and Done's save returns early.
                if (pupularShortcutsList.size > 0) {
                    popularShortcutsAdapterKt = PopularShortcutsAdapterKt(R.layout.raw_popular_shortcut, pupularShortcutsList)
                    val callback = ItemDragAndSwipeCallback((popularShortcutsAdapterKt))
                    val touchHelper = ItemTouchHelper(callback)
                    touchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvCategory));

                    // Dragging is started from the ivDrag handle inside each row; the listener
                    // below handles the paywall and renumbering.
                    popularShortcutsAdapterKt?.enableDragItem(touchHelper, R.id.ivDrag, false)
                    popularShortcutsAdapterKt?.setOnItemDragListener(listener)
                    findViewById<RecyclerView>(R.id.rvCategory).adapter = popularShortcutsAdapterKt
                    try {
                        val handle = Handler()
                        // The delay gives the RecyclerView time to lay out its first row before
                        // the help looks for it.
                        handle.postDelayed({ displayLookingCarHelp() }, 300)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
                // Hidden on both the empty and the filled path.
                Utils.hideProgress(dialog)
            }

        })

    }

    /**
     * Shows the drag help only while the preference flag is unset. After another 100 ms (about 400
     * ms after load in total), it finds row 0 and hands that row's drag handle to
     * showDragHelpShowcase. It does nothing if the row is not laid out yet.
     */
    fun displayLookingCarHelp() {
        if (PreferenceUtil.getInstance(this@PopularShortcutsActivityKt, AppConstants.APP_PREF)
                .getBoolean(
                    "pref_kay_popular_action_drag_help",
                    false
                )
        ) {
            return
        }

        try {
            val handle = Handler()
            handle.postDelayed({
                // Point the drag help at the drag handle of the first row
                val rvCategory = findViewById<RecyclerView>(R.id.rvCategory)
                if (rvCategory != null && rvCategory.layoutManager != null) {
                    if (rvCategory.layoutManager?.findViewByPosition(0) != null) {
                        showDragHelpShowcase(rvCategory.layoutManager?.findViewByPosition(0)?.findViewById<View>(R.id.ivDrag))
                    }
                }
            }, 100)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    var listener: OnItemDragListener = object : OnItemDragListener {
        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            Logger.d("onItemDragStart " + "");
            // Free users see the paywall as soon as a drag begins, under the same popularAction ==
            // 1 condition as the Done button.
            if (NorviRex.getApp().premiumFeaturesSetting != null && NorviRex.getApp().premiumFeaturesSetting.popularAction != null && NorviRex.getApp().premiumFeaturesSetting.popularAction == 1) {
                if (NorviRex.getApp().isGuestUser || NorviRex.getApp().currentUser.isPro != 1) {
                    val paywallDialog = DiscoveredProFeatureDialogKt.newInstance("POPULAR_SHORTCUTSS_PAYWALL")
                    paywallDialog.show(supportFragmentManager, paywallDialog.tag)
                }
            }
        }

        override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            Logger.d("onItemDragMoving " + "");
        }

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            Logger.d("onItemDragEnd " + "");
            // Rebinding is needed because convert derives the row number and the green or gray
            // background from adapter position; after row 5 is moved to the top, it must read "1."
            // and turn green.
            popularShortcutsAdapterKt?.notifyDataSetChanged();
        }
    };

    /**
     * Builds {"action":[{"name":...,"action":...}, ...]} from indices 0 to 3 in the list's current
     * order. Callers must ensure the list holds at least four entries, which savePopularShortcuts
     * checks.
     */
    private fun buildRequest(): JsonObject {
        val requestObjects = JsonObject()
        var array = JsonArray()
        for (i in 0 until 4) {
            var action = JsonObject();
            action.addProperty("name", pupularShortcutsList[i].name);
            action.addProperty("action", pupularShortcutsList[i].action);
            array.add(action);
        }

        requestObjects.add("action", array)

        Logger.d("Request  $requestObjects")
        return requestObjects
    }


    /**
     * Up navigation finishes with the slide transition; both branches still fall through to the
     * superclass call.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                Utils.finishActivitySlide(this@PopularShortcutsActivityKt)
            }
            R.id.action_info -> {
                showInfoDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adapts the shared category-chooser layout: it shows the header and bottom bar, hides Cancel,
     * relabels Next as Done and adds the pro tag drawable at the end of the title.
     */
    private fun initViews() {
        findViewById<LinearLayout>(R.id.viewHeader).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE

        findViewById<Button>(R.id.btnCancel).visibility = View.GONE
        findViewById<Button>(R.id.btnNext).setText(getString(R.string.btn_done))
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.shortcuts_title)
        findViewById<TextView>(R.id.tvTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null,
            Utils.setVectorForPreLollipop(R.drawable.side_menu_pro_tag, this), null
        )
        findViewById<TextView>(R.id.tvCategoryLimit).text = getString(R.string.maximum_shortcuts_allowed_msg)
        findViewById<RelativeLayout>(R.id.layMain).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<RecyclerView>(R.id.rvCategory).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCategory).addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {})
    }

    /**
     * Returns if the target view is null. The flag is written before showing, so the help is not
     * offered again even if it is dismissed some other way.
     */
    private fun showDragHelpShowcase(view: View?) {
        if (view == null) {
            return
        }
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            .putBoolean("pref_kay_popular_action_drag_help", true)
        // Tapping the language control switches the guide language and re-shows the same showcase
        // so its text is reloaded; tapping the target itself closes it.
        val listener = ShowcaseListener { showcaseId, showcaseView ->
            if (showcaseId == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this@PopularShortcutsActivityKt)
                hideShowCase()
                showDragHelpShowcase(view)
            } else if (showcaseId == view.id) {
                hideShowCase()
            }
        }
        // Hides any showcase still on screen before the builder is replaced.
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this@PopularShortcutsActivityKt, R.string.popular_action_drag_title))
            .setDescription(Utils.getLocaleString(this@PopularShortcutsActivityKt, R.string.popular_action_drag_help))
            .setLanguage(Utils.getLocaleString(this@PopularShortcutsActivityKt, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, listener)
            .setHideOnTargetClick(view.id, listener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this@PopularShortcutsActivityKt, 4))
        showcaseViewBuilder!!.show()
    }

    fun hideShowCase() {
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
    }

    /**
     * Wraps the whole title in a typeface span when an action bar exists; otherwise it falls back
     * to the default title handling.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val string = SpannableString(title)
            string.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                string.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.title = string
            Utils.findTextViewTitle(string.toString(), supportActionBar, this)
        } else super.setTitle(title)
    }


    private fun savePopularShortcuts() {
        // With fewer than four entries, buildRequest would index past the end, so saving is
        // skipped.
        if (pupularShortcutsList.size < 4) {
            return
        }
        val call = NorviRex.apiClient.setPopularAction(Utils.udid(this), NorviRex.getApp().accessToken, buildRequest())
        val dialog = Utils.showProgress(this@PopularShortcutsActivityKt, true)
        // The callback gets the local dialog and this activity; on success it sets RESULT_OK and
        // finishes.
        ApiCallManager.enqueue("set-match-scoring-settings", call, SetPopularActionCallback(dialog, this@PopularShortcutsActivityKt))
    }

    private fun showInfoDialog() {
        Utils.showAlertNew(this@PopularShortcutsActivityKt, "2131889306", "2131886225", "", true, 4, getString(R.string.btn_ok), "", null, true)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for requestCode 561 closes this screen, and RESULT_OK is passed on.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            setResult(RESULT_OK)
            finish()
        }
    }

}

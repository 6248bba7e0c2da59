/*
 * Shows the listings that the getMy* calls return for the current access token, for one kind of
 * listing: academies, grounds, shops, live stream providers or other service providers. The kind
 * comes from the ecosystemType string in the launching intent. onCreate reads that string.
 * initControl then titles and styles the screen, starts the matching fetch, and attaches one row
 * listener to the shared rvCoaches list. Each fetch refills one of the five lists, builds a new
 * adapter over it and shows or hides the empty view. Row taps read the same list by position to
 * edit, delete or promote an entry, and a confirmed delete removes the row only after the server
 * reports no error. Every network call stores its progress indicator in the single dialog field.
 */
package com.norvirex.norvirex.booking

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.promoteServiceToMarket
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.BookCoachModel
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.norvirex.model.CricketShopsModel
import com.norvirex.norvirex.model.EcoSystemModel
import com.norvirex.norvirex.model.OtherServiceProviderModel
import com.norvirex.norvirex.model.StreamProviderModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.orhanobut.logger.Logger
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

/**
 * The ImpressionListener contract is met by the empty onItemView below. The activity is handed to
 * OtherServiceProviderAdapter as its third argument in getMyOtherServiceProviders.
 */
class MyAcademiesActivityKt : ScreenCaptureActivity(), ImpressionListener {

    /**
     * Each adapter stays null until its fetch returns at least one item. The remove methods test
     * for null before touching their list, so a delete on a never-filled list skips the row
     * removal.
     */
    var coachAdapter: BookCoachAdapter? = null
    var groundAdapter: BookGroundAdapter? = null
    var shopAdapter: CricketShopAdapter? = null
    var streamProviderAdapter: StreamProviderAdapter? = null
    var otherServiceProviderAdapter: OtherServiceProviderAdapter? = null
    /**
     * Set only for OTHER_SERVICE_PROVIDER, from the "ecosystemData" extra. Its typeText filters
     * the fetch, and the whole model is passed on to the edit screen.
     */
    var presentEcosystemModel: EcoSystemModel? = null

    /**
     * Each list is cleared and refilled by its own fetch. Row positions from the RecyclerView
     * listeners index straight into these lists, so a list must stay in step with the adapter it
     * was handed to.
     */
    val coaches: ArrayList<BookCoachModel> = arrayListOf()
    val grounds: ArrayList<BookGroundModel> = arrayListOf()
    val shops: ArrayList<CricketShopsModel> = arrayListOf()
    val streamProviders: ArrayList<StreamProviderModel> = arrayListOf()
    val otherServiceProviders: ArrayList<OtherServiceProviderModel> = arrayListOf()

    /**
     * Selects every per-kind branch in this class. The expected values are "ACADEMY", "GROUND",
     * "SHOP", "LIVE_STREAM_PROVIDER" and "OTHER_SERVICE_PROVIDER"; any other value matches no
     * branch.
     */
    var ecosystemType = ""
    /**
     * Shared by every fetch and remove call. Each call overwrites it with a new progress dialog,
     * and each callback hides whatever dialog the field holds when that callback runs.
     */
    internal var dialog: Dialog? = null

    /**
     * Adds nothing to the default handling. Every screen opened from here is started with
     * startActivity, not for a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coaches)
        // The !! throws if the activity's theme provides no action bar. setTitle below also
        // depends on the action bar for its styled title.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val bundle = intent.extras
        // When the extra is missing, getString gives null, and Kotlin's toString on a null
        // receiver gives the four-letter text "null". No when-branch matches that, so the screen
        // gets no title, no fetch and no row listener.
        ecosystemType = bundle?.getString("ecosystemType").toString()
        // Must run after ecosystemType is set, because every branch in initControl and in the menu
        // callbacks reads it.
        initControl()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_coach, menu)
        val addAcademy = menu.findItem(R.id.action_add_ground)
        val addCoach = menu.findItem(R.id.action_add_coach)
        // The add entry appears only for the two kinds whose registration screens are reachable
        // from it. For example, "SHOP" hides it.
        addAcademy.isVisible = ecosystemType == "ACADEMY" || ecosystemType == "GROUND"
        // The add-coach entry from the shared menu resource is always hidden on this screen.
        addCoach.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                Utils.finishActivitySlide(this)
            }
            R.id.action_add_ground -> {
                // This item is visible only for ACADEMY and GROUND, so the else branch serves
                // GROUND.
                if (ecosystemType == "ACADEMY") {
                    startActivity(Intent(this, RegisterAcademyActivityKt::class.java))
                } else {
                    startActivity(Intent(this, RegisterGroundActivityKt::class.java))
                }

                // This screen is closed after the registration screen starts. A new instance
                // therefore fetches the list again when it is next opened.
                finish()
            }
        }
        // The super result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the whole screen from ecosystemType. It sets the title, starts the fetch and styles
     * the bottom bar, then sets the contact button's label and action, and finally attaches the
     * row listener for that kind. Fetch results arrive later through the CallbackAdapter
     * callbacks, which fill the lists that those row listeners read.
     */
    fun initControl() {
        val layBottom = findViewById<LinearLayout>(R.id.layBottom)
        val layBtm = findViewById<LinearLayout>(R.id.lnr_btm)
        // layBottom is always hidden here. lnr_btm is shown, and only OTHER_SERVICE_PROVIDER hides
        // it again below.
        layBottom.visibility = View.GONE
        layBtm.visibility = View.VISIBLE
        when (ecosystemType) {
            "ACADEMY" -> {
                // Assigning title goes through Activity.setTitle(CharSequence), which this class
                // overrides to apply the Roboto Slab span to the action bar.
                title = getString(R.string.my_academies)
                getMyAcademies()
                // The string resource holds HTML markup, so it is parsed into styled text rather
                // than shown as raw tags.
                findViewById<TextView>(R.id.txt_tour_title).text = Html.fromHtml(getString(R.string.get_academy_app_title))
                layBtm.setBackgroundResource(R.color.light_red_academy)
                findViewById<TextView>(R.id.btn_contact).setBackgroundResource(R.drawable.ripple_btn_red_corner)
                findViewById<TextView>(R.id.txt_tour_title).setTextColor(ContextCompat.getColor(this, R.color.pie_text))
            }
            "GROUND" -> {
                title = getString(R.string.my_grounds)
                getMyGrounds()
                findViewById<TextView>(R.id.txt_tour_title).text = Html.fromHtml(getString(R.string.get_booking_app_title))
                layBtm.setBackgroundResource(R.color.header_green)
                findViewById<TextView>(R.id.btn_contact).setBackgroundResource(R.drawable.ripple_btn_yellow)
                findViewById<TextView>(R.id.btn_contact).setTextColor(ContextCompat.getColor(this, R.color.dark_bold_text))
                findViewById<TextView>(R.id.txt_tour_title).setTextColor(ContextCompat.getColor(this, R.color.pie_text))
            }
            "SHOP" -> {
                // SHOP and LIVE_STREAM_PROVIDER keep the layout's default colors and only change
                // the text.
                title = getString(R.string.my_shops)
                getMyShops()
                findViewById<TextView>(R.id.txt_tour_title).text = getString(R.string.are_shop_owner)
            }
            "LIVE_STREAM_PROVIDER" -> {
                title = getString(R.string.my_profile)
                getMyLiveStreamProviders()
                findViewById<TextView>(R.id.txt_tour_title).text = getString(R.string.are_live_steam_provider)
            }
            "OTHER_SERVICE_PROVIDER" -> {
                // Must come before getMyOtherServiceProviders, which sends
                // presentEcosystemModel?.typeText with the request. The cast gives null when the
                // extra is absent and throws if the extra holds a different type.
                presentEcosystemModel = intent.extras?.get("ecosystemData") as EcoSystemModel?
                title = getString(R.string.my_profile)
                getMyOtherServiceProviders()
                layBtm.visibility = View.GONE
            }
        }

        // SHOP and LIVE_STREAM_PROVIDER get a "register" label because their button opens an
        // in-app form. ACADEMY and GROUND point to a store listing instead. The label is
        // uppercased with the device locale.
        if (ecosystemType == "SHOP" || ecosystemType == "LIVE_STREAM_PROVIDER") {
            findViewById<TextView>(R.id.btn_contact).text = getString(R.string.register).uppercase(Locale.getDefault())
        } else {
            findViewById<TextView>(R.id.btn_contact).text = getString(R.string.get_app_title).uppercase(Locale.getDefault())
        }
        // ACADEMY and GROUND open their store URL with ACTION_VIEW. SHOP and LIVE_STREAM_PROVIDER
        // open the in-app registration screen. Only those four kinds assign an intent here.
        findViewById<TextView>(R.id.btn_contact).setOnClickListener {
            var intent: Intent? = null
            when (ecosystemType) {
                "ACADEMY" -> {
                    intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.playstore_academy_app_url))
                    )
                }
                "GROUND" -> {
                    intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.playstore_booking_app_url))
                    )
                }
                "SHOP" -> {
                    intent = Intent(this, RegisterShopActivityKt::class.java)
                }
                "LIVE_STREAM_PROVIDER" -> {
                    intent = Intent(this, AddLiveStreamProviderActivityKt::class.java)
                }
            }
            startActivity(intent)
            // Closes this list after the chosen screen starts, as every navigation from this
            // activity does.
            finish()
        }
        // Inside the anonymous listener objects below, `this` means the listener. This alias keeps
        // the activity at hand for building intents and finishing.
        val activity = this@MyAcademiesActivityKt
        // One vertical, non-reversed layout manager serves every kind. Each fetch later swaps only
        // the adapter.
        findViewById<RecyclerView>(R.id.rvCoaches).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )

        // Exactly one touch listener is attached, matching ecosystemType. It sits on the
        // RecyclerView itself, so it keeps working after a fetch replaces the adapter.
        when (ecosystemType) {
            "ACADEMY" -> {
                findViewById<RecyclerView>(R.id.rvCoaches).addOnItemTouchListener(object :
                    OnItemClickListener() {
                    // Tapping anywhere on a row opens the academy form for editing. It passes the
                    // centre id and the active and published flags of coaches[position].
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View,
                        position: Int
                    ) {

                        val intent = Intent(activity, RegisterAcademyActivityKt::class.java)
                        intent.putExtra("extra_academy_id", coaches[position].centerId)
                        intent.putExtra("extra_is_active", coaches[position].getIsActive())
                        intent.putExtra(
                            "extra_is_published",
                            coaches[position].getIsPublished()
                        )
                        activity.startActivity(intent)
                        activity.finish()
                    }

                    // Handles taps on child views inside a row, told apart by view id: ivDelete
                    // asks for confirmation, ivEdit repeats the row-tap navigation, and btnPromote
                    // sends the entry to the promotion flow.
                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        // The base handling runs first, then this class's dispatch by id. A child
                        // id that matches none of the three cases does nothing more.
                        super.onItemChildClick(adapter, view, position)

                        when {
                            view?.id == R.id.ivDelete -> {
                                // The position is captured now. The confirmation dialog passes it
                                // back unchanged to removeAcademy.
                                deleteAcademyConfirmation(coaches[position], position)
                            }
                            view?.id == R.id.ivEdit -> {
                                val intent =
                                    Intent(activity, RegisterAcademyActivityKt::class.java)
                                intent.putExtra(
                                    "extra_academy_id",
                                    coaches[position].centerId
                                )
                                intent.putExtra(
                                    "extra_is_active",
                                    coaches[position].getIsActive()
                                )
                                intent.putExtra(
                                    "extra_is_published",
                                    coaches[position].getIsPublished()
                                )
                                activity.startActivity(intent)
                                activity.finish()
                            }
                            view?.id == R.id.btnPromote -> {
                                // Promotion is keyed by the entry id plus the kind string
                                // "ACADEMY". The trailing lambda is an empty completion callback,
                                // so nothing on this screen changes afterwards.
                                promoteServiceToMarket(
                                    activity,
                                    coaches[position].centerId,
                                    "ACADEMY",
                                    { }
                                )
                            }
                        }
                    }
                })
            }
            "OTHER_SERVICE_PROVIDER" -> {
                findViewById<RecyclerView>(R.id.rvCoaches).addOnItemTouchListener(object :
                    OnItemClickListener() {

                    // A row tap opens the shared add/update screen. The row's serviceProviderId
                    // goes under "ecosystemId" and the ecosystem model read in initControl goes
                    // under "ecosystemData".
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View,
                        position: Int
                    ) {
                        val intent =
                            Intent(
                                activity,
                                AddUpdateOtherServiceProviderActivityKt::class.java
                            )
                        intent.putExtra("ecosystemId", otherServiceProviders[position].serviceProviderId)
                        // Forwards the same EcoSystemModel this screen received, so the edit
                        // screen gets the same type context.
                        intent.putExtra("ecosystemData", presentEcosystemModel)
                        activity.startActivity(intent)
                        activity.finish()
                    }

                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        super.onItemChildClick(adapter, view, position)

                        when {
                            view?.id == R.id.ivDelete -> {
                                // The confirmation carries the model and its position, and removal
                                // uses the model's serviceProviderId.
                                deleteOtherConfirmation(
                                    otherServiceProviders[position],
                                    position
                                )
                            }
                            view?.id == R.id.ivEdit -> {
                                val intent =
                                    Intent(
                                        activity,
                                        AddUpdateOtherServiceProviderActivityKt::class.java
                                    )
                                intent.putExtra("ecosystemId", otherServiceProviders[position].serviceProviderId)
                                intent.putExtra("ecosystemData", presentEcosystemModel)
                                activity.startActivity(intent)
                                activity.finish()
                            }
                            view?.id == R.id.btnPromote -> {
                                // Same promotion call as the other kinds, with kind string
                                // "OTHER_SERVICE_PROVIDER" and a no-op callback.
                                promoteServiceToMarket(
                                    activity,
                                    otherServiceProviders[position].serviceProviderId,
                                    "OTHER_SERVICE_PROVIDER",
                                    { }
                                )
                            }
                        }
                    }
                })
            }
            "SHOP" -> {
                findViewById<RecyclerView>(R.id.rvCoaches).addOnItemTouchListener(object :
                    OnItemClickListener() {

                    // Opens the shop form for editing. Shops expose isActive and isPublish as
                    // properties, whereas coaches use getter methods, but the extra keys are the
                    // same.
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View,
                        position: Int
                    ) {
                        val intent = Intent(activity, RegisterShopActivityKt::class.java)
                        intent.putExtra("extra_shop_id", shops[position].shopId)
                        intent.putExtra("extra_is_active", shops[position].isActive)
                        intent.putExtra("extra_is_published", shops[position].isPublish)
                        activity.startActivity(intent)
                        activity.finish()
                    }

                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        super.onItemChildClick(adapter, view, position)

                        when {
                            view?.id == R.id.ivDelete -> {
                                // The dialog's delete button later calls removeShop with this
                                // shop's id and the same position.
                                deleteShopConfirmation(shops[position], position)
                            }
                            view?.id == R.id.ivEdit -> {
                                val intent = Intent(activity, RegisterShopActivityKt::class.java)
                                intent.putExtra("extra_shop_id", shops[position].shopId)
                                intent.putExtra(
                                    "extra_is_active",
                                    shops[position].isActive
                                )
                                intent.putExtra(
                                    "extra_is_published",
                                    shops[position].isPublish
                                )
                                activity.startActivity(intent)
                                activity.finish()
                            }
                            view?.id == R.id.btnPromote -> {
                                // Promotion for shops is keyed by shopId and the kind string
                                // "SHOP".
                                promoteServiceToMarket(
                                    activity,
                                    shops[position].shopId,
                                    "SHOP",
                                    { }
                                )
                            }
                        }
                    }
                })
            }
            "LIVE_STREAM_PROVIDER" -> {
                findViewById<RecyclerView>(R.id.rvCoaches).addOnItemTouchListener(object :
                    OnItemClickListener() {

                    // The live stream form receives its id under "ecosystemId", like other service
                    // providers, along with the active and publish flags.
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View,
                        position: Int
                    ) {
                        val intent =
                            Intent(activity, AddLiveStreamProviderActivityKt::class.java)
                        intent.putExtra("ecosystemId", streamProviders[position].liveStreamProviderId)
                        intent.putExtra("extra_is_active", streamProviders[position].isActive)
                        intent.putExtra("extra_is_published", streamProviders[position].isPublish)
                        activity.startActivity(intent)
                        activity.finish()
                    }

                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        super.onItemChildClick(adapter, view, position)

                        when {
                            view?.id == R.id.ivDelete -> {
                                // The position chosen now is used after confirmation to drop the
                                // row from streamProviders.
                                deleteLiveStreamConfirmation(streamProviders[position], position)
                            }
                            view?.id == R.id.ivEdit -> {
                                val intent =
                                    Intent(activity, AddLiveStreamProviderActivityKt::class.java)
                                intent.putExtra("ecosystemId", streamProviders[position].liveStreamProviderId)
                                intent.putExtra("extra_is_active", streamProviders[position].isActive)
                                intent.putExtra("extra_is_published", streamProviders[position].isPublish)
                                activity.startActivity(intent)
                                activity.finish()
                            }
                            view?.id == R.id.btnPromote -> {
                                // Promotion for stream providers is keyed by liveStreamProviderId
                                // and the kind string "LIVE_STREAM_PROVIDER".
                                promoteServiceToMarket(
                                    activity,
                                    streamProviders[position].liveStreamProviderId,
                                    "LIVE_STREAM_PROVIDER",
                                    { }
                                )
                            }
                        }
                    }
                })
            }
            "GROUND" -> {
                findViewById<RecyclerView>(R.id.rvCoaches).addOnItemTouchListener(object :
                    OnItemClickListener() {

                    // Opens the ground form for editing with groundId and the two flags, using the
                    // same extra keys as the academy form apart from the id key.
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View,
                        position: Int
                    ) {
                        val intent = Intent(activity, RegisterGroundActivityKt::class.java)
                        intent.putExtra("extra_ground_id", grounds[position].groundId)
                        intent.putExtra("extra_is_active", grounds[position].getIsActive())
                        intent.putExtra(
                            "extra_is_published",
                            grounds[position].getIsPublish()
                        )
                        activity.startActivity(intent)
                        activity.finish()
                    }

                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        super.onItemChildClick(adapter, view, position)
                        when {
                            view?.id == R.id.ivDelete -> {
                                // Deletion goes through a confirmation dialog before removeGround
                                // runs.
                                deleteGroundConfirmation(grounds[position], position)
                            }
                            view?.id == R.id.ivEdit -> {
                                // Replaces the activity's own intent and launches it
                                intent = Intent(activity, RegisterGroundActivityKt::class.java)
                                intent.putExtra("extra_ground_id", grounds[position].groundId)
                                intent.putExtra("extra_is_active", grounds[position].getIsActive())
                                intent.putExtra(
                                    "extra_is_published",
                                    grounds[position].getIsPublish()
                                )
                                // The intent started here is the activity's own intent, now
                                // carrying the ground extras. The activity then finishes.
                                activity.startActivity(intent)
                                activity.finish()
                            }
                            view?.id == R.id.btnPromote -> {
                                // Promotion for grounds is keyed by groundId and the kind string
                                // "GROUND".
                                promoteServiceToMarket(
                                    activity,
                                    grounds[position].groundId,
                                    "GROUND",
                                    { }
                                )
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Shows a delete/cancel alert for one academy. Only a click whose view id is btnAction from
     * the com.norvirex.stpl resources starts the removal; any other button id falls through the
     * when and leaves the list as it is.
     */
    fun deleteAcademyConfirmation(coach: BookCoachModel, position: Int) {
        val alertClick = View.OnClickListener { v ->

            when (v.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    // centerId and the position from the row tap go to removeAcademy, which
                    // changes the list only if the server call succeeds.
                    removeAcademy(coach.centerId, position)
                }
            }
        }

        // The alert gets the delete title, an academy-specific message, and "delete" and "cancel"
        // labels. alertClick receives the clicks.
        Utils.showAlertNew(
            this,
            getString(R.string.mnu_title_delete),
            getString(R.string.alert_msg_confirmed_delete_academy),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            alertClick,
            false
        )
    }

    /**
     * Same confirmation flow as for academies, but the confirm button calls removeGround with the
     * ground's id and row position.
     */
    fun deleteGroundConfirmation(coach: BookGroundModel, position: Int) {
        val alertClick = View.OnClickListener { v ->

            when (v.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    removeGround(coach.groundId, position)
                }
            }
        }

        Utils.showAlertNew(
            this,
            getString(R.string.mnu_title_delete),
            getString(R.string.alert_msg_confirmed_delete_ground),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            alertClick,
            false
        )
    }

    /**
     * Same confirmation flow, ending in removeOtherServiceProvider with serviceProviderId and the
     * row position.
     */
    fun deleteOtherConfirmation(otherServiceProviderModel: OtherServiceProviderModel, position: Int) {
        val alertClick = View.OnClickListener { v ->

            when (v.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    removeOtherServiceProvider(otherServiceProviderModel.serviceProviderId, position)
                }
            }
        }

        Utils.showAlertNew(
            this,
            getString(R.string.mnu_title_delete),
            getString(R.string.alert_msg_confirmed_delete_other_provider),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            alertClick,
            false
        )
    }
    /**
     * Same confirmation flow, ending in removeLiveStreamProvider with liveStreamProviderId and the
     * row position.
     */
    fun deleteLiveStreamConfirmation(streamProviderModel: StreamProviderModel, position: Int) {
        val alertClick = View.OnClickListener { v ->

            when (v.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    removeLiveStreamProvider(streamProviderModel.liveStreamProviderId, position)
                }
            }
        }

        Utils.showAlertNew(
            this,
            getString(R.string.mnu_title_delete),
            getString(R.string.alert_msg_confirmed_delete_stream_provider),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            alertClick,
            false
        )
    }

    /**
     * Same confirmation flow, ending in removeShop with shopId and the row position.
     */
    fun deleteShopConfirmation(coach: CricketShopsModel, position: Int) {
        val alertClick = View.OnClickListener { v ->

            when (v.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    removeShop(coach.shopId, position)
                }
            }
        }

        Utils.showAlertNew(
            this,
            getString(R.string.mnu_title_delete),
            getString(R.string.alert_msg_confirmed_delete_shop),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            alertClick,
            false
        )
    }

    /**
     * Sends the delete request for one academy, then updates coaches only after a response with no
     * error. On success the row at position is dropped and the adapter refreshed, and the empty
     * view appears once the list runs out. On error the list stays as it was and the server
     * message is shown.
     */
    fun removeAcademy(id: Int?, position: Int) {
        // The id goes out as text. A null id becomes the string "null" through Kotlin's toString
        // on a nullable receiver.
        val call = NorviRex.apiClient.removeAcademy(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            id.toString()
        )

        // Shows the progress dialog before enqueueing. Both response branches hide it.
        dialog = Utils.showProgress(this, true)
        // The first argument is the tag string this call is registered under in ApiCallManager.
        ApiCallManager.enqueue("deleteTeamFromTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // On error the bottom bar shows err.message, and the early return keeps coaches
                // and the adapter untouched.
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@MyAcademiesActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }

                // The bounds check keeps removeAt from throwing when the list has shrunk or been
                // refilled since the row tap. For example, with 3 coaches and position 3, nothing
                // is removed. notifyDataSetChanged then redraws every row.
                if (coachAdapter != null && coaches.size > position) {
                    coaches.removeAt(position)
                    coachAdapter!!.notifyDataSetChanged()
                }
                // Also runs when the removal above was skipped, so an already empty list shows the
                // empty view here too.
                if (coaches.size == 0) {
                    emptyViewVisibility(true, "")
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Same delete-then-update flow as removeAcademy, applied to grounds and groundAdapter.
     */
    fun removeGround(id: Int?, position: Int) {
        val call = NorviRex.apiClient.removeGround(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            id.toString()
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("deleteTeamFromTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@MyAcademiesActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                // A row is removed only when groundAdapter exists and position is inside grounds,
                // for example position 1 with 2 grounds.
                if (groundAdapter != null && grounds.size > position) {
                    grounds.removeAt(position)
                    groundAdapter!!.notifyDataSetChanged()
                }
                if (grounds.size == 0) {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }


    /**
     * Same delete-then-update flow, applied to shops and shopAdapter.
     */
    fun removeShop(id: Int?, position: Int) {
        val call = NorviRex.apiClient.removeShop(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            id.toString()
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("deleteTeamFromTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@MyAcademiesActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                if (shopAdapter != null && shops.size > position) {
                    shops.removeAt(position)
                    shopAdapter!!.notifyDataSetChanged()
                }
                if (shops.size == 0) {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Fetches the current user's shops and rebuilds the list. On error it shows only the empty
     * view, with no error bar. On success each array element is turned into a CricketShopsModel
     * with Gson. A new CricketShopAdapter is attached when at least one shop parsed; otherwise the
     * empty view is shown.
     */
    fun getMyShops() {
        val call = NorviRex.apiClient.getMyShops(
            Utils.udid(this),
            NorviRex.getApp().accessToken
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_my_shops", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    Utils.hideProgress(dialog)
                    emptyViewVisibility(true, "")
                    return
                }

                // The response data is expected to be a Gson JsonArray. The !! and the cast throw
                // if the response is null or the data has another shape.
                val jsonArray: JsonArray = response!!.data as JsonArray

                Logger.d("get_my_shops $jsonArray")

                try {
                    // Clearing first means a refetch replaces the old rows instead of appending
                    // duplicates.
                    shops.clear()
                    val gson = Gson()
                    // The Gson array is re-read as an org.json JSONArray so each element can be
                    // taken as a JSONObject and its text given back to Gson.
                    val jsonArr = JSONArray(jsonArray.toString())
                    for (i in 0 until jsonArr.length()) {
                        val jsonObject = jsonArr.getJSONObject(i)
                        val shopModel: CricketShopsModel = gson.fromJson(jsonObject.toString(),
                                CricketShopsModel::class.java)
                        shops.add(shopModel)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // A new adapter is built on every successful fetch, so any adapter from an earlier
                // fetch is simply replaced on the RecyclerView.
                if (shops.size > 0) {
                    shopAdapter =
                        CricketShopAdapter(R.layout.raw_cricket_shops, shops)
                    shopAdapter?.isMyShop = true
                    findViewById<RecyclerView>(R.id.rvCoaches).adapter = shopAdapter
                    emptyViewVisibility(false, "")
                } else {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Same delete-then-update flow, applied to streamProviders and streamProviderAdapter.
     */
    fun removeLiveStreamProvider(id: Int?, position: Int) {
        val call = NorviRex.apiClient.removeLiveStreamProvider(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            id.toString()
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("deleteTeamFromTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@MyAcademiesActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                if (streamProviderAdapter != null && streamProviders.size > position) {
                    streamProviders.removeAt(position)
                    streamProviderAdapter?.notifyDataSetChanged()
                }
                if (streamProviders.size == 0) {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }
    /**
     * Same delete-then-update flow, applied to otherServiceProviders. It registers under its own
     * call tag.
     */
    fun removeOtherServiceProvider(id: Int?, position: Int) {
        val call = NorviRex.apiClient.removeOtherServiceProvider(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            id.toString()
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("removeOtherServiceProvider", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@MyAcademiesActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                if (otherServiceProviderAdapter != null && otherServiceProviders.size > position) {
                    otherServiceProviders.removeAt(position)
                    otherServiceProviderAdapter?.notifyDataSetChanged()
                }
                if (otherServiceProviders.size == 0) {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Fetches the user's grounds. Unlike shops, each element is built by BookGroundModel's own
     * JSONObject constructor rather than by Gson. A non-empty result gets a fresh
     * BookGroundAdapter; an empty one shows the empty view.
     */
    fun getMyGrounds() {
        val call = NorviRex.apiClient.getMyGrounds(
            Utils.udid(this),
            NorviRex.getApp().accessToken
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_my_grounds", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    Utils.hideProgress(dialog)
                    emptyViewVisibility(true, "")
                    return
                }

                val jsonArray: JsonArray = response!!.data as JsonArray

                Logger.d("get_my_grounds $jsonArray")

                try {
                    grounds.clear()
                    val jsonArr = JSONArray(jsonArray.toString())
                    for (i in 0 until jsonArr.length()) {
                        val jsonObject = jsonArr.getJSONObject(i)
                        // The loop variable is named coach, but it holds a BookGroundModel built
                        // from one array element.
                        val coach = BookGroundModel(jsonObject)
                        grounds.add(coach)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (grounds.size > 0) {
                    groundAdapter =
                        BookGroundAdapter(this@MyAcademiesActivityKt, R.layout.raw_book_ground, grounds)
                    // The isMyGround flag is set on every adapter this screen creates.
                    groundAdapter?.isMyGround = true
                    findViewById<RecyclerView>(R.id.rvCoaches).adapter = groundAdapter
                    emptyViewVisibility(false, "")
                } else {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Fetches the user's live stream providers and parses each element with Gson into
     * StreamProviderModel. On success the new adapter is created with its own-list flag set.
     */
    fun getMyLiveStreamProviders() {
        val call = NorviRex.apiClient.getMyLiveStreamProvider(
            Utils.udid(this),
            NorviRex.getApp().accessToken
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getMyLiveStreamProvider", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("getMyLiveStreamProvider err $err")
                    Utils.hideProgress(dialog)
                    emptyViewVisibility(true, "")
                    return
                }

                val jsonArray: JsonArray = response!!.data as JsonArray
                Logger.d("getMyLiveStreamProvider $jsonArray")

                try {
                    streamProviders.clear()
                    val gson = Gson()
                    val jsonArr = JSONArray(jsonArray.toString())
                    for (i in 0 until jsonArr.length()) {
                        // optJSONObject is used here where the shop and ground fetches use
                        // getJSONObject.
                        val model: StreamProviderModel = gson.fromJson(jsonArr.optJSONObject(i).toString(),
                                StreamProviderModel::class.java)
                        streamProviders.add(model)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (streamProviders.size > 0) {
                    streamProviderAdapter =
                        StreamProviderAdapter(R.layout.raw_book_umpire, streamProviders, null)
                    streamProviderAdapter?.isMyProvider = true
                    findViewById<RecyclerView>(R.id.rvCoaches).adapter = streamProviderAdapter
                    emptyViewVisibility(false, "")
                } else {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Fetches other service providers filtered by the typeText of the EcoSystemModel read in
     * initControl. That model must be set before this call; if it is absent, null is sent.
     */
    fun getMyOtherServiceProviders() {
        val call = NorviRex.apiClient.getMyOtherServiceProvider(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            presentEcosystemModel?.typeText
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getMyOtherServiceProvider", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("getMyOtherServiceProvider err $err")
                    Utils.hideProgress(dialog)
                    emptyViewVisibility(true, "")
                    return
                }

                val jsonArray: JsonArray = response!!.data as JsonArray
                Logger.d("getMyOtherServiceProvider $jsonArray")

                try {
                    otherServiceProviders.clear()
                    val gson = Gson()
                    val jsonArr = JSONArray(jsonArray.toString())
                    for (i in 0 until jsonArr.length()) {
                        val model: OtherServiceProviderModel = gson.fromJson(jsonArr.optJSONObject(i).toString(),
                                OtherServiceProviderModel::class.java)
                        otherServiceProviders.add(model)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (otherServiceProviders.size > 0) {
                    otherServiceProviderAdapter =
                        OtherServiceProviderAdapter(R.layout.raw_book_umpire, otherServiceProviders, this@MyAcademiesActivityKt)
                    otherServiceProviderAdapter?.isMyProvider = true
                    findViewById<RecyclerView>(R.id.rvCoaches).adapter = otherServiceProviderAdapter
                    emptyViewVisibility(false, "")
                } else {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Fetches the user's academies into coaches through BookCoachModel's JSONObject constructor. A
     * non-empty result gets a new BookCoachAdapter flagged with isMyAcademy.
     */
    fun getMyAcademies() {
        val call = NorviRex.apiClient.getMyAcademies(
            Utils.udid(this),
            NorviRex.getApp().accessToken
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_my_academies", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    Utils.hideProgress(dialog)
                    // Only this fetch passes err.message along. The other fetches pass an empty
                    // string.
                    emptyViewVisibility(true, err.message)
                    return
                }

                val jsonArray: JsonArray = response!!.data as JsonArray

                Logger.d("getAllCoaches $jsonArray")

                try {
                    coaches.clear()
                    val jsonArr = JSONArray(jsonArray.toString())
                    for (i in 0 until jsonArr.length()) {
                        val jsonObject = jsonArr.getJSONObject(i)
                        val coach = BookCoachModel(jsonObject)
                        coaches.add(coach)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (coaches.size > 0) {
                    coachAdapter =
                        BookCoachAdapter(this@MyAcademiesActivityKt, R.layout.raw_book_coaching, coaches)
                    coachAdapter?.isMyAcademy = true
                    findViewById<RecyclerView>(R.id.rvCoaches).adapter = coachAdapter
                    emptyViewVisibility(false, "")
                } else {
                    emptyViewVisibility(true, "")
                }

                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Shows the empty-state view, or hides it when show is false. When shown, the image and text
     * follow ecosystemType, and ivAction opens the registration screen for that kind.
     * OTHER_SERVICE_PROVIDER gets no intent and a hidden ivAction. Hiding resets only viewEmpty;
     * tvTitle and ivAction keep the visibility they last had.
     */
    fun emptyViewVisibility(show: Boolean, message: String) {
        // This local shadows the activity's intent property. It is captured by the ivAction click
        // listener below.
        var intent: Intent? = null
        if (show) {
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            // The empty view shows image and detail text only; tvTitle is hidden.
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            val ivAction = findViewById<ImageView>(R.id.ivAction)
            ivAction.visibility = View.VISIBLE

            if (ecosystemType == "ACADEMY") {
                intent = Intent(this, RegisterAcademyActivityKt::class.java)
                findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_cricket_academies_blank_stat)
                findViewById<TextView>(R.id.tvDetail).setText(R.string.no_academy_message)
            } else if (ecosystemType == "GROUND") {
                intent = Intent(this, RegisterGroundActivityKt::class.java)
                findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_cricket_ground_blanck_stat)
                findViewById<TextView>(R.id.tvDetail).setText(R.string.no_ground_message)
            } else if (ecosystemType == "SHOP") {
                intent = Intent(this, RegisterShopActivityKt::class.java)
                findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_cricket_shop_blank_stat)
                findViewById<TextView>(R.id.tvDetail).setText(R.string.no_shop_message)
            } else if (ecosystemType == "LIVE_STREAM_PROVIDER") {
                intent = Intent(this, AddLiveStreamProviderActivityKt::class.java)
                findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_live_stream_providers)
                findViewById<TextView>(R.id.tvDetail).setText(R.string.no_live_stream_provider_message)
            } else if (ecosystemType == "OTHER_SERVICE_PROVIDER") {
                findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_live_stream_providers)
                findViewById<TextView>(R.id.tvDetail).setText(R.string.no_other_service_provider_message)
                ivAction.visibility = View.GONE
            }

            // Registered again on every call. The newest listener replaces the earlier one, and it
            // starts nothing while intent is null.
            ivAction.setOnClickListener(View.OnClickListener {
                if (intent != null) {
                    startActivity(intent)
                    finish()
                }
            })
        } else {
            // Only the container is hidden, which covers the whole empty state while the list is
            // shown.
            findViewById<View>(R.id.viewEmpty).visibility = View.GONE
        }
    }

    /**
     * Receives callbacks as an ImpressionListener. The body is empty, so impressions change
     * nothing on this screen.
     */
    override fun onItemView(item: Any) {

    }
        /**
         * Runs for each title assignment in initControl. With an action bar, the title is wrapped
         * in a Roboto Slab TypefaceSpan, set on the bar, and passed to Utils.findTextViewTitle.
         * Without an action bar, the plain title goes to the default handling.
         */
        override fun setTitle(title: CharSequence?) {
                val actionBar = supportActionBar
                if (actionBar != null) {
                        val s1 = SpannableString(title)
                        val font = TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
                        // The span covers the whole text. For example, an eight-character title is
                        // spanned from 0 to 8, and EXCLUSIVE_EXCLUSIVE keeps the span from growing
                        // to text inserted at either end.
                        s1.setSpan(font, 0, s1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        actionBar.title = s1
                        // Gets the styled title's plain text, the action bar and this activity.
                        Utils.findTextViewTitle(s1.toString(),actionBar,this)
                } else {
                        // Without an action bar the title is passed to the framework unstyled.
                        super.setTitle(title)
                }
        }
}

/*
 * Shows a contacts screen that either offers a contact import or, once contacts are on the server,
 * shows two tabs for following and inviting contacts. On create, checkUploadedContacts asks the
 * server. An error reply leads to the import prompt, while a success sets isContactsProcessed and
 * builds the tabs through setPagerAdapter. Import runs through checkContactsPermission and
 * startContactSync, which starts SyncContactsIntentService. Status broadcasts caught by
 * SyncReceiver feed handleSyncStatus, which draws progress and builds the tabs on "completed". Tab
 * fragments are looked up lazily in initFragment and cached in two fields, and removing the
 * uploaded contacts clears that state back to the import prompt.
 */
package com.norvirex.norvirex.user

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.ProgressBarAnimation
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.SplashActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.norvirex.stpl.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_team_selection.*

class ConnectionsActivityKt : BaseActivity(), TabLayout.OnTabSelectedListener {
    // Pager adapter, where null means the tabs have not been built. setPagerAdapter builds it only
    // while it is null, and removeUploadedContacts sets it back to null so the next build starts
    // over.
    internal var adapter: CommonPagerAdapter? = null

    // Cached fragment for tab 0. While null, initFragment looks it up and asks it to load, so
    // setting it to null forces a reload on the next initFragment call for that tab.
    var contactsToFollowFragmentKt: ContactsFollowFragmentKt? = null
    var contactsToInviteFragmentKt: ContactsToInviteFragmentKt? = null
    internal var tabCount: Int = 0
    // Start tab read from the "position" extra when the pager is first built, 0 when the extra is
    // absent.
    internal var position = 0
    // Receiver for sync status broadcasts. onResume replaces it each time and onDestroy
    // unregisters it.
    var syncReceiver: SyncReceiver? = null
    // Becomes true once the server check succeeds or a sync completes, and false after removal. It
    // picks the visible menu items and which branch of handleSyncStatus runs. It is only ever
    // assigned true or false, so the !! reads hold.
    var isContactsProcessed: Boolean? = false
    // Set true when a sync starts or any status arrives, and false on "completed" or "error".
    var isServiceRunning: Boolean? = false
    // Source tag sent with analytics events. It stays an empty string when the "isFromSource"
    // extra is missing.
    var isFromSource: String? = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_selection)
        setSupportActionBar(toolbar)
        title = getString(R.string.title_find_friends)
        rtlProgress.visibility = View.VISIBLE
        tvToolBarTitle.text = getString(R.string.title_find_friends)
        // The !! relies on setSupportActionBar above having installed the toolbar as the action
        // bar.
        val actionBar = supportActionBar!!
        actionBar.elevation = 0f
        actionBar.setDisplayHomeAsUpEnabled(true)
        // The check in initScreen is asynchronous, so the layout keeps this initial state until
        // the server reply arrives.
        this.initScreen()
    }

    private fun initScreen() {
        if (intent != null && intent.hasExtra("isFromSource")) {
            isFromSource = intent.extras?.getString("isFromSource", "")
        }
        val preference = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        // Clears the flag that onPause may set while the sync service runs; onResume clears it
        // again as well.
        preference.putBoolean("is_required_send_notification", false)


        checkUploadedContacts()

        try {
            // Analytics failures are caught and only printed, so they never stop the screen from
            // opening.
            FirebaseHelper.getInstance(this).logEvent("find_friends_landing_page_visit", "source", isFromSource)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_add_friends, menu)
        val menuItemSettings = menu.findItem(R.id.action_settings)
        val menuItemDelete = menu.findItem(R.id.action_delete)
        val menuItemUpdate = menu.findItem(R.id.action_update)

        // Settings and update show only after contacts are uploaded. Delete shows whenever the
        // sync service is not running, checked live through Utils.isServiceRunning rather than the
        // isServiceRunning field. Each invalidateOptionsMenu call reruns this method.
        if (isContactsProcessed!!) {
            menuItemSettings.isVisible = true
        } else {
            menuItemSettings.isVisible = false
        }
        menuItemDelete.isVisible = !Utils.isServiceRunning(this, SyncContactsIntentService::class.java)
        menuItemUpdate.isVisible = isContactsProcessed!!
        return super.onCreateOptionsMenu(menu)
    }

    // Delete goes through a confirmation dialog first. Update reruns the permission check and
    // sync. The home arrow exits the same way as back.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                deleteTeamConfirmation()
                true
            }

            R.id.action_update -> {
                checkContactsPermission()
                true
            }

            android.R.id.home -> {
                exitScreen()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    // Back and the home arrow share exitScreen, so both hide the keyboard and leave the same way.
    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        exitScreen()
    }


    private fun exitScreen() {
        try {
            Utils.hideSoftKeyboard(this)
            // When Utils.isLastActivity reports true, SplashActivity is launched before this one
            // finishes.
            if (Utils.isLastActivity(this)) {
                val homeIntent = Intent(this, SplashActivity::class.java)
                startActivity(homeIntent)
            }
            // RESULT_OK is set on every exit, whatever changed on the screen.
            this.setResult(Activity.RESULT_OK)
            Utils.finishActivitySlide(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // The receiver is null if the activity is destroyed before any resume.
        syncReceiver?.let {
            unregisterReceiver(it)
        }

    }

    /**
     * Set current page on interface
     */
    fun setCurrentPage(position: Int) {
        // The tab strip follows through the TabLayoutOnPageChangeListener added in
        // setPagerAdapter.
        pager.currentItem = position
    }

    /**
     * Init adapter
     */
    fun setPagerAdapter() {
        // Once the tabs are shown, the toolbar scrolls away and comes back on any upward scroll.
        // The import prompt sets these flags back to 0.
        val params = (collapsing_toolbar.layoutParams as AppBarLayout.LayoutParams)
        params.scrollFlags =
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        collapsing_toolbar.layoutParams = params
        btnCreateTeam.visibility = View.GONE
        title = getString(R.string.title_find_friends)
        tvToolBarTitle.text = getString(R.string.title_find_friends)
        pager.visibility = View.VISIBLE
        // The adapter and tab wiring are built only once. Later calls, such as from a second
        // "completed" status, just clear the cached fragments so initFragment asks them to load
        // again.
        if (adapter == null) {
            adapter = CommonPagerAdapter(supportFragmentManager, tabLayout.tabCount)
            tabLayout.tabMode = TabLayout.MODE_FIXED
            tabLayout.visibility = View.VISIBLE
            adapter?.addFragment(ContactsFollowFragmentKt(), getString(R.string.follow))
            adapter?.addFragment(ContactsToInviteFragmentKt(), getString(R.string.invite))
            pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            pager.adapter = adapter
            // With two fragments the limit is 2, so neither page is torn down while the other is
            // shown.
            pager.offscreenPageLimit = adapter!!.count
            tabLayout.addOnTabSelectedListener(this)
            // setupWithViewPager rebuilds the tabs from the adapter's pages, giving "follow" and
            // "invite" in the order they were added.
            tabLayout.setupWithViewPager(pager)
            position = intent.getIntExtra("position", 0)
            setCurrentPage(position)
        } else {
            contactsToFollowFragmentKt = null
            contactsToInviteFragmentKt = null
        }
        // The menu refresh and the load of the current tab run 500 ms later on this thread's
        // looper. initFragment skips any tab whose field is still set.
        val handler = Handler()
        handler.postDelayed(Runnable {
            invalidateOptionsMenu()
            initFragment(pager.currentItem)
        }, 500)
    }


    // Any error reply is treated as "no contacts uploaded" and shows the import prompt. A success
    // marks contacts as processed and builds the tabs.
    fun checkUploadedContacts() {
        ApiCallManager.enqueue("checkUserUploadContacts",
                NorviRex.apiClient.checkUserUploadContacts(Utils.udid(this), NorviRex.getApp().accessToken), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("checkUserUploadContacts err " + err)

                    // Offer the contact import button instead of the tabs.
                    showEmptyState(true)
                    layoutNoInternet.visibility = View.GONE
                    tabLayout.visibility = View.GONE
                    btnCreateTeam.visibility = View.VISIBLE
                    val params = collapsing_toolbar.layoutParams as AppBarLayout.LayoutParams
                    // Scroll flags of 0 pin the toolbar while the import button is shown;
                    // setPagerAdapter turns scrolling back on.
                    params.scrollFlags = 0
                    btnCreateTeam.text = getString(R.string.btn_find_my_contacts)
                    btnCreateTeam.setOnClickListener {
                        // Without network, a retry view is shown whose click runs the permission
                        // check. With network, that view is hidden and the check runs at once.
                        if (!Utils.isNetworkAvailable(this@ConnectionsActivityKt)) {
                            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.mainLayoutForTab, View.OnClickListener {
                                checkContactsPermission()

                            })
                        } else {
                            layoutNoInternet.visibility = View.GONE
                            checkContactsPermission()
                        }
                    }
                    return
                }

                try {
                    // The data is only logged, since reaching this point already means success. A
                    // null response throws inside the try and is only printed, leaving the screen
                    // as it is.
                    val data = response!!.data
                    Logger.d("checkUserUploadContacts $data")
                    isContactsProcessed = true
                    setPagerAdapter()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    // Moves the pager, loads that tab's fragment the first time, and refreshes the menu.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        pager.currentItem = tab!!.position
        initFragment(tab.position)
        invalidateOptionsMenu()
    }

    // Position 0 is the follow tab and 1 the invite tab, matching the order of addFragment in
    // setPagerAdapter; other positions do nothing. Each fragment is asked to load only while its
    // field is null. If getFragment returns null, the field stays null, so the next call tries
    // again.
    fun initFragment(position: Int) {
        when (position) {
            0 -> {
                if (contactsToFollowFragmentKt == null) {
                    contactsToFollowFragmentKt = adapter!!.getFragment(position) as ContactsFollowFragmentKt?
                    contactsToFollowFragmentKt?.getContactsFollow(null, null, true)
                }
            }

            1 -> {
                if (contactsToInviteFragmentKt == null) {
                    contactsToInviteFragmentKt = adapter!!.getFragment(position) as ContactsToInviteFragmentKt?
                    contactsToInviteFragmentKt?.getContactsInvite(null, null, true)
                }
            }


        }

    }

    // True hides the pager and shows the import prompt. False only hides the empty view and leaves
    // the pager's visibility unchanged.
    fun showEmptyState(state: Boolean) {
        if (!state) {
            viewEmpty.visibility = View.GONE
        } else {
            viewEmpty.visibility = View.VISIBLE
            pager.visibility = View.GONE
            tvDetail.visibility = View.VISIBLE
            // The graphic is loaded from a remote address into ivImage.
            Utils.setImageFromUrl(this, "https://media.example/android_resources/friends_graphic.png", ivImage, false, true, -1, false, null, "", "")
            tvTitle.setText(R.string.phone_contact_blank_stat)
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.dark_bold_text))
            tvTitle.textSize = 20f
            tvDetail.setText(R.string.phone_contact_blank_stat_detail)
            btnAction.text = getString(R.string.btn_find_my_contacts)
            // The prompt's button starts the permission and sync flow, then logs the import event.
            btnAction.setOnClickListener {
                checkContactsPermission()
                try {
                    FirebaseHelper.getInstance(this).logEvent("Contact_Import")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Only a click on the view with id btnAction, the remove button, triggers removal. Any other
    // button only closes the dialog as the alert helper handles it.
    fun deleteTeamConfirmation() {
        Utils.showAlertNew(this, getString(R.string.remove), getString(R.string.contats_remove_msg), "", true, 1,
                getString(R.string.btn_remove), getString(R.string.btn_cancel), View.OnClickListener {

                    when (it.id) {
                        R.id.btnAction -> {
                            removeUploadedContacts()
                        }
                    }
                }, false
        )

    }

    fun removeUploadedContacts() {
        // The blocking progress dialog is hidden first in the callback, so it goes away on both
        // error and success.
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("removeUploadedContacts",
                NorviRex.apiClient.removeUploadedContacts(Utils.udid(this), NorviRex.getApp().accessToken), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                // The screen reset below runs only when err is null. Only the success message
                // depends on response.
                if (err != null) {
                    // On error the reason goes to a bottom bar and the screen keeps its tabs.
                    Logger.d("removeUploadedContacts err " + err)
                    val errorMsg = err.message
                    showBottomErrorBar(this@ConnectionsActivityKt, errorMsg)
                    return
                }

                try {

                    // Reset the screen to the contact import state.
                    title = getString(R.string.title_find_friends)
                    tvToolBarTitle.text = getString(R.string.title_find_friends)
                    // Clearing the adapter and both fragment fields makes the next setPagerAdapter
                    // build a fresh adapter and fragments instead of reusing the old ones.
                    adapter = null
                    contactsToFollowFragmentKt = null
                    contactsToInviteFragmentKt = null
                    // Cleared before the menu refresh below, so update and settings hide and the
                    // next status broadcast takes the first-import branch.
                    isContactsProcessed = false
                    showEmptyState(true)
                    layoutNoInternet.visibility = View.GONE
                    tabLayout.visibility = View.GONE
                    val params = collapsing_toolbar.layoutParams as AppBarLayout.LayoutParams
                    params.scrollFlags = 0
                    btnCreateTeam.visibility = View.VISIBLE

                    btnCreateTeam.text = getString(R.string.btn_find_my_contacts)
                    btnCreateTeam.setOnClickListener {
                        if (!Utils.isNetworkAvailable(this@ConnectionsActivityKt)) {
                            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.container, View.OnClickListener {
                                checkContactsPermission()

                            })
                        } else {
                            layoutNoInternet.visibility = View.GONE
                            checkContactsPermission()
                        }
                    }

                    // The reply is read only for its "message" field, and optString gives an empty
                    // string when that is missing. The reset above has already happened even if
                    // this line throws.
                    val jsonObject = response!!.jsonObject
                    invalidateOptionsMenu()
                    Logger.d("jsonObject $jsonObject")
                    val message = jsonObject.optString("message")
                    showBottomSuccessBar(this@ConnectionsActivityKt, "", message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }


    // Registered in onResume, so updates arrive only while it is registered. Broadcasts without
    // "extra_status" are ignored, and a broadcast with no extras throws on the !!.
    inner class SyncReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            intent.extras!!.getString("extra_status")?.let {
                handleSyncStatus(it, intent)

            }
        }


    }


    private fun checkContactsPermission() {
        // Below API 23 permissions are granted at install, so the sync starts directly. Request
        // code 102 must match the one handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            startContactSync()
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                startContactSync()
            } else {
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS),
                    102)
            }
        }
    }


    /**
     * Handle sync status
     *
     * @param status
     */
    private fun handleSyncStatus(status: String, intent: Intent) {
        // Any status marks the service as running and hides the empty view. "completed" and
        // "error" set the flag back to false.
        isServiceRunning = true
        showEmptyState(false)
        // With contacts already processed, as when updating from the menu, only the small
        // progressBar shows. On a first import, the detailed progress layout with a percentage is
        // used instead.
        if (isContactsProcessed!!) {
            if (status.equals("inProgress", true) || status.equals("uploading", true)) {
                progressBar.visibility = View.VISIBLE
            }
            if (status.equals("completed", true)) {
                progressBar.visibility = View.GONE
                setPagerAdapter()
                isServiceRunning = false
            }
            if (status.equals("error", true)) {
                isServiceRunning = false
                progressBar.visibility = View.GONE
                val bundle = intent.extras
                val title = bundle!!.getString("dialog_msg")
                if (title != null) {
                    showBottomErrorBar(this, title)


                }
            }
        } else {
            if (status.equals("inProgress", true)) {
                val bundle = intent.extras
                val extraProgress = bundle!!.getInt("extraProgress")
                tvPercentage.visibility = View.VISIBLE
                tvContactStatusDetail.visibility = View.VISIBLE
                progressBarContact.visibility = View.VISIBLE
                tvContactStatusTitle.setText(getString(R.string.fetching_your_contacts))
                // Example: extraProgress 40 with the bar at 10 animates from 10 to 40 over 10 ms
                // and shows "40%". A value of 0 leaves layProgress and the percentage text
                // untouched.
                if (extraProgress > 0) {
                    layProgress.visibility = View.VISIBLE
                    val animation = ProgressBarAnimation(progressBarContact, progressBarContact.progress.toFloat(), extraProgress.toFloat())
                    animation.duration = 10
                    progressBarContact.startAnimation(animation)
                    tvPercentage.text = "" + extraProgress + "%"
                }
            } else if (status.equals("uploading", true)) {
                tvPercentage.visibility = View.GONE
                tvContactStatusDetail.visibility = View.GONE
                progressBarContact.visibility = View.GONE
                tvContactStatusTitle.setText(getString(R.string.uploading_to_server))
            } else if (status.equals("completed", true)) {
                layProgress.visibility = View.GONE
                // The flag is set before setPagerAdapter, so its delayed menu refresh shows update
                // and settings.
                isContactsProcessed = true
                setPagerAdapter()
                isServiceRunning = false
            }

            // Kept as a separate check after the chain, so "error" is handled even though none of
            // the branches above match it.
            if (status.equals("error", true)) {
                isServiceRunning = false
                layProgress.visibility = View.GONE
                val bundle = intent.extras
                val title = bundle!!.getString("dialog_msg")
                if (title != null) {
                    showBottomErrorBar(this, title)
                }
            }
            // The import button is hidden on every status in first-import mode, so it cannot start
            // a second sync.
            btnCreateTeam.visibility = View.GONE
        }

    }


    /**
     * Start contact import flow
     */
    fun startContactSync() {
        // The flag and the menu refresh follow right after the start. The delete item hides while
        // Utils.isServiceRunning reports the service.
        startService(Intent(this, SyncContactsIntentService::class.java))
        isServiceRunning = true
        invalidateOptionsMenu()
        try {
            FirebaseHelper.getInstance(this).logEvent("contact_import_find_friends", "source", isFromSource)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            102 -> {
                // The permission is checked again directly rather than read from grantResults. A
                // denial only shows a bottom bar, and the user can retry from the import button.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    startContactSync()
                } else {
                    showBottomErrorBar(this, getString(R.string.permission_not_granted))
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Drop the receiver of an earlier resume so only one stays registered
        syncReceiver?.let {
            unregisterReceiver(it)
        }
        // A new receiver is registered on each resume for the "intent_sync_contact_broadcast"
        // action.
        syncReceiver = SyncReceiver()
        registerReceiver(syncReceiver, IntentFilter("intent_sync_contact_broadcast"))
        Logger.e("Running")
        val preference = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        // Coming back to this screen clears the flag set by onPause.
        preference.putBoolean("is_required_send_notification", false)
    }


    override fun onPause() {
        super.onPause()
        // Stores in is_required_send_notification whether the sync service is still running when
        // the screen is left; onResume and initScreen clear it.
        if (Utils.isServiceRunning(this, SyncContactsIntentService::class.java)) {
            Logger.e("Running")
            val preference = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            preference.putBoolean("is_required_send_notification", true)
        } else {
            Logger.e("Service Stopped")
            val preference = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            preference.putBoolean("is_required_send_notification", false)
        }


    }
}

/*
 * Runs one step of a marketplace post flow where the user picks cities for a post, either
 * forwarding the request to the buyers-contact screen or saving it directly. Cities come from the
 * local database; when it is empty, a metadata sync is started and SyncReceiver retries once it
 * finishes. Picks go through an autocomplete, are fetched by id from the server and are appended
 * to selectedLocations, which the list adapter shows and the id and name getters join into comma
 * strings. Saving sets the draft flags, sends an add or update call and then drains mediaList one
 * upload at a time before finishing with a result intent.
 */
package com.norvirex.norvirex.marketplace

import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.flashbar.Flashbar
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.AutoCompleteTextView
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MetaDataIntentService
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.adapter.PostLocationsAdapterKt
import com.norvirex.norvirex.marketplace.model.MarketPlaceDetailsData
import com.norvirex.norvirex.marketplace.model.SettingData
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.Media
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.io.File
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

import retrofit2.Call

class ActivityChooseLocationKt : BaseActivity() {
	/**
	 * Set only while a metadata sync is awaited; onDestroy unregisters it and clears the field,
	 * and loadCities checks for null so it is registered at most once.
	 */
	internal var receiver: SyncReceiver? = null

	/**
	 * Shown by loadCities during the metadata sync and dismissed by SyncReceiver when the sync
	 * broadcast arrives.
	 */
	private var loadingDialog: ProgressDialog? = null
	/**
	 * Request code for the buyers-contact screen; onActivityResult matches on it to pass that
	 * screen's RESULT_OK back to this activity's caller.
	 */
	private val activityRequestCode: Int = 3
	var addMarketPlaceDateRequestKt: AddMarketPlaceDateRequestKt? = null
	var settingData: SettingData? = null
	var dialog: Dialog? = null
	/**
	 * Filled from the local database by loadCities; the item-click handler searches it by name to
	 * map an autocomplete pick back to a City.
	 */
	private var cities: ArrayList<City>? = ArrayList()
	var cityAdapter: ArrayAdapter<String>? = null
	var locationAdapter: PostLocationsAdapterKt? = null
	/**
	 * Cities picked so far, in the order their server lookups return; selectedCityIds and
	 * selectedCityNames are built from it, and loadCitiesByIds skips entries it already contains.
	 */
	private var selectedLocations: ArrayList<City>? = ArrayList()
	var marketPlaceDetails: MarketPlaceDetailsData? = null
	/**
	 * When true, submitPost uses the update call with the existing post id, onNextClick forwards
	 * the existing post data, and readIntentExtras preloads the post's current cities.
	 */
	private var isTournamentEdit: Boolean? = false
	/**
	 * Queue of media for the post, consumed from the front by finishWithResult and uploadMedia
	 * after a successful save; it must be empty before the result intent is sent.
	 */
	private var mediaList: ArrayList<Media>? = ArrayList()
	/**
	 * Read from the intent; when false, the over-limit warning offers no upgrade button.
	 */
	private var isUpgradePlan: Boolean? = false
	/**
	 * Set when the user taps upgrade on the limit warning, so finishWithResult returns
	 * is_upgrade_plan with the post id instead of the draft or modified toast.
	 */
	private var upgradePlanRequested = false

	/**
	 * Blocks with an error bar until at least one city is picked; otherwise it stores the picks in
	 * the request and opens the buyers-contact screen, whose RESULT_OK is relayed by
	 * onActivityResult.
	 */
	fun onNextClick(view: View) {
		if (!hasSelectedCities()) {
			val msg = getString(R.string.city_minimum_selection_limit)
			CommonUtilsKt.showBottomErrorBar(this, "", msg)
		} else {
			try {
				FirebaseHelper.getInstance(this).logEvent("market_add_post_location_next_click", "locations", selectedCityNames)
			} catch (e: Exception) {
				e.printStackTrace()
			}
			// The next screen gets the request object rather than the selection, so the ids must
			// be copied in first, for example picks 4 and 9 become "4,9".
			addMarketPlaceDateRequestKt!!.cityIds = selectedCityIds
			val nextIntent = Intent(this@ActivityChooseLocationKt, ActivityBuyersContactKt::class.java)
			nextIntent.putExtra("add_post_request", addMarketPlaceDateRequestKt)
			nextIntent.putExtra("market_place_setting_data", settingData)
			nextIntent.putParcelableArrayListExtra("image_list", intent?.extras?.get("image_list") as java.util.ArrayList<out Parcelable>?)
			nextIntent.putExtra("seller_info", intent.extras?.get("seller_info") as Parcelable?)
			// Edit mode also forwards the existing post and the flag so later screens update
			// rather than create.
			if (isTournamentEdit!!) {
				nextIntent.putExtra("market_place_data", marketPlaceDetails)
				nextIntent.putExtra("is_tournament_edit", isTournamentEdit!!)
			}
			startActivityForResult(nextIntent, activityRequestCode)
			Utils.activityChangeAnimationSlide(this@ActivityChooseLocationKt, true)
		}
	}

	fun onCancelClick(view: View) {
		cancelPost()
	}

	/**
	 * Logs the cancel event, then asks whether to save or discard through showCancelConfirmation.
	 */
	private fun cancelPost() {
		try {
			FirebaseHelper.getInstance(this).logEvent("market_add_post_cancel", "cancelledFrom", ActivityChooseLocationKt::class.java.simpleName)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		showCancelConfirmation()
	}

	/**
	 * When the database has no cities it resets the stored sync time to 0, starts
	 * MetaDataIntentService (as a foreground service on API 26 and later), shows a loader and
	 * waits for SyncReceiver to call this method again; otherwise it binds the city names to the
	 * autocomplete.
	 */
	private fun loadCities() {
		cities = NorviRex.getApp().database.cities
		if (cities!!.size == 0) {
			// No cached cities yet: start a metadata sync and wait for its broadcast
			val prefs = PreferenceUtil.getInstance(this@ActivityChooseLocationKt, AppConstants.APP_PREF)
			prefs!!.putLong("sync_date_time", 0)
			val metaDataIntent = Intent(this@ActivityChooseLocationKt, MetaDataIntentService::class.java)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(metaDataIntent)
			} else {
				startService(metaDataIntent)
			}
			loadingDialog = Utils.showProgress(this, getString(R.string.loadin_meta_data), false)
			// A repeat call while the database is still empty restarts the service and the loader
			// but reuses the receiver that is already registered.
			if (receiver == null) {
				receiver = SyncReceiver()
				registerReceiver(receiver, IntentFilter("intent_action_metadata_sync"))
			}
		} else {
			cityAdapter = ArrayAdapter(this@ActivityChooseLocationKt, R.layout.raw_autocomplete_city_item,
			cities!!.map { it.cityName }.toTypedArray())
			val atCity = findViewById<AutoCompleteTextView>(R.id.atCity)
			// Suggestions appear only after two characters are typed.
			atCity.threshold = 2
			atCity.setAdapter(cityAdapter)
		}
	}

	/**
	 * readIntentExtras calls findViewById, so it must run after setContentView.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_choose_category)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		title = getString(R.string.title_choose_location)
		readIntentExtras()
		setupListeners()
	}

	private fun setupListeners() {
		findViewById<Button>(R.id.btnNext).setOnClickListener {
			onNextClick(it)
		}

		findViewById<Button>(R.id.btnCancel).setOnClickListener {
			onCancelClick(it)
		}

		// A pick is accepted only while the selection is below the limit from settingData, or 3
		// without it; for example, with 3 cities selected and no settings, 3 < 3 fails and the
		// warning path runs. The picked name is matched case-insensitively against cities; a
		// duplicate shows an error, and a new city is fetched by id and is only added when that
		// call returns.
		findViewById<AutoCompleteTextView>(R.id.atCity).setOnItemClickListener { _, _, position, _ ->
			if (selectedLocations!!.size < settingData?.citySelectionLimit ?: 3) {
				for (city in cities!!) {
					if (cityAdapter!!.getItem(position)!!.equals(city.cityName, ignoreCase = true)) {
						if (selectedLocations!!.contains(city)) {
							val msg = getString(R.string.already_city_added, city.cityName)
							CommonUtilsKt.showBottomErrorBar(this@ActivityChooseLocationKt, "", msg)
							Utils.hideSoftKeyboard(this)
						} else {
							loadCitiesByIds(city.pkCityId.toString())
						}
						// Stops at the first name match, so later cities with the same name are
						// never considered.
						return@setOnItemClickListener
					}
				}
			} else {
				// Tapping upgrade marks the request and saves the post as a draft, so the caller
				// receives the post id with is_upgrade_plan.
				val listener = object : Flashbar.OnActionTapListener {
					override fun onActionTapped(bar: Flashbar) {
						upgradePlanRequested = true
						try {
							FirebaseHelper.getInstance(this@ActivityChooseLocationKt).logEvent("upgrade_market_plan", "field", "Location")
						} catch (e: Exception) {
							e.printStackTrace()
						}
						saveDraft()
					}
				}
				val listener1 = object : Flashbar.OnActionTapListener {
					override fun onActionTapped(bar: Flashbar) {
						bar.dismiss()
					}
				}
				Utils.hideSoftKeyboard(this)
				// The upgrade offer appears only when the plan id is not 2 and the intent asked
				// for it; otherwise a plain limit warning is shown.
				if (addMarketPlaceDateRequestKt?.planId == 2 || !isUpgradePlan!!) {
					val msg = getString(R.string.choose_location_limit_msg, settingData?.citySelectionLimit
							?: "3")
					CommonUtilsKt.showBottomWarningBar(this, "", msg)
				} else {
					val msg = getString(R.string.choose_location_limit_msg_upgrade_plan, settingData?.citySelectionLimit
							?: "3")
					val btntext1 = this.getString(R.string.upgrade).uppercase(Locale.getDefault())
					val btntext2 = this.getString(R.string.not_now).uppercase(Locale.getDefault())
					CommonUtilsKt.showBottomWarningBar(this, "", msg, btntext1, listener, btntext2, listener1)
				}
			}
		}

		// Row taps are ignored; only the delete icon inside a row opens the removal confirmation.
		findViewById<RecyclerView>(R.id.rvCategory).addOnItemTouchListener(object : OnItemClickListener() {
			override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
			}

			override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
				super.onItemChildClick(adapter, view, position)
				if (view!!.id == R.id.imgDeleteLocation) {
					val cityName = (locationAdapter!!.data[position] as City).cityName
					showRemoveConfirmation(position, cityName!!)
				}
			}
		})
	}

	/**
	 * An active post being edited gets a save-changes prompt, and every other post gets a
	 * save-draft or discard prompt; both route their buttons to onSaveDraftAction.
	 */
	private fun showCancelConfirmation() {
		val listener: View.OnClickListener = View.OnClickListener { view -> onSaveDraftAction(view) }
		if (isTournamentEdit!! && marketPlaceDetails?.marketPlaceData != null && marketPlaceDetails?.marketPlaceData?.isActive == 1) {
			Utils.showAlertNew(this, getString(R.string.save_changes),
				getString(R.string.active_post_changes_apply), "", true,
				3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), listener, false)
		} else {
			Utils.showAlertNew(this, getString(R.string.save_as_draft_title),
				getString(R.string.draft_post_msg), "", true, 3, getString(R.string.btn_save_draft), getString(R.string.btn_discard), listener, false)
		}
	}

	/**
	 * The action button saves the post; the cancel button discards by finishing with RESULT_OK and
	 * sends no request.
	 */
	fun onSaveDraftAction(view: View) {
		when (view.id) {
			com.norvirex.stpl.R.id.btnAction -> {
				// An active post keeps its draft/publish state, anything else is saved as a draft
				if (isTournamentEdit!! && marketPlaceDetails?.marketPlaceData != null && marketPlaceDetails?.marketPlaceData?.isActive == 1) {
					addMarketPlaceDateRequestKt!!.isDraft = marketPlaceDetails?.marketPlaceData?.isDraft
					addMarketPlaceDateRequestKt!!.isPublish = marketPlaceDetails?.marketPlaceData?.isPublish
				} else {
					addMarketPlaceDateRequestKt!!.isDraft = 1
					addMarketPlaceDateRequestKt!!.isPublish = 0
				}
				submitPost()
				try {
					FirebaseHelper.getInstance(this@ActivityChooseLocationKt).logEvent("market_add_post_save_as_draft")
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
			com.norvirex.stpl.R.id.btnCancel -> {
				setResult(RESULT_OK)
				Utils.finishActivitySlide(this@ActivityChooseLocationKt)
			}
		}
	}

	/**
	 * Applies the same flag rule as onSaveDraftAction without a dialog; the upgrade path calls it.
	 */
	private fun saveDraft() {
		if (isTournamentEdit!! && marketPlaceDetails?.marketPlaceData != null && marketPlaceDetails?.marketPlaceData?.isActive == 1) {
			addMarketPlaceDateRequestKt!!.isDraft = marketPlaceDetails?.marketPlaceData?.isDraft
			addMarketPlaceDateRequestKt!!.isPublish = marketPlaceDetails?.marketPlaceData?.isPublish
		} else {
			addMarketPlaceDateRequestKt!!.isDraft = 1
			addMarketPlaceDateRequestKt!!.isPublish = 0
		}
		submitPost()
	}

	/**
	 * Does nothing when no request was passed in. It refreshes cityIds, sends an update in edit
	 * mode or an add otherwise, and on success moves on to the media uploads; on error it shows
	 * the message and the activity stays open.
	 */
	private fun submitPost() {
		addMarketPlaceDateRequestKt?.let {
			it.cityIds = selectedCityIds
			dialog = Utils.showProgress(this@ActivityChooseLocationKt, true)
			val call: Call<JsonObject>
			if (isTournamentEdit!!) {
				if (isTournamentEdit!! && marketPlaceDetails?.marketPlaceData != null) {
					addMarketPlaceDateRequestKt?.marketPlaceId = marketPlaceDetails?.marketPlaceData?.marketPlaceId
				}
				call = NorviRex.apiClient.updateMarketPlacePost(Utils.udid(this@ActivityChooseLocationKt),
					NorviRex.getApp().accessToken, addMarketPlaceDateRequestKt)
			} else {
				call = NorviRex.apiClient.addMarketPlacePost(Utils.udid(this@ActivityChooseLocationKt),
					NorviRex.getApp().accessToken, addMarketPlaceDateRequestKt)
			}

			ApiCallManager.enqueue("getAddMarketPlacePost", call, object : CallbackAdapter() {
				override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
					if (err != null) {
						Utils.hideProgress(dialog)
						Logger.d("addMarketPlacePost err " + err)
						CommonUtilsKt.showBottomErrorBar(this@ActivityChooseLocationKt, err.message)
						return
					}
					Utils.hideProgress(dialog)
					try {
						val resp = response!!.jsonObject
						// In edit mode the id comes from the request, since the existing post id
						// was copied in above; for a new post it is market_place_id from the
						// response, and optInt gives 0 when that key is missing.
						var id: Int = if (isTournamentEdit!!) addMarketPlaceDateRequestKt!!.marketPlaceId!! else resp.optInt("market_place_id")
						finishWithResult(id)
					} catch (e: JSONException) {
						e.printStackTrace()
					}
				}
			})
		}
	}

	/**
	 * Handles one media item per call and calls itself until the queue is empty: a local path is
	 * uploaded and removed after success, while a null URL or one containing "http" is removed at
	 * once. For example, [local a, hosted b] uploads a, drops b, then builds the result. With a
	 * null mediaList it only hides the progress dialog.
	 */
	private fun finishWithResult(id: Int) {
		if (mediaList != null && mediaList!!.size == 0) {
			Utils.hideProgress(dialog)
			val i = Intent()
			if (upgradePlanRequested) {
				i.putExtra("is_upgrade_plan", true)
				i.putExtra("market_place_id", id)
			} else {
				// Drafts return is_ad_draft and set the IS_POST_DRAFT user property; other saves
				// only show the modified toast.
				if (addMarketPlaceDateRequestKt?.isDraft == 1) {
					Utils.showToast(this@ActivityChooseLocationKt, getString(R.string.post_draft_msg), 2, false)
					i.putExtra("is_ad_draft", true)
					FirebaseHelper.getInstance(this).setUserProperty("IS_POST_DRAFT", "1")
				} else {
					Utils.showToast(this@ActivityChooseLocationKt, getString(R.string.post_modified_msg), 2, false)
				}
			}
			setResult(RESULT_OK, i)
			finish()
		} else if (mediaList != null && mediaList!!.size > 0) {
			// Only local files are uploaded; already hosted media is skipped
			if (mediaList!![0].mediaUrl != null && !mediaList!![0].mediaUrl!!.contains("http")) {
				uploadMedia(mediaList!![0].mediaUrl!!, id)
			} else {
				mediaList!!.removeAt(0)
				finishWithResult(id)
			}
		} else {
			Utils.hideProgress(dialog)
		}
	}

	/**
	 * Builds a multipart part from the file path and sends it with the post id; guest users send
	 * no access token. The progress dialog is shown again if submitPost already hid it.
	 */
	private fun uploadMedia(path: String, id: Int) {
		val photoFile = File(path)
		val photoBody = ProgressRequestBody.createMultipartBodyPart(photoFile, null)
		if (dialog != null && !dialog!!.isShowing) {
			dialog = Utils.showProgress(this@ActivityChooseLocationKt, true)
		}
		ApiCallManager.enqueue("upload_media", NorviRex.apiClient.uploadMedia(Utils.udid(this@ActivityChooseLocationKt),
			if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().currentUser!!.accessToken, null, null, null,
			null, null, null, null, null, null, id, null, null, photoBody), object : CallbackAdapter() {
			override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
				if (err != null) {
					Utils.hideProgress(dialog)
					Logger.d("err $err")
					CommonUtilsKt.showBottomErrorBar(this@ActivityChooseLocationKt, err.message)
					return
				}
				val jsonObject = response!!.data as JsonObject
				Logger.d("JSON $jsonObject")
				response.jsonObject
				// The head is removed only after a successful response; an error stops the queue
				// with the remaining media still in place.
				if (mediaList!!.size > 0) {
					mediaList!!.removeAt(0)
				}
				finishWithResult(id)
			}
		})
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			onBackPressed()
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Back and the home button finish without a result and without the save-or-discard prompt.
	 */
	override fun onBackPressed() {
		Utils.finishActivitySlide(this@ActivityChooseLocationKt)
	}

	override fun onDestroy() {
		super.onDestroy()
		if (receiver != null) {
			unregisterReceiver(receiver)
			receiver = null
		}
	}

	/**
	 * Cancels the calls queued under this screen's three tags whenever the activity stops,
	 * including a pending save or upload.
	 */
	override fun onStop() {
		super.onStop()
		ApiCallManager.cancelCall("upload_media")
		ApiCallManager.cancelCall("getAddMarketPlacePost")
		ApiCallManager.cancelCall("getCityWithActiveUsers")
	}

	/**
	 * Success from the buyers-contact screen closes this screen too and passes that screen's data
	 * back to the caller.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == activityRequestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data)
			finish()
		}
	}

	/**
	 * playerName holds the city name shown in the removal prompt.
	 */
	private fun showRemoveConfirmation(adapterPosition: Int, playerName: String) {
		val listener: View.OnClickListener = View.OnClickListener { view -> onRemoveLocationAction(adapterPosition, view) }
		Utils.showAlertNew(this, getString(R.string.remove), getString(R.string.remove_city_confirmation, playerName), "", true,
			1, getString(R.string.btn_remove), getString(R.string.btn_cancel), listener, false)
	}

	/**
	 * Only the action button removes the row; a partial change is signalled while rows remain, and
	 * a full refresh when the list becomes empty.
	 */
	private fun onRemoveLocationAction(adapterPosition: Int, view: View) {
		when (view.id) {
			com.norvirex.stpl.R.id.btnAction -> {
				locationAdapter!!.data.removeAt(adapterPosition)
				if (locationAdapter!!.data.size > 0) {
					locationAdapter!!.notifyItemRemoved(adapterPosition)
				} else {
					locationAdapter!!.notifyDataSetChanged()
				}
			}
		}
	}

	private fun hasSelectedCities(): Boolean {
		return selectedLocations != null && selectedLocations!!.isNotEmpty()
	}

	/**
	 * Order matters: settingData must be read before the limit label is set, and the edit extras
	 * must be read before the post's cities are requested. The media list is read last and is used
	 * only after a save.
	 */
	private fun readIntentExtras() {
		if (intent != null && intent.hasExtra("market_place_setting_data")) {
			settingData = intent.extras?.get("market_place_setting_data") as SettingData?
		}
		if (intent != null && intent.hasExtra("add_post_request")) {
			addMarketPlaceDateRequestKt = intent.extras?.get("add_post_request") as AddMarketPlaceDateRequestKt?
		}

		if (intent != null && intent.hasExtra("is_upgrade_plan")) {
			isUpgradePlan = intent.extras?.getBoolean("is_upgrade_plan", false)
		}

		findViewById<RecyclerView>(R.id.rvCategory).layoutManager = LinearLayoutManager(this)

		findViewById<TextInputLayout>(R.id.ilCity).visibility = View.VISIBLE

		findViewById<TextView>(R.id.tvTitle).text = getString(R.string.choose_location_header)
		if (settingData != null) {
			findViewById<TextView>(R.id.tvCategoryLimit).text = getString(R.string.choose_location_limit_msg, settingData?.citySelectionLimit ?: "3")
		}
		loadCities()

		if (intent != null && intent.hasExtra("market_place_data")) {
			marketPlaceDetails = intent.extras?.get("market_place_data") as MarketPlaceDetailsData?
		}
		if (intent != null && intent.hasExtra("is_tournament_edit")) {
			isTournamentEdit = intent.extras?.getBoolean("is_tournament_edit")
		}
		// In edit mode the post's existing cities are fetched by id, so the list starts with its
		// current locations.
		if (isTournamentEdit!! && marketPlaceDetails != null && marketPlaceDetails?.cities!!.isNotEmpty()) {
			val ids = marketPlaceCityIds
			loadCitiesByIds(ids)
		}

		if (intent != null && intent.hasExtra("image_list")) {
			mediaList = intent.extras?.get("image_list") as ArrayList<Media>?
		}
	}

	/**
	 * The adapter is created once over selectedLocations; later calls only refresh it after new
	 * cities are added.
	 */
	private fun setAdapter() {
		if (locationAdapter == null) {
			locationAdapter = PostLocationsAdapterKt(R.layout.raw_post_selected_location, selectedLocations!!)
			findViewById<RecyclerView>(R.id.rvCategory).adapter = locationAdapter
		} else {
			locationAdapter!!.notifyDataSetChanged()
		}
	}

	/**
	 * A blank id string returns before any dialog or call. Each returned city is added unless the
	 * list already contains it, then the autocomplete text is cleared for the next pick.
	 */
	private fun loadCitiesByIds(selectedCityIds: String?) {
		if (selectedCityIds.isNullOrBlank()) {
			return
		}
		dialog = Utils.showProgress(this, true)
		ApiCallManager.enqueue("getCityWithActiveUsers",
			NorviRex.apiClient.getCityWithActiveUsers(Utils.udid(this), NorviRex.getApp().accessToken, selectedCityIds),
			object : CallbackAdapter() {
				override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
					if (err != null) {
						Utils.hideProgress(dialog)
						Logger.d("err $err")
						CommonUtilsKt.showBottomErrorBar(this@ActivityChooseLocationKt, err.message)
						return
					}
					Utils.hideProgress(dialog)
					val jsonArray = response!!.data as JsonArray
					Logger.d("getCityWithActiveUsers $jsonArray")
					try {
						val obj = JSONArray(jsonArray.toString())
						for (i in 0 until obj.length()) {
							val city = City(obj.optJSONObject(i))
							if (!selectedLocations!!.contains(city)) {
								selectedLocations!!.add(city)
							}
						}
						setAdapter()
						findViewById<AutoCompleteTextView>(R.id.atCity).setText("")
					} catch (ex: JSONException) {
						ex.printStackTrace()
					}
				}
			})
	}

	/**
	 * Joins the existing post's city ids with commas, for example ids 7 and 12 give "7,12"; it
	 * gives an empty string when the post has no cities.
	 */
	private val marketPlaceCityIds: String
		get() {
			var ids = ""
			if (marketPlaceDetails?.cities != null && marketPlaceDetails?.cities!!.isNotEmpty()) {
				for (i in marketPlaceDetails?.cities!!.indices) {
					ids = if (ids.isBlank()) {
						marketPlaceDetails?.cities!![i].pkCityId.toString()
					} else {
						ids + "," + marketPlaceDetails?.cities!![i].pkCityId
					}
				}
			}
			return ids
		}


	/**
	 * Renders the whole title in the Roboto Slab regular font through a span, and falls back to
	 * the default behaviour when there is no action bar.
	 */
	override fun setTitle(newTitle: CharSequence?) {
		val actionBar = supportActionBar
		if (actionBar != null) {
			val s = SpannableString(newTitle)
			s.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
					0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			actionBar.title = s
			Utils.findTextViewTitle(s.toString(), supportActionBar, this)
		} else {
			super.setTitle(newTitle)
		}
	}

	// Reloads the cities once the metadata sync has finished
	inner class SyncReceiver : BroadcastReceiver() {

		/**
		 * Ignored once the activity is finishing; otherwise the loader is dismissed and loadCities
		 * reads the database again.
		 */
		override fun onReceive(context: Context, intent: Intent) {
			if (!isFinishing) {
				loadingDialog?.dismiss()
				loadCities()
			}
		}
	}

	/**
	 * A comma-joined list of the picked city names, used only as the analytics value in
	 * onNextClick.
	 */
	private val selectedCityNames: String
		get() {
			var ids = ""
			for (i in 0 until selectedLocations!!.size) {
				ids = if (ids.isBlank()) {
					selectedLocations!![i].cityName.toString()
				} else {
					ids + "," + selectedLocations!![i].cityName
				}
			}
			return ids
		}

	/**
	 * The comma-joined ids of the picked cities in selection order, for example 4 then 9 gives
	 * "4,9"; it is an empty string when nothing is picked.
	 */
	private val selectedCityIds: String
		get() {
			var ids = ""
			for (i in 0 until selectedLocations!!.size) {
				ids = if (ids.isBlank()) {
					selectedLocations!![i].pkCityId.toString()
				} else {
					ids + "," + selectedLocations!![i].pkCityId
				}
			}
			return ids
		}
}

/*
 * Lets a signed-in user register a new service provider, or update an existing one, through a form
 * with city, about text, contact details, a logo and a grid of media images. onCreate wires the
 * views, the image pickers and the city list, then handleIntentData reads the launch extras to
 * choose register mode or update mode; update mode fetches the saved details first. Saving is a
 * chain of network calls run one after another: validateInputs, then saveProvider posts the form
 * as JSON, uploadLogo sends the logo, and uploadNextMedia drains uploadMediaList one upload at a
 * time before showSuccessDialog finishes with RESULT_OK. Picked images go through
 * ImageFileSelector and then ImageCropper, and isBannerSelection decides whether the cropped file
 * becomes the logo or a media item. The single dialog field is shared by every request that shows
 * a progress spinner.
 */
package com.norvirex.norvirex.booking

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.MetaDataIntentService
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.EcoSystemModel
import com.norvirex.norvirex.model.Ground
import com.norvirex.norvirex.model.Media
import com.norvirex.norvirex.model.OtherServiceProviderModel
import com.norvirex.norvirex.scorecard.MediaAdapter
import com.norvirex.norvirex.scorecard.SlideshowDialogFragment
import com.norvirex.norvirex.tournament.TextEditorActivity
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_other_service_provider.*
import okhttp3.MultipartBody
import retrofit2.Call
import java.io.File
import java.util.ArrayList
import java.util.Date

/**
 * Runs in one of two modes chosen by handleIntentData: update mode when a positive "ecosystemId"
 * extra is present, otherwise register mode when only "ecosystemData" is present. The mode decides
 * providerId, whether details are fetched, and whether a logo and cover are required.
 */
class AddUpdateOtherServiceProviderActivityKt : BaseActivity(), OnPhotoSelect {

    /**
     * Holds whichever progress dialog was shown last; loadProviderDetails, saveProvider,
     * removeMediaFromServer and loadCities each overwrite it, and the callbacks hide whatever it
     * holds when they run.
     */
    internal var dialog: Dialog? = null
    /**
     * Set only when loadCities finds no cities in the local database and has to wait for the
     * metadata sync broadcast.
     */
    internal var receiver: SyncReceiver? = null
    /**
     * 0/1 flag taken from the launch extras and then replaced by the server value in
     * loadProviderDetails; showSuccessDialog uses the published wording only when both this and
     * isPublished are 1.
     */
    private var isActive = 0
    internal var isPublished = 0
    var presentEcosystemModel: EcoSystemModel? = null
    var mediaAdapter: MediaAdapter? = null
    /**
     * Handed to MediaAdapter when the grid is built and also used as the upload queue:
     * uploadNextMedia removes entries from index 0 as it goes, so the list is empty once a save
     * completes.
     */
    var uploadMediaList: MutableList<Media>? = ArrayList()
    private var imageFileSelector: ImageFileSelector? = null
    /**
     * Set to the picked file just before cropping and cleared as soon as the cropper reports back.
     */
    private var imageFile: File? = null
    internal var cameraGranted = false
    /**
     * Becomes true only after loadProviderDetails has filled the form; while true, validateInputs
     * no longer requires a newly picked logo or cover.
     */
    internal var isEditFlow: Boolean = false
    /**
     * 0 means no city is resolved yet. Picking a suggestion sets it, any edit of the city text
     * resets it to 0, and saveProvider tries to resolve it by name before sending.
     */
    private var cityId: Int = 0
    private var imageCropper: ImageCropper? = null
    /**
     * True when the round icon was tapped and false when the add-media tile was tapped. It selects
     * a circle crop or a rectangle crop, and sends the result to logoImagePath or to the media
     * list.
     */
    private var isBannerSelection: Boolean = false
    /**
     * Both flags start true for register mode. handleIntentData sets them false in update mode, so
     * nothing is uploaded until a new image is cropped, which sets the matching flag back to true.
     */
    internal var isLogoUpdated: Boolean = true
    internal var isCoverUpdated: Boolean = true
    internal var grounds = ArrayList<Ground>()
    /**
     * Local paths of the cropped logo and cover; empty means nothing was picked in this session.
     * validateInputs checks both in register mode.
     */
    internal var logoImagePath: String? = ""
    internal var covorImagePath: String? = ""
    internal var startdate: Date? = Date()
    internal var endDate: Date? = Date()
    internal var cities = ArrayList<City>()
    /**
     * 0 for a new provider, sent as "update_id". After a successful save it holds the id returned
     * by the server, or -1 when the response carried no data, and the uploads are tied to that id.
     */
    internal var providerId: Int = 0
    internal var position = 0

    /**
     * Default bounds for the mobile number (exactly 10 digits). setupViews replaces them with the
     * limits of the user's country when that country is found.
     */
    private var mobileMaxLength = 10
    private var mobileMinLength = 10

    companion object {
        /**
         * Request codes let onRequestPermissionsResult and onActivityResult tell this activity's
         * own requests apart from those it forwards to the image selector and cropper.
         */
        private const val PERMISSION_REQUEST_CODE = 1
        /**
         * Number of columns in the media grid.
         */
        private const val MEDIA_GRID_SPAN_COUNT = 3
        private const val TEXT_EDITOR_REQUEST_CODE = 5
    }

    /**
     * Camera capture goes through the permission check first; takePicture runs only once CAMERA is
     * granted.
     */
    override fun onCameraClick() {
        checkCameraPermission()
    }

    /**
     * The selector is asked for an image up to 1000x1000. Its result arrives through
     * onActivityResult and the selector callback, which then crops it to 800x800.
     */
    override fun onGalleryClick() {
        imageFileSelector?.run {
            setOutPutImageSize(1000, 1000)
            selectImage(this@AddUpdateOtherServiceProviderActivityKt)
        }
    }

    override fun onMultiPhotoClick() {
    }

    override fun onVideoClick() {

    }

    /**
     * The order matters. setupViews prefills the contact fields before handleIntentData, so update
     * mode can overwrite them with server data. loadCities attaches the city text watcher before
     * any saved city name is written into the field.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_other_service_provider)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupViews()

        setupImageSelectors()

        loadCities()

        handleIntentData()
    }

    /**
     * Back and the toolbar home button both leave through Utils.finishActivitySlide, and neither
     * sets a result.
     */
    override fun onBackPressed() {
        Utils.finishActivitySlide(this)
    }

    /**
     * scroll the form so that the bottom of the given view is visible
     * @param view
     */
    private fun focusView(view: View?) {
        // Posted to the view's queue so the scroll runs after pending layout, when view.bottom
        // holds a measured value; a null view makes it a no-op.
        tournamentScrollView.post {
            if (view != null) {
                val y = view.bottom
                tournamentScrollView.scrollTo(0, y)
            }
        }
    }

    /**
     * Fetches the saved provider and fills the form with it, then builds the media grid from the
     * server's media list. The progress dialog is hidden before either branch, and on error the
     * form stays as prefilled.
     */
    private fun loadProviderDetails() {
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getOtherServiceProviderDetails",
            NorviRex.apiClient.getOtherServiceProviderDetails(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                providerId
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(dialog)

                    if (err != null) {
                        Logger.d("getOtherServiceProviderDetails $err")
                        showBottomErrorBar(this@AddUpdateOtherServiceProviderActivityKt, "", err.message)
                        return
                    } else {
                        Logger.d("getOtherServiceProviderDetails $response")

                        val data = response?.jsonObject

                        val gson = Gson()

                        // The response object is turned back into text and parsed by Gson into
                        // OtherServiceProviderModel, so field mapping follows that model's Gson
                        // names.
                        val otherServiceProviderModel = gson.fromJson(data.toString(), OtherServiceProviderModel::class.java)
                        // Set here rather than in handleIntentData, so the relaxed logo and cover
                        // rules in validateInputs apply only once the details have actually
                        // loaded.
                        isEditFlow = true
                        Utils.setImageFromUrl(this@AddUpdateOtherServiceProviderActivityKt, otherServiceProviderModel.logo, imgCircleIcon, false, false, -1, false, null, "s", "live_stream_provider_logo/")

                        etCompanyName.setText(otherServiceProviderModel.name)
                        etAddress.setText(otherServiceProviderModel.address)
                        // City text is written before cityId because writing the text fires the
                        // watcher from loadCities, which resets cityId to 0. Swapping these two
                        // lines would lose the saved city id.
                        atCity?.setText(otherServiceProviderModel.cityName)
                        cityId = otherServiceProviderModel.cityId ?: 0
                        edtAbout?.setHtml(otherServiceProviderModel.aboutUs)
                        etProviderNumber?.setText(otherServiceProviderModel.mobile)
                        etContactPersonName?.setText(otherServiceProviderModel.contactPersonName)
                        etYoutubeLink?.setText(otherServiceProviderModel.youtubeLink)
                        etFacebookLink?.setText(otherServiceProviderModel.facebookLink)
                        // Server values override the 0/1 flags taken from the launch extras; a
                        // null from the model becomes 0.
                        isActive = otherServiceProviderModel.isActive() ?: 0
                        isPublished = otherServiceProviderModel.isPublish() ?: 0

                        // The queue now holds the server's media. Their URLs contain "http", so
                        // uploadNextMedia drops them without uploading unless the cover flag was
                        // set by a new crop.
                        uploadMediaList = otherServiceProviderModel.marketPlaceMedia

                        recyclerView.layoutManager = GridLayoutManager(
                            this@AddUpdateOtherServiceProviderActivityKt,
                            MEDIA_GRID_SPAN_COUNT
                        )

                        mediaAdapter = MediaAdapter(R.layout.raw_media, uploadMediaList)
                        // Delete buttons are shown in update mode only; register mode builds its
                        // grid with showDelete false.
                        mediaAdapter?.showDelete = true
                        mediaAdapter?.isAddOption = true
                        // Appends the trailing add tile before the adapter is attached, so the
                        // first layout already shows it.
                        addAddMediaItem()
                        mediaAdapter?.bucket = "live_stream_provider_cover/"
                        recyclerView.adapter = mediaAdapter
                    }
                }
            }
        )
    }

    /**
     * Example: with data [A, B, add], removing position 1 leaves [A, add] and calls
     * notifyItemRemoved(1). addAddMediaItem then sees the add tile is still last and appends
     * nothing.
     */
    private fun removeMediaAt(position: Int) {
        if (mediaAdapter != null && mediaAdapter!!.data != null) mediaAdapter!!.data.removeAt(
            position
        )
        // A targeted removal notice is used while items remain. When the list has become empty the
        // whole grid is refreshed instead, before the add tile is appended again.
        if (mediaAdapter != null && mediaAdapter!!.data != null && mediaAdapter!!.data.size > 0) mediaAdapter!!.notifyItemRemoved(
            position
        ) else mediaAdapter?.notifyDataSetChanged()
        addAddMediaItem()
    }

    /**
     * Keeps exactly one add tile (mediaId -1) at the end. Example: [] becomes [add], [A] becomes
     * [A, add], and [A, add] is left unchanged. It only changes the data; callers that need a
     * redraw notify the adapter themselves.
     */
    private fun addAddMediaItem() {
        if (mediaAdapter != null) {
            val media = Media()
            media.setMediaId(-1)
            if (mediaAdapter?.data?.size == 0) mediaAdapter?.data?.add(media) else if (mediaAdapter!!.data[mediaAdapter!!.data.size - 1].getMediaId() != -1) mediaAdapter?.data?.add(
                media
            )
        }
    }

    private fun uploadNextMedia(providerId: Int) {
        // When no new cover was cropped in update mode, the whole queue is skipped and the save
        // ends at once with the success dialog.
        if (!uploadMediaList.isNullOrEmpty() && isCoverUpdated) {
            if (uploadMediaList!!.size > 0) {
                val coverPath = uploadMediaList!![0].mediaUrl

                // Only local paths are uploaded. Entries with a null path, or whose path contains
                // "http", are already on the server (or are not real images) and are removed so
                // the loop moves on.
                if (coverPath != null && !coverPath.contains("http")) {
                    Logger.d("Inside Cover Path$coverPath")
                    uploadImage(providerId, coverPath, "cover")
                } else {
                    uploadMediaList!!.removeAt(0)
                    uploadNextMedia(providerId)
                }
            } else {
                Utils.hideProgress(dialog)
            }
        } else {
            Utils.hideProgress(dialog)
            showSuccessDialog()
        }
    }

    /**
     * Sends one file as a multipart upload tagged with type ("logo" or "cover") and providerId.
     * Success and failure both continue the chain through uploadNextMedia, so one failed image
     * does not stop the rest.
     */
    private fun uploadImage(providerId: Int, path: String, type: String) {
        val filePart = path.let {
            Logger.d("Profile pic file path: %s", it)
            ProgressRequestBody.createMultipartBodyPart(File(it), null)
        }

        val mediaType: MultipartBody.Part? = ProgressRequestBody.createMultipartBodyPartString(type)

        ApiCallManager.enqueue(
            "upload_media",
            NorviRex.apiClient.uploadMedia(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                filePart, mediaType, null, providerId, null, null, null, null
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        val message = err.message
                        showBottomErrorBar(
                            this@AddUpdateOtherServiceProviderActivityKt,
                            "", message
                        )
                        // On a failed cover the head of the queue is still removed; without this,
                        // uploadNextMedia would retry the same file forever.
                        if (type.equals("cover", true) && uploadMediaList!!.size > 0) uploadMediaList!!.removeAt(0)
                        uploadNextMedia(providerId)
                    } else {
                        // A logo upload does not touch the queue, because the logo never sits in
                        // uploadMediaList.
                        if (type.equals("cover", true)) {
                            if (uploadMediaList!!.size > 0) uploadMediaList!!.removeAt(0)
                        }

                        uploadNextMedia(providerId)
                    }
                }
            }
        )
    }

    /**
     * Asks for confirmation before removing the media item at position. Only the confirm button
     * (btnAction) triggers the removal.
     */
    private fun showRemoveMediaDialog(mediaId: Int?, position: Int) {
        val listener = View.OnClickListener {
            when (it.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    val url = mediaAdapter!!.data[position].mediaUrl
                    // A URL containing "http" means the item is stored on the server and needs a
                    // delete call. Any other path is a local crop, which is only dropped from the
                    // grid.
                    if (url.contains("http")) {
                        removeMediaFromServer(mediaId!!, position)
                    } else {
                        removeMediaAt(position)
                    }
                }
            }
        }

        Utils.showAlertNew(
            this@AddUpdateOtherServiceProviderActivityKt,
            getString(R.string.remove),
            getString(R.string.remove_city_confirmation, "this Image"),
            "",
            true,
            1,
            getString(R.string.btn_remove),
            getString(R.string.btn_cancel),
            listener,
            false
        )
    }

    /**
     * First step after the form is saved: the logo is uploaded only if a path exists and a new
     * logo was cropped in this session; otherwise the chain goes straight to the media queue.
     */
    private fun uploadLogo(providerId: Int) {
        if (!TextUtils.isEmpty(logoImagePath) && isLogoUpdated) {
            Logger.d("Inside Logo Path$logoImagePath")
            uploadImage(providerId, logoImagePath!!, "logo")
        } else {
            uploadNextMedia(providerId)
        }
    }

    /**
     * Final step of a successful save. Pressing OK returns RESULT_OK to the caller and closes the
     * screen.
     */
    private fun showSuccessDialog() {
        val listener = View.OnClickListener {
            when (it.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

        // The published wording needs both flags equal to 1; for example isPublished 1 with
        // isActive 0 still gets the plain registration message.
        val message = if (isPublished == 1 && isActive == 1) {
            getString(R.string.success_register_academy_msg_published)
        } else {
            getString(R.string.success_register_other_service_provider_msg)
        }

        Utils.showAlertNew(
            this@AddUpdateOtherServiceProviderActivityKt, "",
            message,
            "",
            true,
            2,
            getString(R.string.btn_ok),
            "",
            listener, false
        )
    }

    /**
     * Deletes a stored media item on the server, and only after the server confirms does it remove
     * the grid entry at pos. A null mediaId returns before any progress dialog is shown.
     */
    private fun removeMediaFromServer(mediaId: Int?, pos: Int) {
        if (mediaId == null) return

        val call: Call<JsonObject> = NorviRex.apiClient.removeServiceProviderMedia(
            Utils.udid(
                this
            ), NorviRex.getApp().accessToken, mediaId.toString()
        )
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("removePhotoFromPost", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@AddUpdateOtherServiceProviderActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                // Local removal waits for success, so a failed delete leaves the grid matching the
                // server.
                removeMediaAt(pos)
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * save service provider
     */
    private fun saveProvider() {

        // If no suggestion was picked, the typed text is matched against the loaded city names,
        // trimmed and ignoring case. Example: " pune " matches "Pune"; a name not in the list
        // keeps cityId at 0 and stops the save with an error.
        if (cityId == 0) {
            for (city in cities) {
                if (atCity.text.toString().trim().equals(city.cityName, true)) {
                    cityId = city.pkCityId
                    break
                }
            }
        }
        // show error if user enter wrong city
        if (cityId == 0) {
            val errorMessage = getString(R.string.city_no_available)
            showBottomErrorBar(this@AddUpdateOtherServiceProviderActivityKt, "", errorMessage)
            return
        }

        val requestObject = JsonObject()
        // update_id is 0 in register mode and the provider's id in update mode; the same request
        // and endpoint serve both modes.
        requestObject.addProperty("update_id", providerId)
        requestObject.addProperty("service_type", presentEcosystemModel?.typeText)
        requestObject.addProperty("name", etCompanyName.text.toString())
        requestObject.addProperty("address", etAddress.text.toString())
        requestObject.addProperty("city_id", cityId)
        requestObject.addProperty("contact_person_name", etContactPersonName.text.toString())
        requestObject.addProperty("country_code", NorviRex.getApp().currentUser.countryCode)
        requestObject.addProperty("mobile", etProviderNumber.text.toString())
        // The about text is sent as the editor's HTML, as returned by TextEditorActivity.
        requestObject.addProperty("about_us", edtAbout.html)
        requestObject.addProperty("facebook_link", etFacebookLink.text.toString())
        requestObject.addProperty("youtube_link", etYoutubeLink.text.toString())
        // Coordinates are always sent as 0; the form has no location input.
        requestObject.addProperty("latitude", 0)
        requestObject.addProperty("longitude", 0)
        Logger.d("request $requestObject")
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "addUpdateOtherServiceProvider",
            NorviRex.apiClient.addUpdateOtherServiceProvider(
                Utils.udid(this@AddUpdateOtherServiceProviderActivityKt),
                NorviRex.getApp().accessToken,
                requestObject
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        val message = err.message
                        showBottomErrorBar(
                            this@AddUpdateOtherServiceProviderActivityKt,
                            "", message
                        )
                    } else {
                        val data = response?.jsonObject
                        Logger.d("addUpdateOtherServiceProvider Response$data")
                        // The id from the response feeds every later upload in the chain; it falls
                        // back to -1 only when the response had no data object.
                        providerId = data?.optInt("id") ?: -1
                        uploadLogo(providerId)
                    }
                }
            }
        )
    }

    /**
     * Opens the image source chooser. Callers set isBannerSelection first, because the crop shape
     * and the place the result is stored both depend on it.
     */
    fun selectImage(strTitle: String) {
        Utils.selectImage(this, this, false, strTitle)
    }

    /**
     * setup views and click listeners
     */
    private fun setupViews() {
        // The inline editor is display-only: input is disabled, and any decoration change opens
        // TextEditorActivity, whose result writes the HTML back in onActivityResult.
        edtAbout?.setPadding(10, 8, 10, 10)
        edtAbout?.setPlaceholder(getString(R.string.about_other_service_provider))
        edtAbout?.setEditorHeight(100)
        edtAbout?.setInputEnabled(false)

        edtAbout?.setOnDecorationChangeListener { _, _ ->
            Logger.e("onStateChangeListener ")
            openDescriptionEditor()
        }

        // Tapping the round icon starts a logo pick, so the result is cropped as a circle and
        // stored in logoImagePath.
        imgCircleIcon?.setOnClickListener {
            isBannerSelection = true
            selectImage(getString(R.string.add_tournament_banner))
        }

        // Guest users see neither the form nor the save button, so they cannot reach validation or
        // saving.
        if (NorviRex.getApp().isGuestUser) {
            tournamentScrollView?.visibility = View.GONE
            btnSave?.visibility = View.GONE
        } else {
            val currentUser = NorviRex.getApp().currentUser

            etContactPersonName?.setText(currentUser?.name)
            etProviderNumber?.setText(currentUser.mobile)
            // Length limits come from the user's country record; if it is missing, the 10 and 10
            // defaults stay in force.
            val mobileMaxLengthBaseOnCountry = NorviRex.getApp().database.getCountryFromId(currentUser.countryId)

            if (mobileMaxLengthBaseOnCountry != null) {
                this.mobileMaxLength = mobileMaxLengthBaseOnCountry.mobileMaxLength
                this.mobileMinLength = mobileMaxLengthBaseOnCountry.mobileMinLength
            }

            val filterArray = arrayOfNulls<InputFilter>(1)

            // limit the number to the maximum mobile length of the user's country
            filterArray[0] = InputFilter.LengthFilter(mobileMaxLength)

            etProviderNumber?.filters = filterArray

            tournamentScrollView?.visibility = View.VISIBLE
            btnSave?.visibility = View.VISIBLE
        }

        // Saving starts only when every check in validateInputs passes.
        btnSave.setOnClickListener {
            if (validateInputs())
                saveProvider()
        }

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            // Only the delete icon is handled here; the removal itself waits for the confirmation
            // dialog.
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    R.id.ivDelete -> {
                        showRemoveMediaDialog(mediaAdapter!!.data[position].mediaId, position)
                    }
                }
            }

            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Tapping the add tile starts a media pick (isBannerSelection false, so a
                // rectangle crop). Any other tile opens a slideshow starting at that position.
                if (mediaAdapter!!.data[position].getMediaId() == -1) {
                    isBannerSelection = false
                    selectImage(getString(R.string.add_tournament_banner))
                } else {
                    val bnd = Bundle()
                    // The cast assumes the adapter's data is an ArrayList, and the slideshow
                    // receives the add tile along with the real images.
                    bnd.putParcelableArrayList("images", mediaAdapter!!.data as ArrayList<Media>)
                    bnd.putInt("position", position)
                    bnd.putBoolean("isShare", true)
                    val ft = supportFragmentManager.beginTransaction()
                    val newFragment = SlideshowDialogFragment.newInstance()
                    newFragment.arguments = bnd
                    newFragment.show(ft, "slideshow")
                }
            }
        })
    }

    /**
     * check validation
     * @return true if all the inputs are valid
     */
    private fun validateInputs(): Boolean {
        // Old errors are cleared first, then the checks run in form order and stop at the first
        // failure, which is marked on its field, focused and shown in the bottom bar.
        ilCompanyName.error = null
        ilAddress.error = null
        ilCity.error = null
        ilContactPersonName.error = null
        ilProviderNumber.error = null

        if (TextUtils.isEmpty(etCompanyName.text.toString().trim())) {
            ilCompanyName.error = getString(R.string.error_valid_company_name)
            etCompanyName.requestFocus()

            focusView(etCompanyName)
            val errorMessage = getString(R.string.error_valid_company_name)
            showBottomErrorBar(this, "", errorMessage)
            return false
        }

        if (!Utils.isNameValid(etCompanyName.text.toString().trim())) {
            ilCompanyName.error = getString(R.string.error_please_valid_name)
            etCompanyName.requestFocus()
            focusView(etCompanyName)
            val errorMessage = getString(R.string.error_please_valid_name)
            showBottomErrorBar(this, "", errorMessage)
            return false
        }
        if (TextUtils.isEmpty(etAddress.text.toString().trim())) {
            ilAddress.error = getString(R.string.enter_address)
            etAddress.requestFocus()
            focusView(etAddress)
            val errorMessage = getString(R.string.enter_address)
            showBottomErrorBar(this, "", errorMessage)
            return false
        }

        if (TextUtils.isEmpty(atCity.text.toString().trim())) {
            ilCity.error = getString(R.string.error_valid_city)
            atCity.requestFocus()
            val errorMessage = getString(R.string.error_valid_city)
            showBottomErrorBar(this, "", errorMessage)
            return false
        }

        if (TextUtils.isEmpty(etContactPersonName.text.toString().trim())) {
            ilContactPersonName.error = getString(R.string.error_valid_contact_person_name)
            etContactPersonName.requestFocus()
            focusView(etContactPersonName)
            val errorMessage = getString(R.string.error_valid_contact_person_name)
            showBottomErrorBar(this, "", errorMessage)
            return false
        }

        if (!Utils.isNameValid(etContactPersonName.text.toString().trim())) {
            ilContactPersonName.error = getString(R.string.error_please_valid_name)
            etContactPersonName.requestFocus()
            val errorMessage = getString(R.string.error_please_valid_name)
            showBottomErrorBar(this, "", errorMessage)
            focusView(etContactPersonName)
            return false
        }

        // The trimmed number must fall within the country limits. Example: with min 10 and max 10,
        // "98765" (length 5) fails and "9876543210" passes.
        if (etProviderNumber.text.toString().trim().length > mobileMaxLength || etProviderNumber.text.toString().trim().length < mobileMinLength) {
            ilProviderNumber.error = getString(R.string.error_valid_contact_person_number)
            val errorMessage = getString(R.string.error_valid_contact_person_number)
            showBottomErrorBar(this, "", errorMessage)

            focusView(etContactPersonName)
            etProviderNumber.requestFocus()
            return false
        }

        // A logo and a cover are required only while isEditFlow is false, which covers register
        // mode and also update mode before the details have loaded.
        if (Utils.isEmptyString(logoImagePath) && !isEditFlow) {
            val errorMessage = getString(R.string.error_logo_validation)
            showBottomErrorBar(this, "", errorMessage)
            tournamentScrollView.smoothScrollTo(0, 0)
            return false
        }

        if (Utils.isEmptyString(covorImagePath) && !isEditFlow) {
            val errorMessage = getString(R.string.error_cover_validation)
            showBottomErrorBar(this, "", errorMessage)
            tournamentScrollView.smoothScrollTo(0, 0)
            return false
        }

        // Turning error display off on success also hides the space each field had reserved for
        // its error text.
        ilCompanyName.isErrorEnabled = false
        ilCity.isErrorEnabled = false
        ilContactPersonName.isErrorEnabled = false
        ilProviderNumber.isErrorEnabled = false
        return true
    }

    /**
     * setup image selector library
     */
    private fun setupImageSelectors() {
        // Picked files are cropped, never used directly. Both crop shapes produce an 800x800
        // output with a 1:1 aspect ratio.
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector?.setCallback(object : ImageFileSelector.Callback {
            override fun onError() {
                showBottomErrorBar(this@AddUpdateOtherServiceProviderActivityKt, getString(R.string.error_select_file))
            }

            override fun onSuccess(file: String) {
                if (!TextUtils.isEmpty(file)) {
                    imageFile = File(file)
                    imageCropper?.setOutPut(800, 800)
                    imageCropper?.setOutPutAspect(1, 1)
                    imageCropper?.setScale(true)

                    // A media pick gets a rectangle crop and a logo pick gets a circle crop.
                    if (!isBannerSelection) {
                        imageCropper?.cropImageRact(imageFile)
                    } else {
                        imageCropper?.cropImageCircle(imageFile)
                    }
                } else {
                    showBottomErrorBar(this@AddUpdateOtherServiceProviderActivityKt, "select image file error")
                }
            }
        })
        imageCropper = ImageCropper(this)
        imageCropper?.setCallback { cropperResult, inputFile, outputFile, uri ->
            imageFile = null
            if (cropperResult == ImageCropper.CropperResult.success) {
                if (uri != null && !Utils.isEmptyString(uri.toString())) {
                    // Logo route: store the path, mark the logo for upload and show it in the
                    // round icon. Nothing is added to the media list.
                    if (isBannerSelection) {
                        isLogoUpdated = true
                        logoImagePath = uri.path
                        imgCircleIcon.visibility = View.VISIBLE
                        Utils.setImageFromUri(this@AddUpdateOtherServiceProviderActivityKt, uri, imgCircleIcon, true, true)
                    } else {
                        isCoverUpdated = true
                        covorImagePath = uri.path
                        if (mediaAdapter != null) {
                            // Drops the last entry, which is the add tile, so the new image goes
                            // in before it. addAddMediaItem puts the tile back afterwards.
                            mediaAdapter!!.data.removeAt(mediaAdapter!!.data.size - 1)

                            var media = Media()
                            media.mediaUrl = uri.path
                            media.mediaType = "image"
                            media.setIsPhoto(1)
                            // Duplicates are skipped using Media's own equality, so picking an
                            // equal item twice does not queue it twice.
                            val flag = uploadMediaList?.contains(media)!!
                            if (!flag) {
                                uploadMediaList?.add(media)
                            }

                            mediaAdapter?.notifyDataSetChanged()
                            addAddMediaItem()
                        }
                    }
                }
            } else if (cropperResult == ImageCropper.CropperResult.error_illegal_input_file) {
                showBottomErrorBar(this@AddUpdateOtherServiceProviderActivityKt, "input file error")
            } else if (cropperResult == ImageCropper.CropperResult.error_illegal_out_file) {
                showBottomErrorBar(this@AddUpdateOtherServiceProviderActivityKt, "output file error")
            }
        }
    }

    /**
     * Handle intent data
     */
    private fun handleIntentData() {
        // Update mode needs a positive "ecosystemId"; a missing or 0 id falls through to the
        // register check. Titles set here go through the setTitle override.
        if (intent.hasExtra("ecosystemId") && intent.getIntExtra("ecosystemId", 0) > 0) {
            providerId = intent.getIntExtra("ecosystemId", 0)
            isPublished = intent.getIntExtra("extra_is_published", 0)
            isActive = intent.getIntExtra("extra_is_active", 0)
            presentEcosystemModel = intent.extras?.get("ecosystemData") as EcoSystemModel?
            title =
                "${getString(R.string.title_update)} ${presentEcosystemModel?.title}"
            btnSave?.text = getString(R.string.title_update)
            // In update mode nothing is uploaded unless the user crops a new logo or cover; the
            // cropper callback sets these flags back to true.
            isLogoUpdated = false
            isCoverUpdated = false

            ilYoutubeLink.hint = getString(R.string.youtube_channel_optional)

            loadProviderDetails()
        } else if (intent.hasExtra("ecosystemData")) {
            presentEcosystemModel = intent.extras?.get("ecosystemData") as EcoSystemModel?
            title = "Register ${presentEcosystemModel?.title}"

            recyclerView.layoutManager =
                GridLayoutManager(this@AddUpdateOtherServiceProviderActivityKt, MEDIA_GRID_SPAN_COUNT)

            mediaAdapter = MediaAdapter(R.layout.raw_media, uploadMediaList)
            mediaAdapter?.showDelete = false
            mediaAdapter?.isAddOption = true
            addAddMediaItem()
            mediaAdapter?.bucket = "live_stream_provider_cover/"
            recyclerView.adapter = mediaAdapter
        }
    }

    /**
     * Shows the title in the toolbar with the custom typeface spanning the whole text; without an
     * action bar the plain framework title is used.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val spannableString = SpannableString(title)
            spannableString.setSpan(
                TypefaceSpan(
                    this,
                    getString(R.string.font_roboto_slab_regular)
                ),
                0,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar?.setTitle(spannableString)
            Utils.findTextViewTitle(
                spannableString.toString(),
                supportActionBar,
                this
            )
        } else super.setTitle(title)
    }


    /**
     * Builds the city suggestions from the local database. If the table is empty, it starts the
     * metadata sync service, blocks the screen with a progress dialog, and waits for SyncReceiver
     * to call this method again.
     */
    private fun loadCities() {
        val data = NorviRex.getApp().database.cities
        if (data.size == 0) {
            // The stored sync time is reset to 0 before the service starts.
            PreferenceUtil.getInstance(
                this@AddUpdateOtherServiceProviderActivityKt,
                AppConstants.APP_PREF
            ).putLong("sync_date_time", 0L)
            val mServiceIntent = Intent(
                this@AddUpdateOtherServiceProviderActivityKt,
                MetaDataIntentService::class.java
            )
            // From Android O on, a background app may not start a plain service, so the foreground
            // variant is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mServiceIntent)
            } else {
                // Pre-O behavior.
                startService(mServiceIntent)
            }
            dialog = Utils.showProgress(
                this@AddUpdateOtherServiceProviderActivityKt, getString(R.string.loadin_meta_data),
                false
            )
            // The null check keeps the receiver from being registered twice. onDestroy unregisters
            // it and clears the field.
            if (receiver == null) {
                receiver = SyncReceiver()
                registerReceiver(receiver, IntentFilter("intent_action_metadata_sync"))
            }

        } else {
            val cName = arrayOfNulls<String>(data.size)
            for (i in data.indices) {
                cName[i] = data[i].cityName
            }
            val adapter = ArrayAdapter(
                this@AddUpdateOtherServiceProviderActivityKt,
                R.layout.raw_autocomplete_city_item, cName
            )
            // Suggestions appear once two characters are typed.
            atCity.threshold = 2
            atCity.setAdapter(adapter)
            // Maps a picked suggestion back to its city id by matching names, ignoring case. The
            // loop does not stop at the first hit, so if two cities share a name the last one
            // wins.
            atCity.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    for (city in data) {
                        if (adapter.getItem(position)
                                .equals(city.cityName, true)
                        ) {
                            cityId = city.pkCityId
                            val lastSyncDate = PreferenceUtil.getInstance(
                                this@AddUpdateOtherServiceProviderActivityKt,
                                AppConstants.APP_PREF
                            )
                                .getLong("sync_ground_date_time", 0)
                        }
                    }
                }
            atCity.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Any edit clears the resolved city, so a previously picked id is never kept for
                // changed text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    cityId = 0
                }
            })


        }
    }

    /**
     * Fires when the metadata sync broadcast arrives. Unless the activity is finishing, it closes
     * the progress dialog and rebuilds the city suggestions.
     */
    inner class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ((this@AddUpdateOtherServiceProviderActivityKt).isFinishing) {
                return
            }
            if (dialog != null)
                dialog?.dismiss()
            // If the table is still empty, loadCities starts the sync again, and the null check
            // there keeps this receiver from being registered twice.
            loadCities()
        }
    }

    /**
     * Results are handled only when resultCode is RESULT_OK. The editor result replaces the about
     * HTML, and every other request is offered to both the selector and the cropper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TEXT_EDITOR_REQUEST_CODE) {
                if (data != null && data.hasExtra("extra_editor_text")) {
                    edtAbout.html = data.extras?.getString("extra_editor_text", "") ?: ""
                }
            } else {
                // Forwarded to the selector first, then the cropper; each acts only on its own
                // requests.
                imageFileSelector?.onActivityResult(requestCode, resultCode, data)
                imageCropper?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Restores the logo pick state along with the selector and cropper state, so a crop that
     * finishes after the activity is recreated still goes to the right target.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageFileSelector?.onRestoreInstanceState(savedInstanceState)
        imageCropper?.onRestoreInstanceState(savedInstanceState)
        isBannerSelection = savedInstanceState.getBoolean("isBannerSelection", false)
        logoImagePath = savedInstanceState.getString("logoImagePath", "")
        isLogoUpdated = savedInstanceState.getBoolean("isLogoUpdated", isLogoUpdated)
    }

    /**
     * Saves the pick target, the logo path and the logo flag so a process restart during an
     * outside pick or crop does not lose them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageFileSelector?.onSaveInstanceState(outState)
        imageCropper?.onSaveInstanceState(outState)
        outState.putBoolean("isBannerSelection", isBannerSelection)
        outState.putString("logoImagePath", logoImagePath)
        outState.putBoolean("isLogoUpdated", isLogoUpdated)
    }

    /**
     * With CAMERA already granted, capture starts at once; otherwise the explanation dialog is
     * shown and capture waits for onRequestPermissionsResult.
     */
    internal fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkAndRequestPermissions()
        } else {
            takePicture()
        }
    }

    internal fun takePicture() {
        imageFileSelector?.run {
            setOutPutImageSize(1000, 1000)
            takePhoto(this@AddUpdateOtherServiceProviderActivityKt)
        }
    }

    /**
     * On Android M and later, collects every missing permission among write storage, read storage
     * and camera, then shows an explanation dialog whose positive button requests them all
     * together. It returns false while a request is pending and true when nothing is missing or
     * the runtime model does not apply.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val permissionWriteExternal: Int
        val permissionReadExternal: Int
        val permissionCamera: Int

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionWriteExternal =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissionReadExternal =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            val listPermissionsNeeded = ArrayList<String>()
            if (permissionWriteExternal != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (permissionReadExternal != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            } else {
                // Records a camera grant that already exists, so onRequestPermissionsResult can
                // start capture even if only the storage permissions were asked for.
                cameraGranted = true
            }

            if (listPermissionsNeeded.isNotEmpty()) {
                val listener = View.OnClickListener {
                    when (it.id) {
                        com.norvirex.stpl.R.id.btnPositive -> {
                            requestPermissions(
                                listPermissionsNeeded.toTypedArray(),
                                PERMISSION_REQUEST_CODE
                            )
                        }
                    }
                }

                Utils.ShowPermissionAlertCustom(
                    this@AddUpdateOtherServiceProviderActivityKt,
                    R.drawable.camera_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.camera_permission_msg),
                    getString(R.string.im_ok), getString(R.string.not_now), listener
                )
                return false
            }
        }

        return true
    }

    /**
     * Handles the result of the request made from the explanation dialog. A camera grant, either
     * now or from before, starts capture; other request codes go to the framework and to the image
     * selector.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices) {
                    if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "storage granted")
                        }
                    } else if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "READ granted")
                        }
                    } else if (permissions[i] == Manifest.permission.CAMERA && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.e("msg", "CAMERA granted")
                        cameraGranted = true
                    }
                }
            }

            // Runs after the loop whether or not grantResults was empty, so a camera grant
            // recorded earlier still starts capture.
            if (cameraGranted) {
                takePicture()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            imageFileSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The toolbar up arrow goes through the same slide-out exit as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Unregisters the sync receiver if loadCities registered one and clears the field, so a
     * registered receiver does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }


    }

    /**
     * open description editor activity
     */
    private fun openDescriptionEditor() {
        // Opens the full editor with the current HTML; the edited text comes back under
        // TEXT_EDITOR_REQUEST_CODE in onActivityResult.
        val intent = Intent(this, TextEditorActivity::class.java)
        intent.putExtra("extra_editor_text", edtAbout?.html)
        intent.putExtra("activity_title", getString(R.string.describe_your_tournament))
        startActivityForResult(intent, TEXT_EDITOR_REQUEST_CODE)
        Utils.activityChangeAnimationSlide(this, true)
    }

}

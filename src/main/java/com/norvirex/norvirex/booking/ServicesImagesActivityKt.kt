/*
 * Manages the photo gallery of one academy, shop or ground: it loads the saved photos from the
 * server and lets the user add photos from the gallery or camera, delete them, and upload and
 * publish the listing. Photos the server does not yet hold come from two sources. One is the
 * cropped pictures the user picks. The other is Google Places photos for placeId, which are cached
 * as JPEG files when the server has fewer than two photos. All entries live in mediaList, which
 * MediaAdapter shows in a two-column grid. Any entry whose mediaId is below 1 counts as not yet
 * uploaded. Save and cancel copy those entries into uploadMediaList and upload them one at a time,
 * each upload starting the next from its callback. Only after the last one finishes does the
 * screen publish or close.
 */
package com.norvirex.norvirex.booking

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Media
import com.norvirex.norvirex.scorecard.MediaAdapter
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.PhotoMetadata
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPhotoRequest
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import java.io.File
import java.io.FileOutputStream
import org.json.JSONArray
import org.json.JSONException
import retrofit2.Call

/**
 * This activity is use to show  academy or ground or shop photos
 * in adapter we have show delete key for delete photo
 * if not photo to click "No photo found state"
 */
class ServicesImagesActivityKt : ScreenCaptureActivity(), OnPhotoSelect {
    /**
     * Progress dialog shared by removePhoto, loadMedia and publishEcoSystem; each assigns a new
     * one before its call and hides it in the callback, so overlapping calls would overwrite the
     * reference.
     */
    internal var dialog: Dialog? = null
    /**
     * Created in onCreate over mediaList itself, so every change to mediaList must be followed by
     * notifyDataSetChanged to reach the grid.
     */
    internal var mediaAdapter: MediaAdapter? = null

    //if edit activity then academy or shop or ground Id
    internal var academyId = 0
    internal var cityId = 0
    internal var typeId = 0 //1-academy, 2-Shop, 3-Ground
    /**
     * Read from the intent; both equal to 1 selects the "already published" text in
     * showPublishSuccessDialog for every type.
     */
    internal var isPublished = 0
    internal var isActive = 0
    /**
     * Built in setupImageSelector and then used with !! by the lifecycle forwarding methods, so
     * setupImageSelector must run in onCreate before any of them.
     */
    private var imageSelector: ImageFileSelector? = null
    /**
     * Created in onCreate; fetchPlace2 and fetchPhotoMetadata use it for Google Places lookups.
     */
    lateinit var placesClient: PlacesClient
    private var imageCropper: ImageCropper? = null
    /**
     * Holds the picked file only between the selector callback and the cropper callback, which
     * clears it.
     */
    private var currentFile: File? = null
    /**
     * Backing list of the grid. It mixes server photos (mediaId above 0) with local files not yet
     * uploaded, which come from cropped picks and cached Places photos.
     */
    internal var mediaList: ArrayList<Media> = ArrayList()
    /**
     * Queue of entries still to upload during save or cancel; the head is always the one in
     * flight, and it is removed only after its upload succeeds.
     */
    internal var uploadMediaList: ArrayList<Media> = ArrayList()
    /**
     * Server name of the type ("ACADEMY", "SHOP" or "GROUND"), set in onCreate and sent by
     * publishEcoSystem.
     */
    internal var serviceType: String = ""
    /**
     * Google Places id used to fill the gallery when the server has too few photos; null or empty
     * makes fetchPlace2 show the empty state instead.
     */
    internal var placeId: String? = ""
    /**
     * Request code for the camera permission; onRequestPermissionsResult handles only this code
     * itself and hands every other code to imageSelector.
     */
    private val cameraRequestCode = 23

    /**
     * Wires the grid, the delete icon, the save, cancel and empty-state buttons; it is called from
     * onCreate before the adapter is attached.
     */
    private fun setupViews() {
        findViewById<Button>(R.id.btnSave).text = getString(R.string.review_and_publish)

        val mLayoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvCoaches).layoutManager = mLayoutManager
        // Item clicks are ignored; only child clicks on the delete icon do anything, passing the
        // tapped Media and its adapter position to the confirmation dialog.
        findViewById<RecyclerView>(R.id.rvCoaches).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)

                if (view!!.id == R.id.ivDelete) {
                    deleteTeamConfirmation(adapter!!.data[position] as Media, position)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

            }
        })
        // Cancel uploads pending photos only for academies (typeId 1) and then finishes without
        // publishing. Shops and grounds close at once, so their pending local photos are dropped.
        findViewById<Button>(R.id.btnSaveCancel).setOnClickListener {
            uploadMediaList.clear()
            // Rebuilds the queue from scratch each time, so a chain that stopped on an earlier
            // error is retried from whatever is still local.
            for (i in 0 until mediaList.size) {
                if (mediaList[i].mediaId < 1) {
                    uploadMediaList.add(mediaList[i])
                }
            }

            if (typeId == 1) {
                if (uploadMediaList.size == 0) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    uploadAcademyMedia(uploadMediaList[0].mediaUrl, true, false)
                }
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        // Publishing needs at least two photos, counting local ones not yet uploaded. For example,
        // with three photos of which two have mediaId 0, both are uploaded in turn and then
        // publishEcoSystem runs; with only one photo the error bar is shown.
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            if (mediaList.size >= 2) {
                uploadMediaList.clear()
                for (i in 0 until mediaList.size) {
                    if (mediaList[i].mediaId < 1) {
                        uploadMediaList.add(mediaList[i])
                    }
                }
                // Nothing pending means all photos are already on the server, so the listing can
                // be published directly.
                if (uploadMediaList.size == 0) {
                    publishEcoSystem()
                } else {
                    uploadAcademyMedia(uploadMediaList[0].mediaUrl, true, true)
                }
            } else {
                CommonUtilsKt.showBottomErrorBar(
                    this@ServicesImagesActivityKt,
                    getString(R.string.error_select_two_photo)
                )
            }
        }

        findViewById<ImageView>(R.id.ivAction).setOnClickListener {
            selectImage()
        }
    }

    /**
     * Chains picking to cropping. The selector returns a file path, the cropper turns it into an
     * 800x800 square, and the cropped file is uploaded straight away as a single photo.
     */
    private fun setupImageSelector() {
        imageSelector = ImageFileSelector(this)
        imageSelector!!.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                if (!Utils.isEmptyString(file)) {
                    currentFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- $currentFile")
                    // Cropper output is fixed at 800x800 with a 1:1 aspect, scaled, no matter the
                    // 1000x1000 size requested from the selector.
                    imageCropper!!.setOutPut(800, 800)
                    imageCropper!!.setOutPutAspect(1, 1)
                    imageCropper!!.setScale(true)
                    imageCropper!!.cropImage(currentFile)
                } else {
                    CommonUtilsKt.showBottomErrorBar(
                        this@ServicesImagesActivityKt,
                        "select image file error"
                    )
                }
            }

            override fun onError() {
                CommonUtilsKt.showBottomErrorBar(
                    this@ServicesImagesActivityKt,
                    "select image file error"
                )
            }
        })
        //complete with ImageCropper
        imageCropper = ImageCropper(this)
        // Only a successful crop with a non-empty uri and a path uploads; the other listed error
        // results show a message, and any result not named here does nothing.
        imageCropper!!.setCallback { result, original, cropFile, uri ->
            //current selected image file
            currentFile = null
            //check result code
            if (result == ImageCropper.CropperResult.success) {
                //confirm if we select a correct image
                if (uri != null && !Utils.isEmptyString(uri.toString())) {
                    val path = uri.path
                    if (path != null) {
                        // Passing b=false makes the upload append the returned server Media to the
                        // grid instead of taking part in the save queue.
                        uploadAcademyMedia(path, false, false)
                    }
                }
            } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
                CommonUtilsKt.showBottomErrorBar(
                    this@ServicesImagesActivityKt,
                    "input file error"
                )
            } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
                CommonUtilsKt.showBottomErrorBar(
                    this@ServicesImagesActivityKt,
                    "output file error"
                )
            }
        }
    }

    /**
     * Both helpers receive every successful result and each acts only on its own request codes.
     * Cancelled or failed results reach neither.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            imageSelector!!.onActivityResult(requestCode, resultCode, data)
            imageCropper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }

    /**
     * Reads the type, id and status extras, builds the Places client, views, image pipeline and
     * adapter, and then picks the data source.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coaches)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (intent.hasExtra("extra_academy_id"))
            academyId = intent.extras?.getInt("extra_academy_id") ?: 0
        // The type and city extras are read as boxed Int, so a missing extra falls back to 0.
        typeId = intent.extras?.get("extra_type_ID") as Int? ?: 0
        cityId = intent.extras?.get("city_id") as Int? ?: 0
        isPublished = intent.getIntExtra("extra_is_published", 0)
        isActive = intent.getIntExtra("extra_is_active", 0)
        if (intent.hasExtra("extra_place_id"))
            placeId = intent.extras?.get("extra_place_id") as String?

        placesClient = Places.createClient(this)

        setupViews()
        var bucket = ""
        // typeId 1, 2 and 3 set the title, the server type name and the storage folder the adapter
        // uses for photo URLs; any other value leaves serviceType and the folder empty.
        if (typeId == 1) {
            title = getString(R.string.academy_photos)
            serviceType = "ACADEMY"
            bucket = "coaching_center/"
        } else if (typeId == 2) {
            serviceType = "SHOP"
            title = getString(R.string.shop_photos)
            bucket = "shop/"
        } else if (typeId == 3) {
            serviceType = "GROUND"
            title = getString(R.string.grounds_photos)
            bucket = "ground_media/"
        }

        // The image pipeline must exist before the adapter and the first load, because later
        // callbacks and state restore use it with !!.
        setupImageSelector()
        mediaAdapter = MediaAdapter(R.layout.raw_media, mediaList)
        mediaAdapter!!.showDelete = true
        mediaAdapter!!.bucket = bucket

        findViewById<RecyclerView>(R.id.rvCoaches).adapter = mediaAdapter
        //if activity call for edit purpose then load media list
        if (typeId > 0) {
            // A typeId of 0 skips the server and goes straight to the Google Places photos for
            // placeId.
            loadMedia()
        } else
            fetchPlace2(placeId ?: "")
    }

    /**
     * Reuses the shared add-coach menu and shows only its add-photo item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_coach, menu)
        val action_add_coach = menu.findItem(R.id.action_add_coach)
        val action_add_academy = menu.findItem(R.id.action_add_academy)
        val action_add_Photo = menu.findItem(R.id.action_add_Photo)

        action_add_coach.isVisible = false
        action_add_academy.isVisible = false
        action_add_Photo.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Gallery picks are requested at 1000x1000 before the cropper scales them to 800x800.
     */
    override fun onGalleryClick() {
        imageSelector!!.setOutPutImageSize(1000, 1000)
        imageSelector!!.selectImage(this)
    }

    override fun onMultiPhotoClick() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                Utils.finishActivitySlide(this)

            R.id.action_add_Photo ->
                selectImage()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera is opened only when exactly one result comes back and it is granted; a denial
        // shows a message.
        if (requestCode == cameraRequestCode) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    "You need to grant camera permission to use camera"
                )
            }
        } else {
            imageSelector!!.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    /**
     * Restores the selector's and cropper's pending state after recreation; this runs after
     * onCreate, so both objects already exist.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageSelector!!.onRestoreInstanceState(savedInstanceState)
        imageCropper!!.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageSelector!!.onSaveInstanceState(outState)
        imageCropper!!.onSaveInstanceState(outState)
    }

    override fun onVideoClick() {

    }

    /**
     * Opens the shared picker with this activity as the OnPhotoSelect listener, which leads to
     * onCameraClick or onGalleryClick.
     */
    fun selectImage() {
        Utils.selectImage(this, this, false, getString(R.string.title_select_photo))
    }

    /**
     * set title of action bar
     *
     * @param title String
     */
    override fun setTitle(title: CharSequence?) {
        // Applies the Roboto Slab span over the whole title, from 0 to its length; the onCreate
        // title assignments pass through here.
        if (supportActionBar != null) {
            val s = SpannableString(title)
            val face = TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
            s.setSpan(face, 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    /**
     * Camera pictures use the same 1000x1000 size, and the result flows into the same cropper
     * callback as gallery picks.
     */
    internal fun takePicture() {
        imageSelector!!.setOutPutImageSize(1000, 1000)
        imageSelector!!.takePhoto(this)
    }

    /**
     * Asks for the permission only when it is missing; with the permission already granted it goes
     * straight to the camera.
     */
    internal fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
        } else {
            takePicture()
        }
    }

    private fun requestCameraPermission() {

        Utils.showNewPermission(this,R.drawable.camera_graphic,getString(R.string.permission_title),getString(R.string.camera_permission_msg),
        getString(R.string.im_ok),
        getString(R.string.not_now),View.OnClickListener {
            when (it.id) {
                // Only the positive button asks the system for permission, using cameraRequestCode
                // so the result comes back to this activity's handler.
                com.norvirex.stpl.R.id.btnAction -> ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraRequestCode)

            }
        },false)
    }

    /**
     * Uploads one file as multipart. With b=false, the server Media is appended as a new grid
     * item. With b=true, the call is one step of the save queue: it replaces the matching pending
     * entry, removes the queue head and recurses until the queue is empty, then publishes when
     * isPublish is true and otherwise finishes with RESULT_OK. An error stops the chain and leaves
     * the queue as it is.
     */
    fun uploadAcademyMedia(mediaPath: String, b: Boolean, isPublish: Boolean) {
        var call: Call<JsonObject>? = null
        var academyId: Int? = null
        var groundId: Int? = null
        var shopId: Int? = null

        // The local names shadow the academyId field, so the field is read through this@. The one
        // stored id is sent as the academy, shop or ground id depending on typeId, and the other
        // two stay null.
        if (typeId == 1) {
            academyId = this@ServicesImagesActivityKt.academyId
        } else if (typeId == 2) {
            shopId = this@ServicesImagesActivityKt.academyId
        } else if (typeId == 3) {
            groundId = this@ServicesImagesActivityKt.academyId
        }

        val body =
            ProgressRequestBody.createMultipartBodyPart(
                File(mediaPath),
                null
            )

        // The progress dialog is local to each call, so every step of the recursive chain shows
        // and hides its own dialog.
        val progressDialog = Utils.showProgress(this, true)

        // Guest users send a null access token; otherwise the current user's token is used.
        call = NorviRex.apiClient.uploadMedia(
            Utils.udid(this),
            if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().currentUser!!.accessToken,
            null,
            null,
            null,
            null,
            null,
            null,
            academyId,
            groundId, shopId, null, null, null, body
        )

        ApiCallManager.enqueue("upload_media", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(progressDialog)

                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ServicesImagesActivityKt, err.message)
                } else {
                    val jsonObject = response!!.jsonObject
                    Logger.d("JSON " + response.data as JsonObject)

                    if (!b) {
                        val media = Media(jsonObject)

                        CommonUtilsKt.showBottomSuccessBar(
                            this@ServicesImagesActivityKt,
                            "",
                            getString(R.string.upload_photo_success)
                        )

                        findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
                        emptyViewVisibility(false, "")

                        // A single upload adds the item at the end of the grid and leaves the
                        // bottom bar and empty view set for a non-empty list.
                        mediaList.add(media)
                        mediaAdapter!!.notifyDataSetChanged()
                    } else {
                        //remove data from list while call upload photo api
                        if (uploadMediaList.size > 0) {
                            // Matches by identity (===) because the queued item is the same object
                            // as the one in mediaList, so two local photos with equal fields are
                            // not confused.
                            val index = mediaList.indexOfFirst { it === uploadMediaList[0] }
                            if (index >= 0) {
                                mediaList[index] = Media(jsonObject)
                                mediaAdapter!!.notifyDataSetChanged()
                            }
                            // The head is removed only after success, which keeps
                            // uploadMediaList[0] as the next item to send.
                            uploadMediaList.removeAt(0)
                        }
                        if (uploadMediaList.size == 0) {
                            //after complete all api task then done activity
                            if (isPublish)
                                publishEcoSystem()
                            else {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        } else {
                            // Recursion happens inside the callback, so uploads run strictly one
                            // after another and never in parallel.
                            uploadAcademyMedia(uploadMediaList[0].mediaUrl, b, isPublish)
                        }
                    }
                }
            }
        })
    }

    /**
     * Asks before deleting. After confirmation, a photo with a server id is deleted remotely by
     * removePhoto; a local photo is simply removed from the list.
     */
    fun deleteTeamConfirmation(media: Media, position: Int) {
        Utils.showAlertNew(this,getString(R.string.mnu_title_delete),getString(R.string.alert_msg_delete_photo),"",
            true,1, getString(R.string.btn_delete),getString(R.string.btn_cancel),View.OnClickListener {
                when(it.id) {
                    com.norvirex.stpl.R.id.btnAction -> {
                        if (media.mediaId > 0) {
                            removePhoto(media.mediaId, position)
                        } else {
                            // The bounds check guards against a position that no longer exists in
                            // the list; when the list becomes empty, the bottom bar is hidden and
                            // the empty state shown.
                            if (mediaAdapter != null && mediaList.size > position) {
                                mediaList.removeAt(position)
                                mediaAdapter!!.notifyDataSetChanged()

                            }

                            if (mediaList.size == 0) {
                                findViewById<LinearLayout>(R.id.layBottom).visibility = View.GONE
                                emptyViewVisibility(true, "")
                            }
                        }
                    }
                }
        },false)


    }


    /**
     * Deletes a stored photo with the endpoint for the type; any typeId other than 1 or 2 uses the
     * ground endpoint. The grid entry is removed only after the server confirms, so a failed call
     * leaves it visible.
     */
    fun removePhoto(mediaId: Int, position: Int) {
        var call: Call<JsonObject?>
        if (typeId == 1)
            call = NorviRex.apiClient.removePhotoFromAcademy(
                Utils.udid(this),
                NorviRex.getApp().accessToken, mediaId.toString()
            )
        else if (typeId == 2)
            call = NorviRex.apiClient.removePhotoFromShop(
                Utils.udid(this),
                NorviRex.getApp().accessToken, mediaId.toString()
            )
        else
            call = NorviRex.apiClient.removePhotoFromGround(
                Utils.udid(this),
                NorviRex.getApp().accessToken, mediaId.toString()
            )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("deleteTeamFromTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ServicesImagesActivityKt, err.message)
                    Utils.hideProgress(dialog)
                } else {
                    // Removes by the position captured when the delete icon was tapped, checked
                    // against the list size first.
                    if (mediaAdapter != null && mediaList.size > position) {
                        mediaList.removeAt(position)
                        mediaAdapter!!.notifyDataSetChanged()
                    }
                    if (mediaList.size == 0) {
                        findViewById<LinearLayout>(R.id.layBottom).visibility = View.GONE
                        emptyViewVisibility(true, "")
                    }
                    Utils.hideProgress(dialog)
                }
            }
        })
    }

    /**
     * Fetches the saved photos for the type. If the call fails, or fewer than two usable photos
     * come back, it adds the Google Places photos for placeId to reach the publishing minimum. It
     * is called only when typeId is above 0.
     */
    fun loadMedia() {

        var mediaListCall: Call<JsonObject?>? = null

        if (typeId == 1) {
            mediaListCall = NorviRex.apiClient.getAcademyPhotos(
                Utils.udid(this),
                NorviRex.getApp().accessToken, academyId
            )
        } else if (typeId == 2) {
            mediaListCall = NorviRex.apiClient.getShopPhoto(
                Utils.udid(this),
                NorviRex.getApp().accessToken, academyId
            )
        } else if (typeId == 3) {
            mediaListCall = NorviRex.apiClient.getGroundPhotos(
                Utils.udid(this),
                NorviRex.getApp().accessToken, academyId
            )
        }

        dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("getAllRounds", mediaListCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    Utils.hideProgress(dialog)
                    findViewById<LinearLayout>(R.id.layBottom).visibility = View.GONE
                    fetchPlace2(placeId ?: "")
                } else {
                    // The Gson array is turned into org.json form, so a parse error only logs and
                    // keeps whatever was added before it.
                    val element = response!!.data as JsonArray
                    Logger.d("getAllCoaches $element")
                    var jsonArray: JSONArray? = null

                    try {
                        // Clearing first means a reload replaces the list instead of adding
                        // duplicates.
                        mediaList.clear()
                        jsonArray = JSONArray(element.toString())

                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val mediaUrl = jsonObject.optString("media")
                            // Entries whose media URL contains "default" are skipped; optInt and
                            // optString fall back to 0 or an empty string when a key is missing.
                            if (!mediaUrl.contains("default")) {
                                val media = Media(
                                    jsonObject.optInt("media_id"),
                                    jsonObject.optString("media_type"),
                                    jsonObject.optString("media"),
                                    jsonObject.optString("uploaded_by"), "",
                                    jsonObject.optString("orientation")
                                )
                                media.isPhoto = 1
                                mediaList.add(media)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (mediaList.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
                        emptyViewVisibility(false, "")
                        mediaAdapter!!.notifyDataSetChanged()
                        // For example, one saved photo shows at once and Places photos are added
                        // after it; two or more saved photos skip the Places lookup.
                        if (mediaList.size < 2) {
                            fetchPlace2(placeId ?: "")
                        }
                    } else
                        fetchPlace2(placeId ?: "")

                    Utils.hideProgress(dialog)
                }
            }
        })
    }

    /**
     * Downloads one Places photo capped at 300x300 and hands the bitmap to saveBitmapToCache.
     * Failures are only logged, so a missing photo just never appears.
     */
    private fun fetchPhotoMetadata(photoMetadata: PhotoMetadata) {
        try {
            val photoRequest =
                FetchPhotoRequest.builder(photoMetadata)
                    .setMaxWidth(300) // Optional.
                    .setMaxHeight(300) // Optional.
                    .build()
            placesClient.fetchPhoto(photoRequest)
                .addOnSuccessListener { fetchPhotoResponse ->
                    val bitmap = fetchPhotoResponse.bitmap
                    saveBitmapToCache(bitmap)
                }.addOnFailureListener { exception: Exception ->
                    if (exception is ApiException) {
                        val apiException = exception
                        Logger.e("Place not found: " + exception.message)
                        val statusCode = apiException.statusCode
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 85 into a new temp file in the cache directory, then
     * adds it as a local Media entry. It counts toward the two-photo rule and is uploaded on save.
     */
    private fun saveBitmapToCache(bitmap: Bitmap) {
        val cacheDirectory = cacheDir
        // createTempFile adds its own unique part to the timestamp prefix, so photos saved in the
        // same millisecond still get different files.
        val tmp: File = File.createTempFile("googlePhoto-" + System.currentTimeMillis(), ".jpg", cacheDirectory)
        try {
            val fos: FileOutputStream = FileOutputStream(tmp)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos)
            fos.close()

            findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
            emptyViewVisibility(false, "")

            mediaList.add(Media(tmp.absolutePath))
            mediaAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With status true, it shows the empty-state view, its add button and a message chosen by
     * typeId (academy, shop, or anything else as ground). With false, it hides the view.
     */
    fun emptyViewVisibility(status : Boolean, message: String?) {
        if (status) {
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            try {
                findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.media_blankstate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            findViewById<TextView>(R.id.tvTitle).setText(R.string.no_media_title)
            findViewById<ImageView>(R.id.ivAction).visibility = View.VISIBLE

            if (typeId == 1) {
                findViewById<TextView>(R.id.tvDetail).setText(R.string.no_academy_photo_message)
            } else if (typeId == 2) {
                findViewById<TextView>(R.id.tvDetail).setText(R.string.no_shop_photo_message)
            } else {
                findViewById<TextView>(R.id.tvDetail).setText(R.string.no_ground_photo_message)
            }
        }else{
            findViewById<View>(R.id.viewEmpty).visibility = View.GONE
        }
    }


    /**
     * Asks Google Places only for the photo metadata of placeId. Each photo is then fetched and
     * cached in its own request, so they may reach the grid in any order. An empty placeId shows
     * the empty state at once.
     */
    private fun fetchPlace2(placeId: String) {
        if(Utils.isEmptyString(placeId)) {
            emptyViewVisibility(true,"")
            return
        }
        val placeList = listOf(Place.Field.PHOTO_METADATAS)
        val request = FetchPlaceRequest.newInstance(placeId, placeList)
        placesClient.fetchPlace(request).addOnSuccessListener { response: FetchPlaceResponse ->
            val place = response.place
            if (place.photoMetadatas == null || place.photoMetadatas!!.isEmpty()) {
                Logger.w("No photo metadata.")
                // The empty state is shown only when the server gave nothing as well, so saved
                // photos stay visible when Places has none.
                if (mediaList.size == 0) {
                    emptyViewVisibility(true, "")
                }
                return@addOnSuccessListener
            }
            for (photoMetadata in place.photoMetadatas!!) {
                fetchPhotoMetadata(photoMetadata)
            }
            if(place.photoMetadatas!!.size == 0 && mediaList.size ==0){
                emptyViewVisibility(true,"")
            }
        }
    }

    /**
     * Shows the success message after publishing. Every path out of it sets RESULT_OK with
     * isFinishActivity=true and closes the screen, so the caller can close as well.
     */
    fun showPublishSuccessDialog() {
        val addMoreListener: View.OnClickListener = View.OnClickListener {
            when (it.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    val i = Intent()
                    i.putExtra("isFinishActivity", true)
                    setResult(Activity.RESULT_OK, i)
                    finish()
                }
            }
        }

        var msg = ""
        var title = ""
        // An item that is both published and active gets the "already published" text for every
        // type; otherwise the text is specific to the type. Shops get no title.
        if (typeId == 1) {
            title = getString(R.string.academy_app_title)
            msg = if (isPublished == 1 && isActive == 1)
                getString(R.string.success_register_academy_msg_published)
            else
                getString(R.string.success_academy_msg)
        } else if (typeId == 2) {
            if (isPublished == 1 && isActive == 1)
                msg = getString(R.string.success_register_academy_msg_published)
            else
                msg = getString(R.string.success_register_shop_msg)
        } else {
            title = getString(R.string.booking_app__title)
            if (isPublished == 1 && isActive == 1)
                msg = getString(R.string.success_register_academy_msg_published)
            else
                msg = getString(R.string.success_ground_msg)
        }

        // Shops get a plain one-button alert; academies and grounds get the success popup, where
        // both buttons finish the screen.
        if(typeId == 2){
            Utils.showAlertNew(this,"",msg, "",false, 2,getString(R.string.btn_ok),"",addMoreListener,false)
        }else {
            // Both buttons of the success popup close the screen
            val finishListener: View.OnClickListener = View.OnClickListener {
                when (it.id) {
                    com.norvirex.stpl.R.id.btnAction, com.norvirex.stpl.R.id.btnNegative -> {
                        val i = Intent()
                        i.putExtra("isFinishActivity", true)
                        setResult(Activity.RESULT_OK, i)
                        finish()
                    }
                }
            }
            Utils.successPopup(this, msg,title,typeId,finishListener)
        }

    }
    /**
     * Marks the listing as ready to publish by sending the stored id with serviceType; success
     * hides the progress and opens the success dialog, and failure only shows the error.
     */
    fun publishEcoSystem() {
        var call: Call<JsonObject?> = NorviRex.apiClient.updateEcoSystemForPublish(
                Utils.udid(this),
                NorviRex.getApp().accessToken, academyId, serviceType
            )

        dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("deleteTeamFromTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ServicesImagesActivityKt, err.message)
                    Utils.hideProgress(dialog)
                } else {
                    Utils.hideProgress(dialog)

                    Logger.d("Response" + response!!.jsonObject)

                    showPublishSuccessDialog()
                }
            }
        })
    }
}

/*
 * Lets the user choose photos for a marketplace post, in one of two modes set by the
 * "is_tournament_edit" extra. For a new post the gallery picker opens at once, and the picked
 * files go straight on to ActivityAddPostDetailsKt. In edit mode the post's existing media appear
 * in a three-column grid, and a trailing add tile reopens the picker. The picker and the details
 * screen both answer through onActivityResult. The details screen's result is passed back to this
 * activity's caller before it finishes. localMediaList holds the current local picks and is handed
 * back to the picker as its preselection, so later picks replace earlier ones rather than piling
 * up. A mediaId of -1 marks the add tile, and several methods rely on it sitting last.
 */
package com.norvirex.norvirex.marketplace

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.model.MarketPlaceDetailsData
import com.norvirex.norvirex.marketplace.model.SettingData
import com.norvirex.norvirex.model.Media
import com.norvirex.norvirex.scorecard.MediaAdapter
import com.norvirex.norvirex.scorecard.SlideshowDialogFragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger

class ActivityChooseImageKt : BaseActivity() {
    /**
     * Progress dialog shown while a server-side photo removal is running; hidden on both the error
     * and success paths.
     */
    var dialog: Dialog? = null
    /**
     * Post request read from the intent; only its planId is read here, to decide whether the
     * picker offers an upgrade option.
     */
    var addMarketPlaceDateRequestKt: AddMarketPlaceDateRequestKt? = null
    var settingData: SettingData? = null
    var mediaAdapter: MediaAdapter? = null
    var marketPlaceDetails: MarketPlaceDetailsData? = null
    /**
     * Request code for ActivityAddPostDetailsKt, kept apart from the picker's
     * PictureConfig.CHOOSE_REQUEST so onActivityResult can tell the two results apart.
     */
    private val detailsRequestCode = 3
    /**
     * Local files picked in the last picker session. The whole list is replaced by each new picker
     * result, and single entries are removed when their tile is deleted.
     */
    private var localMediaList: ArrayList<LocalMedia>? = ArrayList()
    /**
     * Selects edit mode. It is nullable but always force-unwrapped, so it relies on the false
     * default or on a value read from the intent.
     */
    private var isTournamentEdit: Boolean? = false
    private var isUpgradePlan: Boolean? = false


    /**
     * The analytics call is wrapped so that a logging failure can never stop the screen from
     * closing.
     */
    fun onCancelClick(v: View) {
        try {
            FirebaseHelper.getInstance(this)
                .logEvent(
                    "market_add_post_cancel",
                    "cancelledFrom",
                    ActivityChooseImageKt::class.java.simpleName
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        onBackPressed()
    }

    /**
     * Only edit mode can move on from this button. In new-post mode the details screen opens from
     * the picker result instead, so here it only shows the error. Size above one means, for
     * example, one photo plus the add tile (2 entries) is enough to continue.
     */
    fun onNextClick(v: View) {
        if (isTournamentEdit!!) {
            if (marketPlaceDetails?.marketPlaceMedia != null && marketPlaceDetails?.marketPlaceMedia!!.size > 1) {

                goToDetails()
            } else {
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    "",
                    getString(R.string.image_add_error)
                )

            }

        } else {
            CommonUtilsKt.showBottomErrorBar(
                this,
                "",
                getString(R.string.image_add_error)
            )
        }


    }


    /**
     * Runs from the confirmation dialog and acts only on its btnAction button. An entry whose URL
     * contains "http" is already on the server, so it is deleted through the API first. A local
     * pick is dropped from both localMediaList and the grid at once.
     */
    fun onPhotoActionClick(position: Int, mediaId: Int?, v: View) {
        when (v.id) {
            com.norvirex.stpl.R.id.btnAction -> {
                if (mediaAdapter!!.data[position]!!.mediaUrl.contains("http")) {
                    removePhoto(mediaId!!, position)
                } else {
                    removeLocalMediaByPath(mediaAdapter!!.data[position]!!.mediaUrl)
                    removeItemAt(position)
                }
            }
        }
    }

    /**
     * Appends the add tile (mediaId -1) while the grid is below the photo limit, which is 5 when
     * no setting is given, and never appends a second one in a row. With a limit of 5 and 3
     * photos, it adds a fourth entry. Callers refresh the adapter themselves.
     */
    fun addPlaceholder() {
        mediaAdapter?.apply {
            if (data.size < (settingData?.photosselectionlimit ?: 5)) {
                val media = Media().apply {
                    mediaId = -1
                }
                if (data.size == 0) {
                    data.add(media)
                } else {
                    // Add the placeholder only if the last item is not one already
                    if (data[data.size - 1].mediaId != -1) {
                        data.add(media)
                    }
                }
            }
        }
    }

    /**
     * Tapping the delete icon asks for confirmation. Tapping the add tile opens the picker with
     * the slots left. Tapping a photo opens a slideshow of the whole adapter list at that
     * position.
     */
    fun setupListeners() {
        findViewById<RecyclerView>(R.id.rvCategory).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    R.id.ivDelete -> {
                        confirmRemove(mediaAdapter!!.data[position]!!.mediaId, position)
                    }
                }
            }

            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                if (mediaAdapter!!.data[position]!!.mediaId == -1) {
                    openPicker(remainingSlots(position))
                } else {
                    val args = Bundle()
                    args.putParcelableArrayList("images", mediaAdapter!!.data as ArrayList<Media>?)
                    args.putInt("position", position)
                    args.putBoolean("isShare", true)
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    val newFragment = SlideshowDialogFragment.newInstance()
                    newFragment.setArguments(args)
                    newFragment.show(fragmentTransaction, "slideshow")
                }
            }

        })

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            onCancelClick(it)
        }

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            onNextClick(it)
        }
    }

    /**
     * Sends the device id, access token and media id to the server. On an error it shows the
     * message and leaves the grid as it is. On success it removes the tile at the position
     * captured when the dialog opened.
     */
    fun removePhoto(mediaId: Int?, position: Int) {
        if (mediaId == null) return

        val build = NorviRex.apiClient.removePhotoFromPost(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            mediaId.toString()
        )
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "removePhotoFromPost",
            build,
            object : CallbackAdapter() {
                override fun onApiResponse(
                    err: ErrorResponse?,
                    baseResponse: BaseResponse?
                ) {
                    if (err != null) {
                        Logger.d("err $err")
                        CommonUtilsKt.showBottomErrorBar(
                            this@ActivityChooseImageKt,
                            err.message
                        )
                        Utils.hideProgress(dialog)
                        return
                    }

                    removeItemAt(position)

                    Utils.hideProgress(dialog)


                }
            })
    }

    /**
     * The picker is preselected with localMediaList, so those picks count against its maximum
     * again. Example: limit 5, add tile at position 3 (one remote photo plus two local ones), two
     * local picks: 5 - 3 + 2 = 4. That leaves room for two new photos, and after the merge there
     * are 1 + 4 = 5.
     */
    fun remainingSlots(position: Int): Int {
        val availableSlots = (settingData?.photosselectionlimit ?: 5) - position
        return availableSlots + localMediaList!!.size
    }

    /**
     * Turns each picked file into a photo Media that points at the compressed copy. This is the
     * image list sent for a new post.
     */
    fun buildMediaList(): ArrayList<Media> {
        val m = ArrayList<Media>()
        localMediaList!!.forEach { l ->
            val media = Media().apply {
                mediaUrl = l.compressPath
                mediaType = l.pictureType
                isPhoto = 1
            }
            m.add(media)
        }
        return m
    }

    /**
     * The header is hidden and each extra is read only if present, so missing ones keep their
     * defaults. Edit mode with details present stops here and never opens the picker; the grid is
     * built only when the media list is not null. Any other case opens the picker at the full
     * limit.
     */
    fun readIntentExtras() {
        findViewById<LinearLayout>(R.id.viewHeader).visibility = View.GONE
        if (intent != null && intent.hasExtra("market_place_setting_data")) {
            settingData = intent.extras?.get("market_place_setting_data") as SettingData?
        }

        if (intent != null && intent.hasExtra("market_place_data")) {
            marketPlaceDetails = intent.extras?.get("market_place_data") as MarketPlaceDetailsData?
        }
        if (intent != null && intent.hasExtra("is_tournament_edit")) {
            isTournamentEdit = intent.extras?.getBoolean("is_tournament_edit")
        }

        if (intent != null && intent.hasExtra("add_post_request")) {
            addMarketPlaceDateRequestKt =
                intent.extras?.get("add_post_request") as AddMarketPlaceDateRequestKt?
        }

        if (intent != null && intent.hasExtra("is_upgrade_plan")) {
            isUpgradePlan = intent.extras?.getBoolean("is_upgrade_plan", false)
        }

        if (isTournamentEdit!!) {
            if (marketPlaceDetails != null) {
                if (marketPlaceDetails!!.marketPlaceMedia != null) {
                    val rvCategory = findViewById<RecyclerView>(R.id.rvCategory)
                    // A three-column grid, matching the picker's imageSpanCount.
                    rvCategory.layoutManager = GridLayoutManager(this, 3)
                    mediaAdapter = MediaAdapter(R.layout.raw_media, marketPlaceDetails!!.marketPlaceMedia!!)
                    mediaAdapter!!.apply {

                        showDelete = true
                        isAddOption = true
                        addPlaceholder()
                        bucket = "marketplace/"
                    }
                    rvCategory.adapter = mediaAdapter
                }
                return
            }
        }
        openPicker((settingData?.photosselectionlimit ?: 5))
    }

    /**
     * Opens a multi-select, images-only gallery that needs at least one pick and compresses the
     * chosen files. The result comes back to onActivityResult under CHOOSE_REQUEST. The upgrade
     * option is shown only when planId is 1 or 3 and the upgrade flag from the intent is true.
     */
    fun openPicker(maxSelectionLimit: Int) {
        PictureSelector
            .create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_style)
            .maxSelectNum(maxSelectionLimit)
            .minSelectNum(1)
            .imageSpanCount(3)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(false)
            .previewVideo(false)
            .enablePreviewAudio(false)
            .isCamera(true)
            .isZoomAnim(true)
            .imageFormat(".png")
            .enableCrop(false)
            .compress(true)
            .synOrAsy(true)
            .glideOverride(160, 160)
            .withAspectRatio(1, 1)
            .hideBottomControls(true)
            .isGif(false)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .showCropGrid(true)
            .openClickSound(false)
            .selectionMedia(localMediaList)
            .minimumCompressSize(100)
            .setSelectorType(1)
            .setShowUpgrade(if (addMarketPlaceDateRequestKt?.planId == 1 || addMarketPlaceDateRequestKt?.planId == 3) isUpgradePlan!! else false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Walks backwards so that removeAt never shifts an index not yet visited. It keeps only the
     * media whose URL contains "http".
     */
    fun removeNonHttpMedia() {

        for (i in marketPlaceDetails!!.marketPlaceMedia!!.size - 1 downTo 0) {
            if (!marketPlaceDetails!!.marketPlaceMedia!!.get(i).mediaUrl.contains("http")) {
                marketPlaceDetails!!.marketPlaceMedia!!.removeAt(i)

            }
        }
    }

    /**
     * Removes only the first pick whose compressed path matches, ignoring case. The break also
     * stops the index loop from running past the now shorter list.
     */
    fun removeLocalMediaByPath(mediaUrl: String?) {
        for (i in 0 until localMediaList!!.size) {
            if (mediaUrl!!.equals(localMediaList!![i].compressPath, true)) {
                localMediaList!!.removeAt(i)

                break
            }
        }

    }

    /**
     * The listener gets the view of whichever dialog button was tapped. onPhotoActionClick reacts
     * only to the remove action.
     */
    fun confirmRemove(mediaId: Int?, position: Int) {
        val listener = View.OnClickListener { v -> onPhotoActionClick(position, mediaId, v) }
        Utils.showAlertNew(
            this, getString(R.string.remove), getString(
                R.string.remove_city_confirmation,
                "this Image"
            ), "", true,
            1, getString(R.string.btn_remove),
            getString(R.string.btn_cancel), listener, false
        )
    }


    /**
     * The result arrives here, in the following order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                    // The picker can return an upgrade request instead of photos. That intent is
                    // passed straight back to this activity's caller, and the screen closes.
                    if (data != null && data.hasExtra("is_upgrade_plan")) {
                        val isUpgradePlan = data.extras?.getBoolean("is_upgrade_plan", false)
                        if (isUpgradePlan!!) {
                            try {
                                FirebaseHelper.getInstance(this)
                                    .logEvent(
                                        "upgrade_market_plan",
                                        "field",
                                        "Photo"
                                    )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            setResult(
                                RESULT_OK,
                                data
                            )
                            finish()
                            return
                        }
                    }

                    // image selection
                    localMediaList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>?
                    when {
                        // In edit mode the grid is rebuilt. Local entries are swapped for the new
                        // picks, while server photos are kept, and an equal Media already in the
                        // list is not added twice.
                        isTournamentEdit!! -> {
                            mediaAdapter?.let {
                                // Drops the last entry, where addPlaceholder keeps the add tile.
                                // addPlaceholder below can then append it again after the new
                                // picks.
                                it.data.removeAt(it.data.size - 1)
                                removeNonHttpMedia()
                                localMediaList!!.forEach { l ->
                                    val media = Media().apply {
                                        mediaUrl = l.compressPath
                                        mediaType = l.pictureType
                                        isPhoto = 1
                                    }
                                    if (!marketPlaceDetails!!.marketPlaceMedia!!.contains(media)) {
                                        marketPlaceDetails!!.marketPlaceMedia!!.add(media)
                                    }
                                }
                                it.notifyDataSetChanged()
                                addPlaceholder()
                            }
                        }
                        else -> {
                            goToDetails()
                        }
                    }
                } else if (requestCode == detailsRequestCode) {
                    // The details screen finished the post, so its result is sent on to this
                    // activity's caller.
                    setResult(
                        RESULT_OK,
                        data
                    )
                    finish()
                }
            }
            RESULT_CANCELED -> {
                // user press 'back' on image selection
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                    // In new-post mode the picker is the only content, so backing out of it closes
                    // this screen. In edit mode the grid stays open.
                    if (!isTournamentEdit!!) {
                        try {
                            FirebaseHelper.getInstance(this)
                                .logEvent(
                                    "market_add_post_cancel",
                                    "cancelledFrom",
                                    ActivityChooseImageKt::class.java.simpleName
                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Utils.finishActivitySlide(this)
                    }

                }
            }
        }
    }


    /**
     * Finishes with the slide transition used elsewhere in the app.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this)
    }

    /**
     * setContentView must run before readIntentExtras and setupListeners, because both look up
     * views. Assigning title goes through the setTitle override below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_category)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_add_photos)
        readIntentExtras()
        setupListeners()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * The toolbar's up arrow acts like the back button, and the event still reaches super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> onBackPressed()

        }

        return super.onOptionsItemSelected(item)

    }


    /**
     * In new-post mode, when ActivityAddPostDetailsKt.isBack is set, the picker is reopened so the
     * user lands back on photo selection. The flag is cleared on every resume, so it acts at most
     * once.
     */
    override fun onResume() {
        super.onResume()
        if (ActivityAddPostDetailsKt.isBack) {
            if (!isTournamentEdit!!) {
                openPicker((settingData?.photosselectionlimit ?: 5))
            }
        }
        ActivityAddPostDetailsKt.isBack = false
    }

    /**
     * Cancels any in-flight calls by tag when the screen stops.
     */
    override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("getMarketPlaceFormData")
        ApiCallManager.cancelCall("removePhotoFromPost")

    }

    /**
     * Logs the media count, which is "null" in new-post mode because no details are loaded. It
     * then forwards the post request, settings and seller info. Edit mode also sends the edited
     * details and their media list, while a new post sends only the built list of picks. The
     * result comes back under detailsRequestCode.
     */
    fun goToDetails() {
        try {
            FirebaseHelper.getInstance(this).logEvent(
                "market_add_post_choose_photos_next_click", "noOfPhotos",
                marketPlaceDetails?.marketPlaceMedia?.size.toString()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val intent2 = Intent(this, ActivityAddPostDetailsKt::class.java)
        intent2.putExtra("add_post_request", intent.extras?.get("add_post_request") as Parcelable)
        intent2.putExtra("market_place_setting_data", settingData)
        intent2.putExtra(
            "seller_info",
            intent.extras?.get("seller_info") as Parcelable?
        )
        if (isTournamentEdit!!) {
            intent2.putExtra("market_place_data", marketPlaceDetails)
            intent2.putExtra("is_tournament_edit", isTournamentEdit!!)
            intent2.putParcelableArrayListExtra(
                "image_list",
                marketPlaceDetails?.marketPlaceMedia!! as ArrayList<Media>
            )
        } else {
            intent2.putParcelableArrayListExtra("image_list", buildMediaList())
        }
        intent2.putExtra("is_upgrade_plan", isUpgradePlan)
        startActivityForResult(intent2, detailsRequestCode)
        Utils.activityChangeAnimationSlide(this, true)
    }
    /**
     * Removes the tile and refreshes the adapter. It animates a single removal, or refreshes
     * everything once the list is empty. It then re-adds the add tile if the list is now below the
     * limit.
     */
    fun removeItemAt(position: Int) {
        mediaAdapter!!.data.removeAt(position)
        if (mediaAdapter!!.data.size > 0) {
            mediaAdapter!!.notifyItemRemoved(position)
        } else {
            mediaAdapter!!.notifyDataSetChanged()
        }
        addPlaceholder()
    }

    /**
     * Applies a Roboto Slab typeface span to the whole title. Without an action bar it falls back
     * to the default title handling.
     */
    override fun setTitle(title: CharSequence?) {
        val display = supportActionBar
        if (display != null) {
            val fontTypeface = TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
            val s = SpannableString(title)
            s.setSpan(fontTypeface, 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val actionBar = supportActionBar


            actionBar!!.setTitle(s)
            Utils.findTextViewTitle(s.toString(), actionBar, this)
        } else {
            super.setTitle(title)
        }

    }
}

/*
 * Runs the post-details step of creating or editing a marketplace post: it collects a title, a
 * rich-text description, a price and chip-style tags, and checks them against the limits in
 * SettingData, falling back to literal defaults when that data is absent. The shared
 * AddMarketPlaceDateRequestKt arrives by intent and is filled from the form along one of two
 * paths. Next validates it and forwards it to ActivityChooseLocationKt. Cancel offers to save it
 * instead, which calls the add or update API and then uploads local media one item at a time
 * through processMediaQueue and uploadMedia before finishing. Typed tag text is debounced through
 * a Handler into a tag-search API that refills the autocomplete adapter.
 */
package com.norvirex.norvirex.marketplace

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.RichEditor
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.model.MarketPlaceDetailsData
import com.norvirex.norvirex.marketplace.model.SettingData
import com.norvirex.norvirex.marketplace.model.TagModel
import com.norvirex.norvirex.model.Media
import com.norvirex.norvirex.tournament.TextEditorActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.hootsuite.nachos.NachoTextView
import com.hootsuite.nachos.validator.ChipifyingNachoValidator
import com.orhanobut.logger.Logger
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import okhttp3.MultipartBody
import org.json.JSONArray
import org.json.JSONException
import retrofit2.Call

class ActivityAddPostDetailsKt : BaseActivity() {
    /**
     * Progress dialog shared by submitPost, uploadMedia and processMediaQueue, so any of them can
     * hide the one another showed.
     */
    var dialog: Dialog? = null
    /**
     * Server-side limits for this form; when null, each check falls back to its own literal
     * default (title max 50, description min 50 and max 3500, tags max 5).
     */
    var settingData: SettingData? = null
    /**
     * Request object handed over by the previous screen; it is filled from the form here and then
     * either forwarded or submitted, and both paths return early if it is null.
     */
    var addMarketPlaceDateRequestKt: AddMarketPlaceDateRequestKt? = null
    private var tagAdapter: ArrayAdapter<String>? = null
    /**
     * Start and end of the text range replaced by the latest tag-field edit, recorded in
     * beforeTextChanged and used to cut out the search term.
     */
    private var searchStart: Int = 0
    private var searchEnd: Int = 0
    var marketPlaceDetails: MarketPlaceDetailsData? = null
    /**
     * Request codes that onActivityResult uses to tell the location screen's result from the
     * description editor's result.
     */
    private val requestCodePost = 3
    private val requestCodeEditor = 5
    /**
     * Both lists are cleared and rebuilt from each tag-search response; tagNames is also the list
     * the autocomplete adapter was constructed with.
     */
    private var tagModels: ArrayList<TagModel>? = ArrayList()
    private var tagNames: ArrayList<String>? = ArrayList()
    /**
     * Created with no looper argument on the activity's thread; it carries only the debounced
     * tag-search runnables, which afterTextChanged cancels before scheduling a new one.
     */
    val handler: Handler = Handler()
    /**
     * Set from the is_tournament_edit extra in populateForEdit; when true, it selects the update
     * API, the edit wording of the save prompt, and forwarding of the existing post data.
     */
    private var isTournamentEdit: Boolean? = false
    /**
     * Queue of media still to handle after the post is saved; processMediaQueue and uploadMedia
     * remove items from the front as each is handled.
     */
    private var mediaList: ArrayList<Media>? = ArrayList()
    private var isUpgradePlan: Boolean? = false

    companion object {
        /**
         * Shared across all instances; set to true whenever this screen is left by back or
         * discard, and nothing in this class resets it.
         */
        var isBack: Boolean = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_add_details)

        // The extras that populateForEdit needs are read last, after every listener is attached,
        // so filling in the title of an existing post also runs the title watcher and updates its
        // counter.
        setupDescriptionEditor()
        readIntentExtras()
        setupTagsView()
        setupListeners()
        populateForEdit()
    }

    /**
     * The description editor is display-only here, with input disabled; any decoration change
     * opens the full-screen TextEditorActivity, and this view only shows the HTML that comes back.
     */
    private fun setupDescriptionEditor() {
        findViewById<RichEditor>(R.id.rEditorPostDescription).setPlaceholder(getString(R.string.description_star))
        findViewById<RichEditor>(R.id.rEditorPostDescription).setInputEnabled(false)

        findViewById<RichEditor>(R.id.rEditorPostDescription).setOnDecorationChangeListener { text, types ->
            Logger.e("onStateChangeListener")
            openDescriptionEditor()
        }
        findViewById<RichEditor>(R.id.rEditorPostDescription).setOnTextChangeListener(object :
            RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                Logger.e("HTMl Text $text")
            }

            // Called with the editor's plain text, so the counter measures visible characters
            // rather than HTML markup.
            override fun getPlainText(plainText: String) {
                findViewById<TextView>(R.id.tvDescriptionCharacterLimit).text =
                    plainText.length.toString() + "/" + settingData?.desccharlimit
                // Turns red at or above the limit: with a limit of 3500, 3500 characters shows red
                // and 3499 shows the normal color.
                if (plainText.length >= (settingData?.desccharlimit
                        ?: 3500)
                ) {
                    findViewById<TextView>(R.id.tvDescriptionCharacterLimit).setTextColor(
                        ContextCompat.getColor(
                            this@ActivityAddPostDetailsKt,
                            R.color.red_link
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.tvDescriptionCharacterLimit).setTextColor(
                        ContextCompat.getColor(
                            this@ActivityAddPostDetailsKt,
                            R.color.sign_up_text_light
                        )
                    )
                }
            }
        })
    }

    /**
     * Sets up the tag field as a NachoTextView whose chips become the comma-joined tags string,
     * with server suggestions supplied through tagAdapter.
     */
    private fun setupTagsView() {

        tagAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, tagNames!!)

        findViewById<NachoTextView>(R.id.tvTagsView).setAdapter(tagAdapter)
        findViewById<NachoTextView>(R.id.tvTagsView).setIllegalCharacterIdentifier(object :
            NachoTextView.IllegalCharacterIdentifier {
            override fun isCharacterIllegal(character: Char): Boolean {
                // Any typed character found in this literal set is rejected by the chip view.
                return "\u2022()=/\\\"".indexOf(character) != -1
            }
        })
        // Newline, space and semicolon each end a chip; the second argument is the library's
        // behavior code for each terminator.
        findViewById<NachoTextView>(R.id.tvTagsView).addChipTerminator('\n', 0)
        findViewById<NachoTextView>(R.id.tvTagsView).addChipTerminator(' ', 2)
        findViewById<NachoTextView>(R.id.tvTagsView).addChipTerminator(';', 1)
        // The chipifying validator turns leftover plain text into chips when the field validates,
        // so stray words still become tags.
        findViewById<NachoTextView>(R.id.tvTagsView).setNachoValidator(ChipifyingNachoValidator())
        findViewById<NachoTextView>(R.id.tvTagsView).enableEditChipOnTouch(true, true)
        findViewById<NachoTextView>(R.id.tvTagsView).setOnChipClickListener { chip, motionEvent ->
            Logger.d("onChipClick: ${chip.text}")

            // This warning runs only when a chip is clicked and only warns; the hard limit is
            // enforced in validateInput. With a limit of 5, six chips show the message.
            if (findViewById<NachoTextView>(R.id.tvTagsView).chipValues.size > (settingData?.tagselectionlimit ?: 5)) {
                CommonUtilsKt.showBottomErrorBar(
                    this, "",
                    getString(
                        R.string.msg_maximum_tags_allowed,
                        settingData?.tagselectionlimit ?: "5"
                    )
                )
            }
        }
        findViewById<NachoTextView>(R.id.tvTagsView).setOnChipRemoveListener { chip ->
            Logger.d("onChipRemoved: ${chip.text}")
            // Moves the cursor to the end of the text after a chip is removed, so that further
            // typing lands after the remaining chips.
            findViewById<NachoTextView>(R.id.tvTagsView).setSelection(findViewById<NachoTextView>(R.id.tvTagsView).text.length)
        }

        findViewById<NachoTextView>(R.id.tvTagsView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // start the filter process
                if (editable.length >= searchEnd && editable.length >= searchStart && handler != null) {
                    // this used to flush the previous handler
                    handler.removeCallbacksAndMessages(null)

                    handler.postDelayed(
                        {
                            // Searches only the text that replaced the edited range, not the whole
                            // field; pasting "shoes" at index 4 records start 4 and end 9, so the
                            // search term is "shoes".
                            searchTags(editable.subSequence(searchStart, searchEnd).toString())
                        },
                        (settingData?.tagSearchCharDuration ?: 1) * 500L
                    )
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // The after argument is the length of the new text, so end equals start plus the
                // number of inserted characters.
                searchStart = start
                searchEnd = start + after
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Wires the cancel and next buttons and the title counter, and applies the regular font to the
     * tags and price fields.
     */
    private fun setupListeners() {

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            handleCancel()
        }

        findViewById<EditText>(R.id.edtPostTitle).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tvTitleCharacterLimit).text =
                    findViewById<EditText>(R.id.edtPostTitle).text!!.length.toString() + "/" + settingData?.titlecharlimit

                // Red only at exactly the limit; the LengthFilter set in readIntentExtras already
                // stops typing past titlecharlimit.
                if (findViewById<EditText>(R.id.edtPostTitle).text!!.length == settingData?.titlecharlimit) {
                    findViewById<TextView>(R.id.tvTitleCharacterLimit).setTextColor(
                        ContextCompat.getColor(
                            this@ActivityAddPostDetailsKt,
                            R.color.red_link
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.tvTitleCharacterLimit).setTextColor(
                        ContextCompat.getColor(
                            this@ActivityAddPostDetailsKt,
                            R.color.sign_up_text_light
                        )
                    )
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // Appending a space, which is a chip terminator, turns any half-typed tag into a chip
            // before validation and joinTags read chipValues.
            findViewById<NachoTextView>(R.id.tvTagsView).setText(findViewById<NachoTextView>(R.id.tvTagsView).text.append(" "))

            // Next moves on only when validation passes and both the request and the image list
            // were passed to this screen.
            if (validateInput(true) && intent != null && intent.hasExtra("add_post_request") &&
                intent.hasExtra("image_list")
            ) {
                openChooseLocation()
            }
        }

        val typeface = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))
        findViewById<NachoTextView>(R.id.tvTagsView).typeface = typeface
        findViewById<TextInputLayout>(R.id.ilPrice).typeface = typeface
    }


    /**
     * The analytics call is wrapped so that a failure there cannot stop the save-draft prompt from
     * appearing.
     */
    private fun handleCancel() {
        try {
            FirebaseHelper.getInstance(this)
                .logEvent(
                    "market_add_post_cancel",
                    "cancelledFrom",
                    ActivityAddPostDetailsKt::class.java.simpleName
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        showSaveDraftAlert()
    }

    /**
     * One click listener serves both prompt variants. The action button saves through submitPost,
     * and the cancel button discards the changes and closes the screen.
     */
    private fun showSaveDraftAlert() {

        // These ids come from the alert layout in com.norvirex.stpl.R, not this screen's
        // btnCancel.
        val listener = View.OnClickListener { v ->
            when (v.id) {
                com.norvirex.stpl.R.id.btnAction -> {
                    // When editing an active post, the existing draft and publish flags are kept
                    // so saving does not change its state; in every other case the post is saved
                    // as a draft (isDraft 1, isPublish 0).
                    if (isTournamentEdit!! && marketPlaceDetails?.marketPlaceData != null && marketPlaceDetails?.marketPlaceData?.isActive == 1) {
                        addMarketPlaceDateRequestKt!!.isDraft = marketPlaceDetails?.marketPlaceData?.isDraft
                        addMarketPlaceDateRequestKt!!.isPublish = marketPlaceDetails?.marketPlaceData?.isPublish

                    } else {
                        addMarketPlaceDateRequestKt!!.isDraft = 1
                        addMarketPlaceDateRequestKt!!.isPublish = 0
                    }

                    submitPost()
                    try {
                        FirebaseHelper.getInstance(this)
                            .logEvent("market_add_post_save_as_draft")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Discard still returns RESULT_OK but saves nothing, and it marks isBack.
                com.norvirex.stpl.R.id.btnCancel -> {
                    setResult(RESULT_OK)
                    Utils.finishActivitySlide(this@ActivityAddPostDetailsKt)
                    isBack = true
                }
            }
        }

        // An active post being edited gets the apply-changes prompt and returns here; every other
        // post gets the save-as-draft prompt.
        if (isTournamentEdit!! && marketPlaceDetails?.marketPlaceData != null && marketPlaceDetails?.marketPlaceData?.isActive == 1) {
            Utils.showAlertNew(
                this,
                getString(R.string.save_changes),
                getString(R.string.active_post_changes_apply),
                "",
                true,
                3,
                getString(R.string.yes_i_am_sure),
                getString(R.string.btn_cancel),
                listener,
                false
            )
            return
        }

        Utils.showAlertNew(
            this,
            getString(R.string.save_as_draft_title),
            getString(R.string.draft_post_msg),
            "",
            true,
            3,
            getString(R.string.btn_save_draft),
            getString(R.string.btn_discard),
            listener,
            false
        )
    }

    internal var delayedTask: Runnable = Runnable { }

    /**
     * Copies the current form values into the request, shows progress and sends either the update
     * or the add call. On success it starts draining the media queue with the post id. This path
     * does not call validateInput.
     */
    private fun submitPost() {
        if (addMarketPlaceDateRequestKt == null) {
            return
        }

        addMarketPlaceDateRequestKt!!.title = findViewById<EditText>(R.id.edtPostTitle).text.toString()
        addMarketPlaceDateRequestKt!!.description =
            findViewById<RichEditor>(R.id.rEditorPostDescription).html.toString()
        addMarketPlaceDateRequestKt!!.price = findViewById<EditText>(R.id.edtPrice).text.toString()

        addMarketPlaceDateRequestKt!!.tags = joinTags()
        dialog = Utils.showProgress(this, true)

        Logger.d("JSON $addMarketPlaceDateRequestKt")

        val call: Call<JsonObject> =
            if (isTournamentEdit!! && isTournamentEdit!!) {
                if (marketPlaceDetails?.marketPlaceData != null && addMarketPlaceDateRequestKt != null) {
                    // The update call identifies the post by the marketPlaceId attached to the
                    // request here.
                    addMarketPlaceDateRequestKt!!.marketPlaceId = marketPlaceDetails?.marketPlaceData?.marketPlaceId
                }

                NorviRex.apiClient.updateMarketPlacePost(
                    Utils.udid(this),
                    NorviRex.getApp().accessToken,
                    addMarketPlaceDateRequestKt
                )
            } else {
                NorviRex.apiClient.addMarketPlacePost(
                    Utils.udid(this),
                    NorviRex.getApp().accessToken,
                    addMarketPlaceDateRequestKt
                )
            }

        // The call is registered under this tag so that onStop can cancel it.
        ApiCallManager.enqueue("getAddMarketPlacePost", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)

                    Logger.d("addMarketPlacePost err $err")

                    CommonUtilsKt.showBottomErrorBar(this@ActivityAddPostDetailsKt, err.message)
                    return
                }

                // Progress is hidden before the media step; uploadMedia shows it again if it is
                // needed.
                Utils.hideProgress(dialog)

                try {
                    val json = response!!.jsonObject
                    Logger.d("JSON $json")

                    // When editing, the id is the one already set on the request; for a new post
                    // it comes from the market_place_id field of the response.
                    val postId: Int = if (isTournamentEdit!!)
                        addMarketPlaceDateRequestKt!!.marketPlaceId!!
                    else
                        json.optInt("market_place_id")

                    processMediaQueue(postId)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Drains the media queue recursively. An empty list reports success, sets the result and
     * finishes. A front item with a local path is uploaded, and its callback removes it and calls
     * back in here. A front item that is a remote URL or null is dropped without uploading. For
     * example, [remote URL, local file] skips the first item, uploads the second, then finishes.
     */
    private fun processMediaQueue(postId: Int) {
        if (mediaList != null && mediaList!!.size == 0) {
            Utils.hideProgress(dialog)
            val intent = Intent()
            // A draft save adds is_ad_draft to the result and sets a user property, so the caller
            // can tell a draft from a published post.
            if (addMarketPlaceDateRequestKt != null && addMarketPlaceDateRequestKt!!.isDraft == 1) {
                CommonUtilsKt.showBottomSuccessBar(this, "", getString(R.string.post_draft_msg))
                intent.putExtra("is_ad_draft", true)
                FirebaseHelper.getInstance(this).setUserProperty("IS_POST_DRAFT", "1")
            } else {
                CommonUtilsKt.showBottomSuccessBar(this, "", getString(R.string.post_modified_msg))
            }

            setResult(RESULT_OK, intent)


            finish()
            return
        }

        if (mediaList != null && mediaList!!.size > 0) {
            val path: String? = mediaList!![0].mediaUrl
            // Any path containing "http" is treated as already uploaded.
            if (path != null && !path.contains("http")) {
                uploadMedia(path, postId)
                return
            }
            // already uploaded or missing media is skipped
            mediaList!!.removeAt(0)
            processMediaQueue(postId)
        } else {
            Utils.hideProgress(dialog)
        }
    }


    /**
     * Runs the checks in a fixed order: title presence, title max, title format, title min,
     * description presence, description min, description max, then tag count. The first failure
     * returns false and, when showError is set, scrolls to the field and shows its message.
     */
    private fun validateInput(showError: Boolean): Boolean {
        Utils.hideSoftKeyboard(this)

        // The check fails when Utils.isEmpty returns false for the title field.
        if (!Utils.isEmpty(findViewById<EditText>(R.id.edtPostTitle))) {
            if (showError) {
                findViewById<EditText>(R.id.edtPostTitle).requestFocus()
                scrollToView(findViewById<EditText>(R.id.edtPostTitle))
                CommonUtilsKt.showBottomErrorBar(this, "", getString(R.string.enter_title))
            }
            return false
        }

        if (findViewById<EditText>(R.id.edtPostTitle).text!!.length > (settingData?.titlecharlimit ?: 50)) {
            if (showError) {
                findViewById<EditText>(R.id.edtPostTitle).requestFocus()
                scrollToView(findViewById<EditText>(R.id.edtPostTitle))
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    "",
                    getString(
                        R.string.maximum_character_allowed,
                        settingData?.titlecharlimit ?: "50"
                    )
                )
            }

            return false
        }

        if (!Utils.isNameValid(findViewById<EditText>(R.id.edtPostTitle).text.toString().trim())) {
            if (showError) {
                findViewById<EditText>(R.id.edtPostTitle).requestFocus()
                scrollToView(findViewById<EditText>(R.id.edtPostTitle))
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    "",
                    getString(R.string.error_please_valid_title)
                )
            }

            return false
        }

        // The default minimum of 1 applies when settingData is null, so an empty title would fail
        // here if it got past the earlier checks.
        if (findViewById<EditText>(R.id.edtPostTitle).text!!.length < (settingData?.titlecharminlimit ?: 1)) {
            if (showError) {
                findViewById<EditText>(R.id.edtPostTitle).requestFocus()
                scrollToView(findViewById<EditText>(R.id.edtPostTitle))
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    "",
                    getString(
                        R.string.minimum_character_allowed,
                        settingData?.titlecharminlimit ?: "1"
                    )
                )
            }
            return false
        }

        if (Utils.isEmptyString(findViewById<RichEditor>(R.id.rEditorPostDescription).html)) {
            if (showError) {
                scrollToView(findViewById<RichEditor>(R.id.rEditorPostDescription))
                CommonUtilsKt.showBottomErrorBar(this, "", getString(R.string.enter_description))
            }
            return false
        }
        // Description limits are measured on plain contents, not HTML, matching the live counter;
        // the defaults are 50 minimum and 3500 maximum.
        if (findViewById<RichEditor>(R.id.rEditorPostDescription).plainContents.length < (settingData?.desccharminlimit
                ?: 50)
        ) {
            if (showError) {
                scrollToView(findViewById<RichEditor>(R.id.rEditorPostDescription))
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    "", getString(
                        R.string.minimum_character_allowed,
                        settingData?.desccharminlimit ?: "50"
                    )
                )
            }
            return false
        }

        if (findViewById<RichEditor>(R.id.rEditorPostDescription).plainContents.length > (settingData?.desccharlimit
                ?: 3500)
        ) {
            if (showError) {
                scrollToView(findViewById<RichEditor>(R.id.rEditorPostDescription))
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    "", getString(
                        R.string.maximum_character_allowed,
                        settingData?.desccharlimit ?: "3500"
                    )
                )
            }
            return false
        }

        // The tag count uses chipValues as entered, before joinTags removes duplicates.
        if (findViewById<NachoTextView>(R.id.tvTagsView).chipValues.size > (settingData?.tagselectionlimit
                ?: 5)
        ) {
            if (showError) {
                CommonUtilsKt.showBottomErrorBar(
                    this, "",
                    getString(
                        R.string.maximum_tag_allowed,
                        settingData?.tagselectionlimit ?: "5"
                    )
                )
            }
            return false
        }
        return true
    }

    /**
     * The scroll is posted so it runs after pending layout, such as the keyboard being hidden;
     * childView.top is relative to the view's parent, so the offset is exact only for direct
     * children of the scroll content.
     */
    private fun scrollToView(childView: View) {
        findViewById<NestedScrollView>(R.id.scrollView).post {
            findViewById<NestedScrollView>(R.id.scrollView).scrollTo(
                0,
                childView.top
            )
        }
    }

    /**
     * Queries the tag API for one term and replaces the suggestions with the result; a failed call
     * is only logged and leaves the old suggestions in place.
     */
    private fun searchTags(name: String) {

        if (name.isEmpty()) {
            return
        }

        // Terms shorter than tagSearchCharLimit (default 1) are not sent.
        if (name.length < (settingData?.tagSearchCharLimit ?: 1)) return

        ApiCallManager.enqueue(
            "getMarketPlaceTag",
            NorviRex.apiClient.getMarketPlaceTag(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                name
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d("err $err")
                        return
                    }

                    // The Gson array is converted to an org.json JSONArray through its string form
                    // so that each element can build a TagModel from a JSONObject.
                    val json = response!!.data as JsonArray

                    Logger.d("getMarketPlaceTag $json")
                    try {
                        tagNames!!.clear()
                        tagModels!!.clear()
                        val jsonArray = JSONArray(json.toString())
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val info = TagModel(jsonObject)
                            tagNames!!.add(info.tagName!!)
                            tagModels!!.add(info)
                        }

                        tagAdapter!!.clear()
                        tagAdapter!!.addAll(tagNames!!)

                        Logger.d("getMarketPlaceTag " + tagNames!!.size)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            })

    }

    /**
     * Duplicates are removed through a HashSet, so the order is not kept: chips [a, b, a] give
     * "a,b" or "b,a".
     */
    private fun joinTags(): String {
        val set: HashSet<String> = HashSet(findViewById<NachoTextView>(R.id.tvTagsView).chipValues)
        return TextUtils.join(",", set)
    }

    /**
     * Reads the settings, the request, the upgrade flag and the media list from the intent, and
     * sets the counters, the title length cap and the price hint that depend on them.
     */
    private fun readIntentExtras() {
        if (intent != null && intent.hasExtra("market_place_setting_data")) {
            settingData =
                intent.extras?.get("market_place_setting_data") as SettingData?
        }

        if (intent != null && intent.hasExtra("add_post_request")) {
            addMarketPlaceDateRequestKt =
                intent.extras?.get("add_post_request") as AddMarketPlaceDateRequestKt?
        }

        if (intent != null && intent.hasExtra("is_upgrade_plan")) {
            isUpgradePlan = intent.extras?.getBoolean("is_upgrade_plan", false)
        }

        if (settingData != null) {
            findViewById<TextView>(R.id.tvTitleCharacterLimit).text = "0/" + settingData?.titlecharlimit
            findViewById<TextView>(R.id.tvDescriptionCharacterLimit).text = "0/" + settingData?.desccharlimit
            findViewById<TextView>(R.id.tvTagsLimit).text = "" + getString(
                R.string.msg_maximum_tags_allowed,
                settingData?.tagselectionlimit?.toString()
            )
            // The length filter caps the title at titlecharlimit, or 50 if that is null, while
            // typing.
            findViewById<EditText>(R.id.edtPostTitle).filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter((settingData?.titlecharlimit ?: 50))
            )
        }

        if (intent != null && intent.hasExtra("image_list")) {
            // Replaces the default empty list only when the extra exists; without it the list
            // stays empty, so processMediaQueue finishes at once after a save.
            mediaList =
                intent.extras?.get("image_list") as ArrayList<Media>?
        }

        // Guests see the rupees string in the price hint; signed-in users see the currency stored
        // for the current user.
        if (NorviRex.getApp().isGuestUser) {
            findViewById<TextInputLayout>(R.id.ilPrice).hint =
                getString(R.string.price_optional, getString(R.string.rupees))
        } else {
            findViewById<TextInputLayout>(R.id.ilPrice).hint =
                getString(
                    R.string.price_optional,
                    NorviRex.getApp().database
                        .currentUserCurrency
                )
        }
    }

    /**
     * Logs the click, copies the form into the request and starts the location screen with every
     * extra it needs. That screen's RESULT_OK is handled in onActivityResult.
     */
    private fun openChooseLocation() {

        try {
            FirebaseHelper.getInstance(this)
                .logEvent(
                    "market_add_post_details_next_click"
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (addMarketPlaceDateRequestKt == null) {
            return
        }

        addMarketPlaceDateRequestKt!!.title = findViewById<EditText>(R.id.edtPostTitle).text.toString()
        addMarketPlaceDateRequestKt!!.description = findViewById<RichEditor>(R.id.rEditorPostDescription).html
        addMarketPlaceDateRequestKt!!.price = findViewById<EditText>(R.id.edtPrice).text.toString()

        Logger.d("tags list " + joinTags())
        addMarketPlaceDateRequestKt!!.tags = joinTags()

        val intent = Intent(this, ActivityChooseLocationKt::class.java)
        intent.putExtra("add_post_request", addMarketPlaceDateRequestKt)
        // The image list is forwarded from the original intent extras, not from mediaList, which
        // the save path empties as it uploads.
        intent.putParcelableArrayListExtra(
            "image_list",
            getIntent().extras?.get("image_list") as ArrayList<out Parcelable>?
        )
        intent.putExtra(
            "market_place_setting_data",
            settingData
        )
        intent.putExtra(
            "seller_info",
            getIntent().extras?.get("seller_info") as Parcelable?
        )

        // The existing post and the edit flag are forwarded only when editing.
        if (isTournamentEdit!!) {
            intent.putExtra("market_place_data", marketPlaceDetails)
            intent.putExtra("is_tournament_edit", isTournamentEdit!!)

        }
        intent.putExtra("is_upgrade_plan", isUpgradePlan)
        startActivityForResult(intent, requestCodePost)
        Utils.activityChangeAnimationSlide(this, true)
    }

    /**
     * Uploads one local file for the post as a multipart part, with a null access token for
     * guests. On success it removes the head of the queue and continues draining. On error it
     * stops and leaves that item at the head.
     */
    private fun uploadMedia(path: String, postId: Int) {
        val file = File(path)
        val body: MultipartBody.Part =
            ProgressRequestBody.createMultipartBodyPart(file, null)

        // Progress is shown again only when a dialog object already exists but is hidden, as after
        // submitPost hid it; a null dialog means no progress is shown.
        if (dialog != null && !dialog!!.isShowing) {
            dialog = Utils.showProgress(this, true)
        }

        ApiCallManager.enqueue("upload_media",
            NorviRex.apiClient.uploadMedia(
                Utils.udid(this),
                if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().currentUser.accessToken,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                postId,
                null,
                null, body
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("err $err")
                        CommonUtilsKt.showBottomErrorBar(this@ActivityAddPostDetailsKt, err.message)
                        return
                    }
                    val json = response!!.data as JsonObject
                    Logger.d("JSON $json")

                    response.jsonObject

                    if (mediaList != null && mediaList!!.size > 0) {
                        mediaList!!.removeAt(0)
                        // upload next
                    }
                    processMediaQueue(postId)

                }
            })
    }

    /**
     * Applies the Roboto Slab span across the whole title when there is an action bar; without one
     * it falls back to the default title handling.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    /**
     * A success from the location screen passes its data back and closes this screen too. A result
     * from the editor carrying extra_editor_text replaces the description HTML.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodePost) {
                setResult(RESULT_OK, data)
                finish()
            } else if (requestCode == requestCodeEditor && data != null && data.hasExtra(
                    "extra_editor_text"
                )
            ) {
                findViewById<RichEditor>(R.id.rEditorPostDescription).html = data.extras!!.getString(
                    "extra_editor_text", ""
                )

                // loadContentTextChangeListener is deferred 900 ms after setting the HTML instead
                // of being called right away.
                Handler().postDelayed(Runnable {
                    findViewById<RichEditor>(R.id.rEditorPostDescription)!!.loadContentTextChangeListener()
                }, 900L)
            }
        }
    }

    /**
     * isBack is set after the default back handling and the slide-out animation have started.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this)
        isBack = true
    }

    /**
     * The action bar's up button follows the same path as the hardware back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stopping the screen cancels all three tagged calls, so leaving mid-save or mid-upload drops
     * any remaining media in the queue.
     */
    public override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("getMarketPlaceTag")
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("getAddMarketPlacePost")
    }

    /**
     * Sends the current HTML, the hint and the description limits to the full-screen editor; the
     * edited text comes back through onActivityResult under requestCodeEditor.
     */
    private fun openDescriptionEditor() {
        val intent = Intent(this, TextEditorActivity::class.java)
        intent.putExtra(
            "extra_editor_text",
            findViewById<RichEditor>(R.id.rEditorPostDescription).html
        )

        intent.putExtra(
            "extra_type",
            "MARKETPLACE"
        )
        intent.putExtra("activity_title", getString(R.string.title_add_description))
        intent.putExtra("extra_editor_hint_text", getString(R.string.description_star))
        intent.putExtra("extra_max_character", settingData?.desccharlimit)
        intent.putExtra("extra_min_character", settingData?.desccharminlimit)

        startActivityForResult(intent, requestCodeEditor)
        Utils.activityChangeAnimationSlide(this, true)
    }

    /**
     * Reads the edit extras and, when editing with details present, fills the title, the
     * description, the price and the raw tags string into the form; the same 900 ms deferred
     * listener load follows the description.
     */
    private fun populateForEdit() {
        if (intent != null && intent.hasExtra("market_place_data")) {
            marketPlaceDetails =
                intent.extras?.get("market_place_data") as MarketPlaceDetailsData?
        }

        if (intent != null && intent.hasExtra("is_tournament_edit")) {
            isTournamentEdit = intent.extras?.getBoolean("is_tournament_edit")
        }

        if (isTournamentEdit!!) {
            if (marketPlaceDetails != null) {
                findViewById<EditText>(R.id.edtPostTitle).setText(marketPlaceDetails!!.marketPlaceData!!.title.toString())
                findViewById<RichEditor>(R.id.rEditorPostDescription).html =
                    marketPlaceDetails!!.marketPlaceData!!.description.toString()
                Handler().postDelayed(Runnable {
                    findViewById<RichEditor>(R.id.rEditorPostDescription)!!.loadContentTextChangeListener()
                }, 900L)

                findViewById<EditText>(R.id.edtPrice).setText(marketPlaceDetails!!.marketPlaceData!!.price)

                // Tags are set only when the saved string is non-empty, so the chip field stays
                // blank otherwise.
                if (!marketPlaceDetails!!.tags.isNullOrEmpty()) {
                    findViewById<NachoTextView>(R.id.tvTagsView).setText(marketPlaceDetails!!.tags)
                }
            }
        }
    }

}

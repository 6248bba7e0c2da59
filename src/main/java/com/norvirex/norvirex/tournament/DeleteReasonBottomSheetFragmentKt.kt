/*
 * Shows a bottom sheet that lists reasons for a single choice, can take a written comment, and
 * sends the chosen reason to one of several server endpoints picked by contentType. The caller
 * sets the public fields (contentType, listData, ids, texts) after newInstance and before the view
 * is created, because setupViews copies them into the views once. A tap on a row stores its index
 * in AdapterKt.selectedGroundIndex, and Done uses that index on listData to build the request.
 * Each submit method builds a Gson JsonObject, shows a progress dialog and enqueues the call
 * through ApiCallManager under a tag. Its callback hides the progress dialog and dismisses the
 * sheet, and some also return RESULT_OK with is_refresh to the host activity and finish it.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.FilterModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.delete_reason_bottom_sheet_dialog.*
import org.json.JSONException
import retrofit2.Call

class DeleteReasonBottomSheetFragmentKt : BottomSheetDialogFragment() {
    /**
     * Sent as tournament_id by deleteTournament. In reportMatch, a value above zero picks the
     * TOURNAMENT label for the WhatsApp message, and anything else picks INDIVIDUAL.
     */
    var tournamentId = 0
    var title: String? = ""
    var description: String? = ""
    var footerText: String? = ""
    var contactNumber: String? = ""
    /**
     * Sent as match_id by reportMatch. In the click listener, for content types other than
     * tournament and REPORT_CHAT_USER, a value above zero also opens the comment box for the
     * second-to-last option.
     */
    var matchId = 0
    /**
     * Read only by reportChatUser, which sends it as report_user_id.
     */
    var reportUserId = 0
    /**
     * setupViews hands this same list to AdapterKt, so an adapter position indexes it directly
     * when Done is pressed. It must be filled before onViewCreated runs.
     */
    var listData: ArrayList<FilterModel> = ArrayList<FilterModel>()
    /**
     * Shown as a toast by reportMatch when isReportMatch is false and the chosen type id is "3" or
     * "4".
     */
    var errorMsg: String? = ""

    /**
     * Picks both the comment-box rule and the Done branch. Because the checks use equals, a null
     * or unknown value matches no branch and goes to submitSurveyData.
     */
    var contentType: String? = ""
    var isReportMatch: Boolean = false
    val list = ArrayList<String>()
    /**
     * Stays null until setupViews runs. The click and Done handlers check it before they use it.
     */
    private var adapter: AdapterKt? = null
    private fun setupListeners() {

        rvFilters.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Passes the tap to the adapter so it records the selected index and redraws every
                // row's tick and background.
                if (this@DeleteReasonBottomSheetFragmentKt.adapter != null) {
                    this@DeleteReasonBottomSheetFragmentKt.adapter!!.onGroundClick(
                        position,
                        adapter!!.data[position] as FilterModel
                    )
                }

                // The comment box is shown only for the options that need a written reason
                if (contentType.equals("tournament") || contentType.equals("REPORT_CHAT_USER")) {
                    // Example: with five options, only position 4 opens the comment box.
                    if (position == adapter!!.data.size - 1) {
                        etComments.visibility = View.VISIBLE
                    } else {
                        // Clearing the text matters because Done always sends etComments' text, so
                        // a comment typed for another option would otherwise be submitted.
                        etComments.setText("")
                        etComments.visibility = View.GONE
                    }
                } else {
                    // Example: with five options and matchId 12, positions 3 and 4 open the box.
                    // With matchId 0, only position 4 does.
                    if (position == adapter!!.data.size - 1 || (position == adapter!!.data.size - 2 && matchId > 0)) {
                        etComments.visibility = View.VISIBLE
                    } else {
                        etComments.setText("")
                        etComments.visibility = View.GONE
                    }
                }
            }
        })

        // Cancel only dismisses. No request is sent and no result is set.
        btnCancel.setOnClickListener {
            dialog?.dismiss()
        }

        btnDone.setOnClickListener {
            // selectedGroundIndex starts at -1, so pressing Done before any tap shows the
            // select-option toast instead of sending anything.
            if (adapter != null && adapter!!.selectedGroundIndex >= 0) {
                if (contentType.equals("tournament")) {
                    // Only the last option needs a comment. For any other option the comment is
                    // sent as it stands, which is usually empty because the box is cleared when
                    // hidden.
                    val isReasonsOther =
                        (adapter != null && adapter!!.selectedGroundIndex == (adapter?.data?.size ?: 0) - 1)
                    if (isReasonsOther && Utils.isEmptyString(etComments.text.toString())
                    ) {
                        Utils.showToast(
                            activity,
                            getString(R.string.error_write_comment),
                            3,
                            true
                        )
                        return@setOnClickListener
                    }

                    deleteTournament(
                        listData[adapter!!.selectedGroundIndex].id,
                        etComments.text.toString()
                    )
                } else if (contentType.equals("REPORT_CHAT_USER")) {
                    val isReasonsOther =
                        (adapter != null && adapter!!.selectedGroundIndex == (adapter?.data?.size ?: 0) - 1)
                    if (isReasonsOther && Utils.isEmptyString(etComments.text.toString())
                    ) {
                        Utils.showToast(
                            activity,
                            getString(R.string.error_write_comment),
                            3,
                            true
                        )
                        return@setOnClickListener
                    }

                    reportChatUser(
                        listData[adapter!!.selectedGroundIndex].id,
                        etComments.text.toString()
                    )
                } else if (contentType.equals("REPORT_MATCH")) {
                    // For REPORT_MATCH, the last two options both need a non-empty comment before
                    // the report is sent.
                    if ((adapter != null && adapter!!.selectedGroundIndex == (adapter?.data?.size ?: 0) - 1) || (adapter != null && adapter!!.selectedGroundIndex == (adapter?.data?.size ?: 0) - 2)
                    ) {
                        if (Utils.isEmptyString(etComments.text.toString())) {
                            Utils.showToast(
                                activity,
                                getString(R.string.error_write_comment),
                                3,
                                true
                            )
                            return@setOnClickListener
                        }
                    }
                    // The option name is also passed because reportMatch puts it into the WhatsApp
                    // message.
                    reportMatch(
                        listData[adapter!!.selectedGroundIndex].id,
                        listData[adapter!!.selectedGroundIndex].name,
                        etComments.text.toString()
                    )
                } else if (contentType.equals("START_MATCH")) {
                    // START_MATCH sends the comment without requiring it.
                    submitNotCreatingReason(
                        listData[adapter!!.selectedGroundIndex].id,
                        listData[adapter!!.selectedGroundIndex].name,
                        etComments.text.toString()
                    )
                } else if (contentType.equals("REGISTER_TOURNAMENT")) {
                    // REGISTER_TOURNAMENT always sends an empty reason and ignores anything in the
                    // comment box.
                    submitNotRegisteringReason(
                        listData[adapter!!.selectedGroundIndex].id,
                        ""
                    )
                } else {
                    // Handles every other contentType, including null.
                    submitSurveyData(
                        listData[adapter!!.selectedGroundIndex].id,
                        etComments.text.toString()
                    )
                }
            } else {
                Utils.showToast(activity, getString(R.string.error_select_option), 3, true)
            }
        }

        lnrContact.setOnClickListener {
            try {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.contact_phone_number))
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                // If no app can handle the dial intent, startActivity throws. The exception is
                // caught here and shown as an error bar instead.
                e.printStackTrace()
                CommonUtilsKt.showBottomErrorBar(
                    activity,
                    getString(R.string.error_device_not_supported)
                )
            }
        }
    }

    /**
     * Sends a body shaped as {"tournament_id":…, "isDeleted":1, "delete_reason":{"type_id":…,
     * "comment":…}}. On success it returns RESULT_OK with is_refresh=true to the host activity and
     * finishes that activity.
     */
    fun deleteTournament(typeId: String, comment: String) {

        val jsonObject = JsonObject()
        jsonObject.addProperty("tournament_id", tournamentId)
        jsonObject.addProperty("isDeleted", 1)
        val jsonObjectReason = JsonObject()
        jsonObjectReason.addProperty("type_id", typeId)
        jsonObjectReason.addProperty("comment", comment)
        jsonObject.add("delete_reason", jsonObjectReason)
        Logger.d("deleteTournament Request $jsonObject")

        val call: Call<JsonObject> =
            NorviRex.apiClient.deleteTournament(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                jsonObject
            )
        val dialog = Utils.showProgress(activity, true)
        ApiCallManager.enqueue("deleteTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // The response can arrive after the fragment has been removed, when activity and
                // dialog are gone. In that case the callback returns at once and the progress
                // dialog is not hidden here.
                if (!isAdded) return

                if (err != null) {
                    Logger.d("err $err")
                    activity?.let {
                        CommonUtilsKt.showBottomErrorBar(
                            it,
                            err.message
                        )
                    }

                    Utils.hideProgress(dialog)
                    this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
                    return
                }

                // Success path: the caller's onActivityResult can read is_refresh to reload its
                // data.
                val returnIntent = Intent()
                returnIntent.putExtra("is_refresh", true)
                activity?.setResult(Activity.RESULT_OK, returnIntent)
                Utils.finishActivitySlide(activity)
                Utils.hideProgress(dialog)
                this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
            }
        })
    }

    companion object {

        /**
         * Takes no arguments. The caller sets the public fields on the returned instance before
         * showing it.
         */
        fun newInstance(): DeleteReasonBottomSheetFragmentKt {
            return DeleteReasonBottomSheetFragmentKt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before onCreateDialog runs, so the theme passed to
        // BottomSheetDialog is the bottom-sheet style.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    /**
     * When the dialog is shown, it finds the Material sheet container by design_bottom_sheet and
     * forces it to STATE_EXPANDED, so the whole list is visible without dragging.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            setOnShowListener {
                val bottomSheetDialog = it as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.also { sheet ->
                    BottomSheetBehavior.from<View>(sheet).apply {
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

            }
        }
    }

    /**
     * A single-choice list adapter. The highlighted row is set only by selectedGroundIndex, not by
     * each item's isCheck flag.
     */
    class AdapterKt(layoutResId: Int, data: List<FilterModel>) :
        BaseQuickAdapter<FilterModel, BaseViewHolder>(layoutResId, data) {

        /**
         * This is the same list object as the adapter's data, so isCheck changes made here show up
         * in the fragment's listData.
         */
        internal var selectedFilterModels = data
        /**
         * A value of -1 means nothing is selected. Otherwise it is the adapter position of the
         * last row tapped.
         */
        var selectedGroundIndex = -1

        private fun setUnselectedBackground(holder: BaseViewHolder) {
            holder.setBackgroundRes(
                R.id.card_view,
                R.drawable.border_round_corner_background
            )
        }

        private fun setSelectedBackground(holder: BaseViewHolder) {
            holder.setBackgroundRes(
                R.id.card_view,
                R.drawable.round_border_green_trans_bg
            )
        }

        /**
         * Tapping the same row twice keeps it selected, because the index does not change, while
         * its isCheck flag flips each time. notifyDataSetChanged rebinds every row, so the row
         * selected before loses its highlight.
         */
        fun onGroundClick(position: Int, round: FilterModel) {
            selectedFilterModels[position].isCheck = !selectedFilterModels[position].isCheck
            selectedGroundIndex = position
            notifyDataSetChanged()
        }

        override fun convert(holder: BaseViewHolder, round: FilterModel?) {

            holder.setText(com.norvirex.stpl.R.id.tvName, round!!.name)

            // Each row is compared by its layoutPosition against the stored index. Only the
            // matching row gets the green border and the active tick.
            if (selectedGroundIndex == holder.layoutPosition) {
                setSelectedBackground(holder)
                holder.setImageResource(R.id.ivTick, R.drawable.player_selection_active)
            } else {
                setUnselectedBackground(holder)
                holder.setImageResource(R.id.ivTick, R.drawable.player_selection)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.delete_reason_bottom_sheet_dialog,
            container
        )
    }

    /**
     * Both setup steps need the inflated view hierarchy for the synthetic view accessors, so they
     * run here and not in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupListeners()
    }

    private fun setupViews() {
        tvTitle.text = title
        // An empty or null caller value falls back to the string resource, for both the footer and
        // the number shown.
        tvContactFooterNote.text =
            if (footerText.isNullOrEmpty()) getString(R.string.for_further_assistance) else footerText
        tvContactNumber.text =
            if (contactNumber.isNullOrEmpty()) getString(R.string.contact_phone_number) else contactNumber
        // The description row is removed from the layout when there is no text, rather than shown
        // empty.
        if (!Utils.isEmptyString(description)) {
            tvDesc.visibility = View.VISIBLE
            tvDesc.text = description
        } else {
            tvDesc.visibility = View.GONE
        }
        rvFilters.layoutManager = LinearLayoutManager(
            activity, RecyclerView.VERTICAL, false
        )
        // The adapter wraps listData itself, which keeps adapter positions and listData indexes
        // the same.
        adapter = AdapterKt(R.layout.raw_popup_options, listData)
        rvFilters.adapter = adapter
    }

    override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("sendScoringInAppRequest")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sends match_id, type_id and comment to reportMatchFake. For type ids "3" and "4", it can
     * instead or also start a WhatsApp share built from the report_match_whatsapp_msg template.
     */
    fun reportMatch(typeId: String, name: String?, reason: String) {
        // When isReportMatch is false, type ids "3" and "4" are refused with errorMsg and nothing
        // is sent.
        if (!isReportMatch && (typeId == "3" || typeId == "4")) {
            Utils.showToast(activity, errorMsg, 3, true)
            return
        }
        // For a signed-in non-guest user, types "3" and "4" first try a WhatsApp share. If it
        // starts, the sheet closes and the server call is skipped.
        if (!NorviRex.getApp().isGuestUser && (typeId == "3" || typeId == "4")) {
            val message = getString(
                R.string.report_match_whatsapp_msg,
                if (tournamentId > 0) "TOURNAMENT" else "INDIVIDUAL",
                NorviRex.getApp().currentUser.name,
                NorviRex.getApp().currentUser.mobile.toString(),
                matchId.toString(),
                name,
                reason
            )
            // startShareWhatsAppStatus returns a boolean. When it returns false, the code falls
            // through to the server request below.
            if (Utils.startShareWhatsAppStatus(activity, message, getString(R.string.cric_contact))) {
                dialog?.dismiss()
                return
            }
        }
        Logger.d(reason)
        val dialog = Utils.showProgress(activity, true)

        val jsonObject = JsonObject()
        jsonObject.addProperty("match_id", matchId)
        jsonObject.addProperty("type_id", typeId)
        jsonObject.addProperty("comment", reason)

        ApiCallManager.enqueue(
            "report_match_fake",
            NorviRex.apiClient.reportMatchFake(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                jsonObject
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (!isAdded) return

                    // The progress dialog is hidden before branching, so both error and success
                    // leave it closed.
                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("err $err")
                        Utils.showToast(activity, err.message, 1, true)
                        this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
                        return
                    }

                    try {
                        Logger.d("Response  ${response?.data}")
                        // optString gives an empty string when the response has no message, so the
                        // toast may be blank.
                        Utils.showToast(activity, response?.jsonObject?.optString("message"), 2, true)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()

                    // This runs only when the first share attempt returned false, so the user gets
                    // a second chance to share after the report has been stored.
                    if (!NorviRex.getApp().isGuestUser && (typeId == "3" || typeId == "4")) {
                        val message = getString(
                            R.string.report_match_whatsapp_msg,
                            if (tournamentId > 0) "TOURNAMENT" else "INDIVIDUAL",
                            NorviRex.getApp().currentUser.name,
                            NorviRex.getApp().currentUser.mobile.toString(),
                            matchId.toString(),
                            name,
                            reason
                        )
                        Utils.startShareWhatsAppStatus(activity, message, getString(R.string.cric_contact))
                    }
                }
            })
    }

    /**
     * Sends reason_id, report_user_id and reason. On success it only shows the server message and
     * closes the sheet. The host activity is neither finished nor given a result.
     */
    fun reportChatUser(reasonId: String, reason: String) {
        val dialog = Utils.showProgress(activity, true)

        val jsonObject = JsonObject()
        jsonObject.addProperty("reason_id", reasonId)
        jsonObject.addProperty("report_user_id", reportUserId)
        jsonObject.addProperty("reason", reason)
        Logger.d("report Request $jsonObject")

        ApiCallManager.enqueue("reportChatUser", NorviRex.apiClient.reportChatUser(
            Utils.udid(activity),
            NorviRex.getApp().accessToken,
            jsonObject
        ), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("reportChatUser err $err")
                    Utils.showToast(activity, err.message, 1, true)
                    this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
                    return
                }

                try {
                    Logger.d("reportChatUser Response  ${response?.data}")
                    Utils.showToast(activity, response?.jsonObject?.optString("message"), 2, true)
                    // The dismiss is inside the try block, so a JSONException from the lines above
                    // would leave the sheet open.
                    this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sends reason_id, the comment as reason, and the app-guide language. On success it shows the
     * server message, returns is_refresh to the host activity and finishes it.
     */
    fun submitNotCreatingReason(reasonId: String, name: String?, reason: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("reason_id", reasonId)
        jsonObject.addProperty("reason", reason)
        jsonObject.addProperty("language", Utils.getAppGuideLanguage(activity))
        Logger.d("setReasonForNotCreatingMatch Request $jsonObject")
        val dialog = Utils.showProgress(activity, true)
        ApiCallManager.enqueue("report_match_fake", NorviRex.apiClient.setReasonForNotCreatingMatch(
            Utils.udid(activity),
            NorviRex.getApp().accessToken,
            jsonObject
        ), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (!isAdded) return

                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    Utils.showToast(activity, err.message, 1, true)
                    this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
                    return
                }

                try {
                    Logger.d("Response  ${response?.data}")

                    Utils.showToast(activity, response?.jsonObject?.optString("message"), 2, true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val returnIntent = Intent()
                returnIntent.putExtra("is_refresh", true)
                activity?.setResult(Activity.RESULT_OK, returnIntent)
                Utils.finishActivitySlide(activity)
                Utils.hideProgress(dialog)
                this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
            }
        })
    }

    /**
     * Sends reason_id, reason and language to setReasonForNotRegisteringTournament. The callback
     * returns early, before any of its steps, if the fragment has been removed. On error it shows
     * the message in a bottom bar and closes the sheet; on success it returns is_refresh and
     * finishes the host activity.
     */
    fun submitNotRegisteringReason(reasonId: String, reason: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("reason_id", reasonId)
        jsonObject.addProperty("reason", reason)
        jsonObject.addProperty("language", Utils.getAppGuideLanguage(activity))

        Logger.d("setReasonForNotRegisteringTournament Request $jsonObject")

        val call: Call<JsonObject> =
            NorviRex.apiClient.setReasonForNotRegisteringTournament(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                jsonObject
            )
        val dialog = Utils.showProgress(activity, true)
        ApiCallManager.enqueue("deleteTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (!isAdded) return

                if (err != null) {
                    Logger.d("err $err")
                    activity?.let {
                        CommonUtilsKt.showBottomErrorBar(
                            it,
                            err.message
                        )
                    }

                    Utils.hideProgress(dialog)
                    this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
                    return
                }

                val returnIntent = Intent()
                returnIntent.putExtra("is_refresh", true)
                activity?.setResult(Activity.RESULT_OK, returnIntent)
                Utils.finishActivitySlide(activity)
                Utils.hideProgress(dialog)
                this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
            }
        })
    }

    /**
     * The default show commits the transaction normally. This version uses
     * commitAllowingStateLoss, so showing after the host has saved its state does not throw. Any
     * other failure is printed and the sheet simply does not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends type_id and comment to submitProSuveyData. The type id may be null, and in that case
     * Gson adds a JSON null.
     */
    fun submitSurveyData(typeId: String?, comment: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("type_id", typeId)
        jsonObject.addProperty("comment", comment)
        val dialog = Utils.showProgress(activity, true)

        ApiCallManager.enqueue("submit-survey-data", NorviRex.apiClient.submitProSuveyData(
            Utils.udid(activity),
            NorviRex.getApp().accessToken,
            jsonObject
        ), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    Utils.showToast(activity, err.message, 1, true)
                    this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
                    return
                }

                // The key_pref_buy_pro_cancel flag is set only after a successful response. An
                // error leaves it unchanged.
                PreferenceUtil.getInstance(activity, AppConstants.APP_PREF)
                    .putBoolean("key_pref_buy_pro_cancel", true)

                try {
                    Logger.d("submit-survey-data Response  ${response?.data}")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The sheet closes on success without finishing the host activity or setting a
                // result.
                this@DeleteReasonBottomSheetFragmentKt.dialog?.dismiss()
            }
        })
    }
}

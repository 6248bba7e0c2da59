/*
 * Runs a screen that settles an expense. It reads an ExpenseModel from the launching intent, lists
 * the selected split users, loads payment methods from the server into a chip cloud, and fills a
 * paid-on date field through a date picker. Picking a chip stores that method's id in
 * paymentMethodId, and the settle button needs that id before it builds a JSON request and sends
 * it. A successful settle response sets RESULT_OK and closes the activity. Server calls are
 * enqueued under string tags, which the lifecycle callbacks later pass to
 * ApiCallManager.cancelCall.
 */
package com.norvirex.norvirex.team

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.norvirex.android.chipcloud.ChipCloud
import com.norvirex.android.chipcloud.ChipListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.DateTimePicker
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ExpenseModel
import com.norvirex.norvirex.model.SettlePaymentMethodModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.util.ArrayList
import java.util.Date

import org.json.JSONException

class SettleExpenseActivityKt: BaseActivity(), DateTimePicker.DateTimePickerListener {

    /**
     * Set only by loadExpenseFromIntent, and only when the intent carries "expenseData".
     * buildSettleRequest reads its id and split users from here.
     */
    private var expenseModel: ExpenseModel? = null
    /**
     * The parsed server list replaces this list whole. The ChipListener uses a chip's index
     * directly as an index into it.
     */
    private var paymentMethods: ArrayList<SettlePaymentMethodModel> = arrayListOf()
    var dialog: Dialog? = null
    /**
     * Null until a chip is selected and "" after a deselect. validatePaymentMethod treats both
     * values as no choice.
     */
    private var paymentMethodId: String? = null
    /**
     * Registered as a property initializer, because the Activity Result API needs registration
     * before the activity starts. Results go to handleAddExpenseResult.
     */
    val addExpenseResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { handleAddExpenseResult(it) }

    /**
     * Only RESULT_OK is passed on: this activity then reports RESULT_OK to its own caller and
     * closes. Any other result code leaves the screen open.
     */
    private fun handleAddExpenseResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            Logger.d("addExpenseResult success")
            setResult(RESULT_OK)
            finish()
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this)
    }

    override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("get_team_player")
        ApiCallManager.cancelCall("getMarketPlaceBrandAdDetails")
    }

    /**
     * Cancels the two tags this activity enqueues, using the same strings given to
     * ApiCallManager.enqueue.
     */
    override fun onDestroy() {
        ApiCallManager.cancelCall("getSettlePaymentMethods")
        ApiCallManager.cancelCall("settleExpense")
        super.onDestroy()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before loadExpenseFromIntent, because that method and the
        // listeners look up views by id.
        setContentView(R.layout.settle_expense_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadExpenseFromIntent()
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.btnNext).setOnClickListener { view ->
            onSettleClicked(view)
        }

        // Both focus and click open the picker. The first tap on the field gives it focus, and
        // later taps while it is focused arrive as clicks.
        findViewById<EditText>(R.id.edtPaidOn).setOnFocusChangeListener { view, hasFocus ->
            onPaidOnFocusChanged(view, hasFocus)
        }

        findViewById<EditText>(R.id.edtPaidOn).setOnClickListener {
            onPaidOnClicked(it)
        }

        findViewById<ChipCloud>(R.id.chipPaymentMethod).chipListener = object : ChipListener {
            override fun chipSelected(index: Int) {
                // Stores the id as text, so a method id of 3 becomes "3" in the request.
                paymentMethodId = paymentMethods[index].paymentMethodId.toString()
            }

            override fun chipDeselected(index: Int) {
                paymentMethodId = ""
            }

            override fun chipMaximumLimitExceed() {

            }
        }
    }

    /**
     * Nothing is built or sent unless a payment method is chosen.
     */
    private fun onSettleClicked(view: View) {
        if (validatePaymentMethod()) {
            val requestObject = buildSettleRequest()
            submitSettleExpense(requestObject)
        }
    }

    private fun onPaidOnClicked(view: View) {
        Utils.hideKeyboard(this, view)
        val edtPaidOn = findViewById<EditText>(R.id.edtPaidOn)
        setDate(edtPaidOn)
    }

    private fun onPaidOnFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            Utils.hideKeyboard(this, view)
            val edtPaidOn = findViewById<EditText>(R.id.edtPaidOn)

            setDate(edtPaidOn)
        }
    }

    private fun loadExpenseFromIntent() {
        // The title and note change only when the extra is present. The date field and the
        // payment-method load below run either way.
        if (intent != null && intent.hasExtra("expenseData")) {
            val bundle = intent.extras
            expenseModel = bundle!!.get("expenseData") as ExpenseModel?

            val selectedUser = expenseModel?.splitUsers
            // Goes through the setTitle override at the end of this class, which sets a custom
            // typeface.
            title = "${getString(R.string.settle)} ${expenseModel?.expenseTitle}"
            var name = ""
            // Joins the names of selected users only. For users A (selected), B (not selected) and
            // C (selected), name becomes "A, C".
            selectedUser!!.forEach {
                if(it.isSelected){
                    if (name.isEmpty()) {
                        name = it.splitUserName.toString()
                    } else {
                        name += ", " + it.splitUserName
                    }
                }
            }
            findViewById<TextView>(R.id.tvNote).text = Utils.getSpanTextSingle(this, "Settle for $name", (name))
        }

        // With TYPE_NULL the keyboard cannot type into the field, so its text comes only from the
        // default below or from the picker.
        findViewById<EditText>(R.id.edtPaidOn).inputType = InputType.TYPE_NULL


        getSettlePaymentMethods()

        // Defaults to today, in the same pattern that setDate and buildSettleRequest parse back.
        findViewById<EditText>(R.id.edtPaidOn).setText(Utils.getCurrentDateByFormat("EEE, dd-MM-yyyy"))
    }

    fun getSettlePaymentMethods() {
        // The progress dialog is hidden at the start of the callback, on both the error and the
        // success path.
        val dialog = Utils.showProgress(this, true)
        val call = NorviRex.apiClient.getSettlePaymentMethods(Utils.udid(this), NorviRex.getApp().accessToken)
        ApiCallManager.enqueue("getSettlePaymentMethods", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("getSettlePaymentMethods err $err")
                } else {
                    val jsonArray = response?.jsonArray
                    Logger.d("getSettlePaymentMethods JSON $jsonArray")
                    try {
                        // Cleared first, so a null or empty array leaves no methods and adds no
                        // chips.
                        paymentMethods.clear()

                        val gsonObj = Gson()
                        val typeAccountHead = object : TypeToken<ArrayList<SettlePaymentMethodModel>>() {}.type

                        if (jsonArray != null && jsonArray.length() > 0) {
                            paymentMethods = gsonObj.fromJson(jsonArray.toString(), typeAccountHead)
                            findViewById<ChipCloud>(R.id.chipPaymentMethod).addSettlePaymentChips(paymentMethods)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun buildSettleRequest(): JsonObject {
        val data = JsonObject().apply {
            // Sends 0 when no expense was loaded.
            addProperty("expense_id", if (expenseModel == null) 0 else expenseModel?.expenseId)
            addProperty("is_settle_up", 1)
            addProperty("note", findViewById<EditText>(R.id.edtNote).text.toString())
            // The field is read in the same "EEE, dd-MM-yyyy" pattern it is written in at load and
            // by the picker, and is sent to the server in the "yyyy-MM-dd" pattern.
            addProperty("paid_on_date", Utils.changeDateformate(findViewById<EditText>(R.id.edtPaidOn).text.toString(), "EEE, dd-MM-yyyy", "yyyy-MM-dd" ))
            addProperty("payment_method_type_id", paymentMethodId)

            // Joins the mapping ids of selected users with a bare comma. Ids 11 and 14 give
            // "11,14", unlike the ", " used for display names.
            var paymentId = ""
            expenseModel?.splitUsers!!.forEach {
                if (it.isSelected) {
                    if (paymentId.isEmpty()) {
                        paymentId = it.expensePlayerMappingId.toString()
                    } else {
                        paymentId += "," + it.expensePlayerMappingId
                    }
                }
            }

            addProperty("expense_player_mapping_id", paymentId)
        }
        // Analytics runs inside its own try, so an exception there still lets the request be
        // returned and sent.
        try {
            val firebaseHelper = FirebaseHelper.getInstance(this)
            firebaseHelper.logEvent("settle_payment_final", "payment_method", paymentMethodId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    private fun submitSettleExpense(jsonObject: JsonObject) {
        Logger.d("settleExpense request $jsonObject")
        val dialog = Utils.showProgress(this, true)
        val call = NorviRex.apiClient.settleExpense(Utils.udid(this), NorviRex.getApp().accessToken, jsonObject)
        ApiCallManager.enqueue("settleExpense", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("settleExpense err $err")
                    // On error the screen stays open and shows the server's message.
                    showBottomErrorBar(err.message)
                } else {
                    val jsonObject = response?.jsonObject
                    Logger.d("settleExpense response $jsonObject")
                    try {
                        // setResult comes before finish, so the caller receives RESULT_OK.
                        setResult(RESULT_OK)
                        finish()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Returns false and shows an error bar when paymentMethodId is null or empty. Otherwise it
     * returns true.
     */
    private fun validatePaymentMethod(): Boolean {
        if (paymentMethodId.isNullOrEmpty()) {
            showBottomErrorBar(getString(R.string.please_select_paid_by))
            return false
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the activity with the slide transition, and the item is still passed to
        // super.
        if (item.itemId == android.R.id.home) {
            Utils.finishActivitySlide(this)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDatePicked(date: String?) {
        // Writes whatever string the picker returns. setDate opens the picker with the "EEE,
        // dd-MM-yyyy" pattern, which is the pattern this field is read back in.
        findViewById<EditText>(R.id.edtPaidOn).setText(date)
    }

    override fun onDateTimePicked(dateTime: String?) {

    }

    override fun onTimePicked(time: String?) {

    }

    //customize title
    override fun setTitle(txtTitle: CharSequence?) {
        if (supportActionBar != null) {
            // The typeface span covers the whole title, from 0 to its length.
            val titleTxt = SpannableString(txtTitle)
            titleTxt.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                titleTxt.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.title = titleTxt
            Utils.findTextViewTitle(titleTxt.toString(), supportActionBar, this)
        } else {
            // Without an action bar, the title falls back to the default behaviour.
            super.setTitle(txtTitle)
        }
    }

    fun setDate(txtDate: EditText) {
        // Parses the field's current text into epoch milliseconds so the picker opens on that
        // date. Text in any other pattern depends on how Utils.getDateFromString handles it.
        val selectedDate = Utils.getDateFromString(txtDate.text.toString(), "EEE, dd-MM-yyyy").time
        val dp = DateTimePicker(this)
        var minDate: Long = 0
        // Passes 0 and the current time as the two bounds, and the field's date as the initial
        // selection. onDatePicked receives the result.
        dp.showDatePicker(this, "EEE, dd-MM-yyyy", minDate, Date().time, selectedDate)
    }

}

/*
 * Lets the user look up a match official by mobile number and hand the first result back to the
 * calling screen. initMobileInput must run before any search, because it sets the length limits
 * that validateMobileNumber checks. A valid number sends one of two search calls; the response
 * replaces the contents of selectedOfficials, which the list adapter shares, and refreshPlayerList
 * shows them. Rows can be removed, and btnAddAll returns the first remaining official together
 * with the launching intent's extras.
 */
package com.norvirex.norvirex.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.MenuItem
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.MatchOfficials
import com.norvirex.norvirex.tournament.AssociationMainActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_search_live_streamer.*
import org.json.JSONArray
import org.json.JSONException
import retrofit2.Call

class SearchLiveStreamerActivity : MultiLingualBaseActivity() {

    var addPlayerAdapter: AddLiveStreamerAdapter? = null
    /**
     * Both bounds default to 10; initMobileInput overwrites them with the user's country limits.
     */
    internal var maxLength = 10
    internal var minLength = 10
    private var country: Country? = null
    private var countryId = 1
    private var countryCode: String? = ""

    /**
     * Backs the adapter directly, so changes here only appear after the adapter is notified.
     */
    private val selectedOfficials = ArrayList<MatchOfficials>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_live_streamer)
        supportActionBar!!.elevation = 0.0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.add_live_streamer)

        initMobileInput()
        bindListeners()
    }


    private fun refreshPlayerList() {
        // The adapter is created and the list made visible on the first result only; later calls
        // just rebind the shared list.
        if (addPlayerAdapter == null) {
            addPlayerAdapter =
                AddLiveStreamerAdapter(R.layout.raw_add_player_list_item, selectedOfficials)
            rvPlayerList!!.visibility = View.VISIBLE
            rvPlayerList.adapter = addPlayerAdapter
        } else {
            addPlayerAdapter?.notifyDataSetChanged()
        }

        // Clears the number field after each successful search.
        edtNumber.setText("")
        btnAddAll.visibility = View.VISIBLE
    }

    private fun bindListeners() {
        rvPlayerList.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
            }

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)

                when (view?.id) {
                    com.norvirex.stpl.R.id.tvRemove -> {
                        if (addPlayerAdapter != null) {
                            // Removes the tapped row from the shared list and hides btnAddAll.
                            selectedOfficials!!.removeAt(position)

                            btnAddAll.visibility = View.GONE

                            // A single removal is animated while rows remain; removing the last
                            // row rebinds the whole list.
                            if (selectedOfficials.size > 0) {
                                addPlayerAdapter?.notifyItemRemoved(position)
                            } else {
                                addPlayerAdapter?.notifyDataSetChanged()
                            }

                        }
                    }

                }
            }
        })

        btnFind.setOnClickListener {
            if (validateMobileNumber()) {
                getPlayerProfileByMobile()
            }
        }

        btnAddAll.setOnClickListener {
            if (selectedOfficials.size > 0) {
                val intent = Intent()
                // Passes the launching intent's extras back unchanged; the !! throws if the
                // activity was started without extras.
                intent.putExtras(getIntent().extras!!)
                // Only the first official in the list is returned, even when several are shown.
                intent.putExtra("selected_official", selectedOfficials[0])

                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                showBottomErrorBar(getString(R.string.error_select_live_streamer))
            }
        }
    }
    private fun getPlayerProfileByMobile() {

        var progressDialog = Utils.showProgress(this, true)
        var searchPlayerCall: Call<JsonObject>? = null

        // The static flag picks the endpoint; the association call differs only by also sending
        // GlobalConstant.ASSOCIATION_ID. Both send the trimmed number from edtNumber.
        if (AssociationMainActivity.isAssociationMatchOfficial)
            searchPlayerCall = NorviRex.apiClient.searchAssociationMatchOfficials(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                GlobalConstant.ASSOCIATION_ID,
                5,
                "mobile",
                edtNumber.text.toString().trim { it <= ' ' },
                null,
                null,
                12
            )
        else
            searchPlayerCall = NorviRex.apiClient.searchMatchOfficials(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                5,
                "mobile",
                edtNumber.text.toString().trim { it <= ' ' },
                null,
                null,
                12
            )

        ApiCallManager.enqueue(
            "getPlayerProfileByMobile",
            searchPlayerCall,
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Progress is hidden before either branch, so an error response does not leave
                    // it showing.
                    Utils.hideProgress(progressDialog)
                    if (err != null) {
                        showBottomErrorBar(err.message)
                        return
                    }

                    // The Gson JsonArray is turned into text and reparsed as an org.json JSONArray
                    // because MatchOfficials is built from a JSONObject.
                    val jsonArray = response!!.data as JsonArray
                    Logger.d("JSON $jsonArray")
                    try {
                        // Each search replaces the previous results rather than appending. If
                        // parsing fails partway, the list is emptied and refreshed.
                        selectedOfficials.clear()
                        val jsonArr = JSONArray(jsonArray.toString())
                        for (i in 0 until jsonArr.length()) {
                            val official = MatchOfficials(jsonArr.getJSONObject(i))
                            selectedOfficials.add(official)
                        }

                        refreshPlayerList()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Both catch blocks clear any partial results, rebind if the adapter
                        // exists, and show the exception message, falling back to its toString
                        // when the message is null.
                        selectedOfficials.clear()
                        addPlayerAdapter?.notifyDataSetChanged()
                        showBottomErrorBar(e.message ?: e.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        selectedOfficials.clear()
                        addPlayerAdapter?.notifyDataSetChanged()
                        showBottomErrorBar(e.message ?: e.toString())
                    }
                }
            })
    }

    private fun initMobileInput() {

        countryCode =
            if (NorviRex.getApp().currentUser != null) NorviRex.getApp().currentUser!!.countryCode else "+91"
        countryId =
            if (NorviRex.getApp().currentUser != null) NorviRex.getApp().currentUser!!.countryId else 1

        // The country row supplies the length bounds; the !! below throws if no country matches
        // the id. A signed-out user falls back to id 1 and code "+91".
        country = NorviRex.getApp().database.getCountryFromId(countryId)

        maxLength = country!!.mobileMaxLength
        minLength = country!!.mobileMinLength

        val filterArray = arrayOfNulls<InputFilter>(1)
        // LengthFilter stops input beyond maxLength characters, and the input type allows digits
        // only.
        filterArray[0] = InputFilter.LengthFilter(maxLength)
        edtNumber.filters = filterArray
        edtNumber.inputType = InputType.TYPE_CLASS_NUMBER
        edtNumber.hint = Utils.getLocaleString(this, R.string.valid_mobile_number_phone)
    }


    private fun validateMobileNumber(): Boolean {

        // Hides the keyboard whether or not validation passes.
        Utils.hideKeyboard(this, edtNumber)
        if (!Utils.isEmpty(edtNumber)) {
            showBottomErrorBar(getString(R.string.error_enter_full_phone_number))
            return false
        } else if (edtNumber.text.toString().trim { it <= ' ' }.length > maxLength
            || edtNumber.text.toString().trim { it <= ' ' }.length < minLength
        ) {

            // Reached when the trimmed length falls outside minLength..maxLength inclusive: with
            // both at 10, a 9-digit entry fails here and a 10-digit one passes.
            edtNumber.requestFocus()
            showBottomErrorBar(getString(R.string.error_please_enter_valid__phone_number))
            return false
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation closes the screen without setting a result; the item is still passed
            // to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Shows how to become certified as an umpire, scorer or commentator, chosen by the integer extra
 * "ecosystemType" that the launching screen must supply. onCreate turns that number into a label
 * used both for the title and as the type sent to getCertifiedUmpireDetails. The response fills a
 * heading, an image and a list of step strings shown through BecomeCertifiedStepsAdapter. The
 * primary button dials a fixed number, and the options menu offers a link to the payment details
 * screen. setTitle is overridden so that the title assigned in onCreate is drawn in a custom font.
 */
package com.norvirex.norvirex.booking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.premium.PremiumFeaturePaymentDetailsActivity
import com.orhanobut.logger.Logger

class BecomeCertifiedUmpireActivityKt : ScreenCaptureActivity() {

    /**
     * Holds 1 for umpire, 2 for scorer, and any other value falls to commentator.
     */
    var serviceType: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_become_certified_umpire_kt)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // getInt returns 0 when the key is absent, which selects commentator; the !! calls throw
        // if the intent has no extras at all.
        serviceType = intent!!.extras!!.getInt("ecosystemType")
        // Assigning title calls the overridden setTitle below, which styles the string in the
        // action bar.
        title =
            getString(
                R.string.title_certified_umpire,
                (when (serviceType) {
                    1 -> "UMPIRE "
                    2 -> "SCORER"
                    else -> "COMMENTATOR"
                })
            )

        // Uses the same mapping as the title, including the trailing space in "UMPIRE ", and that
        // exact string is what the request sends as its type.
        var type = "COMMENTATOR"
        when (serviceType) {
            1 -> {
                type = "UMPIRE "
            }

            2 -> {
                type = "SCORER"
            }
        }
        getCertifiedUmpireDetails(type)

        findViewById<Button>(R.id.btnPrimary).setOnClickListener {
            onCallClick(it)
        }
        // Only the primary (call) button is used on this screen.
        findViewById<Button>(R.id.btnSecondary).visibility = View.GONE

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_book_ground, menu)
        // The shared menu is reused with only the payment action left visible.
        menu!!.findItem(R.id.action_filter).isVisible = false
        menu.findItem(R.id.action_payment).isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                Utils.finishActivitySlide(this)
            }

            R.id.action_payment -> {
                startActivity(Intent(this, PremiumFeaturePaymentDetailsActivity::class.java))
                Utils.activityChangeAnimationSlide(this, true)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun getCertifiedUmpireDetails(type: String) {
        // The progress dialog is hidden at the start of the callback, so it closes on both the
        // error and the success path.
        val progressDialog = Utils.showProgress(this,true)
        ApiCallManager.enqueue("get-award-list",NorviRex.apiClient.getEcoSystemCertificationDetails(Utils.udid(this),NorviRex.getApp().accessToken,type),object :CallbackAdapter(){
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(progressDialog)
                if (err!=null){
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                }else{
                    try {
                        val jsonObject = response!!.jsonObject
                        Logger.d("Umpire Details Json:$jsonObject")
                        findViewById<TextView>(R.id.tvHeading).text = jsonObject.optString("header_title")
                        Utils.setImageFromUrl(this@BecomeCertifiedUmpireActivityKt,jsonObject.optString("media"),findViewById<AppCompatImageView>(R.id.ivUmpire), false, false, -1, false, null, "", "")
                        // "content" is a JSON array; each element is turned into its string form,
                        // e.g. ["Apply", "Pass test"] gives two step rows.
                        val jsonArray = jsonObject.optJSONArray("content")
                            val arrayList: ArrayList<String> = ArrayList()
                        // When the response has no "content" array, no adapter is set and the list
                        // stays empty.
                        jsonArray?.let {
                            for (i in 0 until jsonArray.length()) {
                                arrayList.add(jsonArray[i].toString())
                            }
                            val becomeCertifiedStepsAdapter = BecomeCertifiedStepsAdapter(R.layout.raw_become_service_provider_steps, arrayList)
                            findViewById<RecyclerView>(R.id.recyclerView).adapter = becomeCertifiedStepsAdapter
                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }

        })
    }

    fun onCallClick(view: View?) {
        dialNumber("5550100100")

    }

    /**
     * Opens the dialer prefilled with the number instead of placing the call directly; if no app
     * handles the intent, a toast is shown.
     */
    fun dialNumber(phoneNumber: String) {
        val intent: Intent?
        try {
            intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(this, getString(R.string.error_device_not_supported), 1, true)
        }
    }

    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            // The span covers the whole title, from 0 to its length, so every character uses the
            // Roboto Slab font.
            val s = SpannableString(title)
            s.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.setTitle(s)
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            // Without an action bar the plain title is used and no font span is applied.
            super.setTitle(title)
        }
    }
}

/*
 * Scans player, team or tournament codes, either live through BarcodeScannerFragment or from a
 * gallery image that is decoded and passed to BarcodeScanningProcessor. onCreate sets the layout,
 * reads the scan type, team and team id from the intent in initViews, then builds the processor
 * and image selector. Results arrive through the BarcodeScannerListener callbacks. onSuccess
 * checks each raw value against player-profile, team-profile and tournament URL patterns and hands
 * the first match to a Utils helper. The image selector depends on the activity-result, permission
 * and saved-state overrides, which forward those events to it.
 */
package com.norvirex.norvirex.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.norvirex.android.barcodescanner.BarcodeScannerListener
import com.norvirex.android.barcodescanner.BarcodeScanningProcessor
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Team
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.orhanobut.logger.Logger
import java.io.File
import java.io.IOException

class BarcodeScannerActivityKt : MultiLingualBaseActivity(),BarcodeScannerListener<FirebaseVisionBarcode> {

    private var scanningProcessor: BarcodeScanningProcessor? = null
    private var imageFileSelector: ImageFileSelector? = null
    private var imagePath: String? = null
    internal var team: Team? = null
    /**
     * Replaced by the barcodeScanType extra when present, and passed unchanged to whichever Utils
     * helper handles a match.
     */
    internal var scanType = "globalScan"
    /**
     * Stays 0 unless the teamId extra is present. It is passed only to teamBarcodeFound.
     */
    internal var secondTeamId = 0

    fun initViews() {
        // The team-selection layout is reused here: its create-team button and no-internet panel
        // are hidden, and the scanner fragment fills fragment_container.
        findViewById<Button>(R.id.btnCreateTeam)!!.visibility = View.GONE
        val fragment = BarcodeScannerFragment()
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        findViewById<View>(R.id.layoutNoInternet)!!.visibility = View.GONE
        // If the extra exists but the bundle or the string is null, scanType becomes an empty
        // string rather than keeping globalScan.
        if (intent.hasExtra("barcodeScanType")) {
            val extras = intent.extras
            scanType = if (extras != null) {
                extras.getString("barcodeScanType") ?: ""
            } else ""
        }
        if (intent != null && intent.hasExtra("team_name")) {
            team = intent.getParcelableExtra("team_name")
        }
        if (intent != null && intent.hasExtra("teamId")) {
            secondTeamId = intent.getIntExtra("teamId", 0)
        }
    }

    fun setupImageSelector() {
        // The activity is the processor's listener, so detections from gallery images come back
        // through onSuccess and onFailure below.
        scanningProcessor = BarcodeScanningProcessor(this)
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector?.setCallback(object : ImageFileSelector.Callback {
            // A non-empty path is stored and scanned at once. An empty path gets the same error
            // bar as a selector failure.
            override fun onSuccess(path: String) {
                if (!TextUtils.isEmpty(path)) {
                    Logger.e("Retrieved image $path")
                    imagePath = path
                    processSelectedImage()
                } else {
                    showBottomErrorBar(getString(R.string.error_select_file))
                }
            }

            override fun onError() {
                showBottomErrorBar(getString(R.string.error_select_file))
            }
        })
    }

    /**
     * Always returns RESULT_OK with an empty intent, whether or not a code was found. Any
     * exception while finishing is printed and swallowed.
     */
    fun finishWithResult() {
        try {
            val returnIntent = Intent()
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
            Utils.hideSoftKeyboard(this)
            Utils.finishActivitySlide(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun processSelectedImage() {
        try {
            if (imagePath == null) {
                return
            }
            val imageFile = File(imagePath)
            val options = BitmapFactory.Options()
            // decodeFile returns null for an unreadable or non-image file, and then nothing is
            // scanned and no message is shown.
            val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath, options)
            if (bitmap != null) {
                scanningProcessor?.detectInVisionImage(bitmap)
            }
        } catch (e: IOException) {
            Logger.e("Error retrieving saved image")
            return
        }
    }

    companion object {
        const val REQUEST_CODE_SCAN: Int = 3
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results reach the selector, so a cancelled pick triggers neither of its
        // callbacks.
        if (resultCode == Activity.RESULT_OK) {
            imageFileSelector?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_match_team_selection)
        // Assumes the theme supplies an action bar. Otherwise the !! throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.scan_a_code)
        initViews()
        setupImageSelector()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scan_tag, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onFailure(e: Exception?) {
        Logger.e("Line  detected! ")
        showBottomErrorBar(
            getString(R.string.barcode_not_found, " player or team or tournament")
        )
    }

    fun onGalleryClick() {
        // The output size is requested before the picker opens, so it applies to the image that
        // comes back.
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.selectImage(this)
    }

    /**
     * Home finishes with a result and the gallery item opens the picker. super is still called for
     * every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        } else if (item.itemId == R.id.action_gallery) {
            onGalleryClick()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imageFileSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageFileSelector?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageFileSelector?.onSaveInstanceState(outState)
    }

    override fun onSuccess(originalCameraImage: Bitmap?, barcodes: MutableList<FirebaseVisionBarcode>?) {

        // Only an empty list shows the not-found bar. A non-empty list with no matching value ends
        // silently.
        if (barcodes?.size!! > 0) {
            // Barcodes are checked in list order and the first match wins. For example, [plain
            // text, team link] skips the text and sends the link to teamBarcodeFound with
            // secondTeamId.
            for (i in barcodes!!.indices) {
                val barcode = barcodes[i]
                Logger.e("Barcode  detected! " + barcodes[i].rawValue)
                if (barcode.rawValue != null && !Utils.isEmptyString(barcode.rawValue.toString())) {
                    // The match is case-sensitive and can occur anywhere in the value, not only at
                    // its start. Both http and https forms are accepted.
                    if (barcode.rawValue.toString().contains("http://scoreapp.example/player-profile/", false) || barcode.rawValue.toString().contains("https://scoreapp.example/player-profile/", false)) {
                        Utils.playerBarcodeFound(this, barcode.rawValue, scanType, team, false)
                        return
                    } else if (barcode.rawValue.toString().contains("http://scoreapp.example/team-profile/", false) || barcode.rawValue.toString().contains("https://scoreapp.example/team-profile/", false)) {
                        Utils.teamBarcodeFound(this, barcode.rawValue, scanType, secondTeamId, false)
                        return
                    } else if (barcode.rawValue.toString().contains("http://scoreapp.example/tournament/", false) || barcode.rawValue.toString().contains("https://scoreapp.example/tournament/", false)) {
                        Utils.tournamentBarcodeFound(
                            this,
                            barcode.rawValue,
                            scanType,
                            false
                        )
                        return
                    }
                }
            }
        }else{
            showBottomErrorBar(
                getString(R.string.barcode_not_found, " player or team or tournament")
            )
        }


    }

}

package com.norvirex.norvirex.insights

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.tournament.CommonPagerAdapter

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener,
    InsightsFilter, Tooltip.Callback {

    var matchId = 0
    lateinit var pagerAdapter: CommonPagerAdapter
    var suggestedBattingOrderFragment: SuggestesBattingOrderFragmentKt? = null
    var firstBatsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    var secondBatsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    var batsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    var bowlerAnalysisFragment3: MatchBowlerAnalysisFragmentKt? = null
    var shareText: String? = null
    var overPlayed: String? = null


    /**
     * The bitmap is built before the sheet opens, so a failed capture passes null to newInstance.
     */
    fun shareLiveInsights() {
        try {
            val shareFragment = ShareBottomSheetFragment.newInstance(createLiveInsightsBitmap())
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", shareText)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", "Live Match Insights")
            bundle.putString("extra_share_content_name", overPlayed)
            shareFragment.arguments = bundle

            shareFragment.show(supportFragmentManager, shareFragment.tag)
            // Icons are made visible again both after the sheet is shown and after a failure.
            setInsightIconsVisibility(true)
        } catch (e: Exception) {
            e.printStackTrace()
            setInsightIconsVisibility(true)
        }
    }

    var selectedFilter = 0
    /**
     * Only filter type "0", the fighting total, is handled. A null filter throws at "!!", and the
     * filter is used as an index into the overs list, so it must be in range.
     */
    override fun onApplyFilter(filter: Int?, type: String?) {
        if (type.equals("0", true)) {
            selectedFilter = filter!!
            checkIsFilterApplied(findViewById<SquaredImageView>(R.id.ivFilterFightingTotal))
            loadFightingTotal(fightingTotal.filterData!!.overs!![filter].toString())
        }
    }

    /**
     * The response is not read. The callback only dismisses the progress dialog, on success and on
     * error alike.
     */
    fun fetchOverWiseRunComparison() {
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get_over_wise_run_comparision",
            NorviRex.apiClient.getOverWiseRunComparision(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                matchId
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(progressDialog)
                }
            }
        )
    }

    /**
     * Same share bundle as the live share, with a different content type and the upcoming bitmap.
     */
    fun shareUpcomingInsights() {
        try {
            val shareFragment = ShareBottomSheetFragment.newInstance(createUpcomingInsightsBitmap())
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", shareText)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", "Upcoming Match Insights")
            bundle.putString("extra_share_content_name", overPlayed)
            shareFragment.arguments = bundle

            shareFragment.show(supportFragmentManager, shareFragment.tag)
            setInsightIconsVisibility(true)
        } catch (e: Exception) {
            e.printStackTrace()
            setInsightIconsVisibility(true)
        }
    }

    /**
     * Composes one tall image from the batsman fragment's views, or the bowler fragment's when no
     * batsman fragment is set. Returns null on any failure, including a null view hit by "!!", and
     * shows the insight icons again.
     */
    fun createUpcomingInsightsBitmap(): Bitmap? {
        try {
            val nameView: View? = if (batsmanAnalysisFragment != null) {
                batsmanAnalysisFragment?.playerNameView
            } else {
                bowlerAnalysisFragment3?.playerNameView
            }
            val wagonView: View? = if (batsmanAnalysisFragment != null) {
                batsmanAnalysisFragment?.wagonView
            } else {
                bowlerAnalysisFragment3?.wagonView
            }
            val spaceVsSpinView: View? = if (batsmanAnalysisFragment != null) {
                batsmanAnalysisFragment?.spaceVsSpinView
            } else {
                bowlerAnalysisFragment3?.spaceVsSpinView
            }
            val bowlingOptionView: View? = if (batsmanAnalysisFragment != null) {
                batsmanAnalysisFragment?.bowlingOptionView
            } else {
                bowlerAnalysisFragment3?.bowlingOptionView
            }


            // The output width is the name view's width. A zero-sized name view makes createBitmap
            // throw, which lands in the catch and yields null.
            val bitmap: Bitmap = Bitmap.createBitmap(
                nameView!!.width, nameView.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val bg = BitmapFactory.decodeResource(
                resources,
                R.drawable.norvirex_logo_white
            )

            nameView.draw(canvas)

            val bitmapWagon: Bitmap = Bitmap.createBitmap(
                wagonView!!.width, wagonView.height,
                Bitmap.Config.ARGB_8888
            )
            val canvasBitmapWagon = Canvas(bitmapWagon)

            wagonView.draw(canvasBitmapWagon)

            var spaceVsSpin: Bitmap? = null
            // Zero-height sections are left out, because createBitmap rejects a height of 0. A
            // null view still throws here through "!!".
            if ((spaceVsSpinView?.height!!) > 0) {
                spaceVsSpin = Bitmap.createBitmap(
                    spaceVsSpinView.width, spaceVsSpinView.height,
                    Bitmap.Config.ARGB_8888
                )
                val canvasBitmapSpaceVsSpin = Canvas(spaceVsSpin)

                spaceVsSpinView.draw(canvasBitmapSpaceVsSpin)
            }

            var bowlingOption: Bitmap? = null
            if ((bowlingOptionView?.height!!) > 0) {
                bowlingOption = Bitmap.createBitmap(
                    bowlingOptionView.width, bowlingOptionView.height,
                    Bitmap.Config.ARGB_8888
                )
                val canvasBitmapBowlingOption = Canvas(bowlingOption)

                bowlingOptionView.draw(canvasBitmapBowlingOption)
            }

            // An 80 px strip for the website text, as wide as the name capture. The text's x is
            // the strip's horizontal midpoint and its baseline is 30 px down.
            val websiteLink = Bitmap.createBitmap(canvas.width, 80, Bitmap.Config.ARGB_8888)
            val canvasWebsiteLink = Canvas(websiteLink)
            val typeface = getString(R.string.font_sourcesans_pro_regular)
            val paint = getPaint(R.color.white, 40f, typeface)
            canvasWebsiteLink.drawText(
                getString(R.string.website_link),
                (canvasWebsiteLink.width / 2).toFloat(),
                30f,
                paint
            )

            // A 120 px dark band for the title. Its x uses canvasWebsiteLink.width, which equals
            // canvas.width because both strips are created from it.
            val menuName = Bitmap.createBitmap(canvas.width, 120, Bitmap.Config.ARGB_8888)
            val canvasMenuName = Canvas(menuName)
            canvasMenuName.drawColor(ContextCompat.getColor(this, R.color.dark_gray))
            // The title's size is taken from the on-screen batting-order heading, so that view
            // must exist in this layout.
            val size: Float = findViewById<TextView>(R.id.tvBattingOrder).textSize
            val semiBold = getString(R.string.font_sourcesans_pro_semibold)
            val paintTitle = getPaint(R.color.white, size, semiBold)
            canvasMenuName.drawText(
                getString(R.string.menu_match_insight),
                (canvasWebsiteLink.width / 2).toFloat(),
                70f,
                paintTitle
            )


            // Skipped sections count as 0 so they add no height. For example, logo 100, menu 120,
            // name 200, wagon 600, no space-vs-spin, bowling option 300 and link 80 give 1400 px.
            val heightBowlingOption = if (bowlingOption != null) (bowlingOption.height) else 0
            val heightSpaceVsSpin = if (spaceVsSpin != null) (spaceVsSpin.height) else 0
            val cs = Bitmap.createBitmap(
                bitmap.width,
                bitmapWagon.height +
                        bitmap.height +
                        heightSpaceVsSpin +
                        heightBowlingOption +
                        bg.height +
                        websiteLink.height +
                        menuName.height,
                Bitmap.Config.ARGB_8888
            )

            val comboCanvas = Canvas(cs)
            comboCanvas.drawColor(ContextCompat.getColor(this, R.color.dark_bold_text))
            // The stack runs top to bottom: logo at y=10, title band at logo+25, then name, wagon,
            // space-vs-spin, bowling option and website strip. Each y is the sum of the heights
            // above it plus a small fixed offset, so changing one height moves every later
            // section.
            comboCanvas.drawBitmap(
                bg, (bitmap.width / 2 - bg.width / 2).toFloat(), 10f,
                null
            )
            comboCanvas.drawBitmap(
                menuName, 0f, bg.height + 25f,
                null
            )
            comboCanvas.drawBitmap(
                bitmap, 0f, bg.height.toFloat() + menuName.height.toFloat() + 10,
                null
            )
            // The wagon is centred horizontally, since it can be narrower than the name capture
            // that sets the width.
            comboCanvas.drawBitmap(
                bitmapWagon,
                (bitmap.width / 2 - bitmapWagon.width / 2).toFloat(),
                bitmap.height + menuName.height.toFloat() + bg.height.toFloat() + 10.toFloat(),
                null
            )

            if (spaceVsSpin != null)
                comboCanvas.drawBitmap(
                    spaceVsSpin,
                    0f,
                    bg.height.toFloat() + menuName.height.toFloat()
                            + bitmap.height.toFloat() + bitmapWagon.height.toFloat() + 10.toFloat(),
                    null
                )

            // Uses heightSpaceVsSpin rather than spaceVsSpin.height, so the bowling section moves
            // up when space-vs-spin was skipped.
            if (bowlingOption != null)
                comboCanvas.drawBitmap(
                    bowlingOption,
                    0f,
                    bg.height.toFloat() + menuName.height.toFloat()
                            + bitmap.height.toFloat() + bitmapWagon.height.toFloat() + heightSpaceVsSpin.toFloat(),
                    null
                )

            comboCanvas.drawBitmap(
                websiteLink,
                0f,
                bg.height.toFloat() + menuName.height.toFloat()
                        + bitmap.height.toFloat() + bitmapWagon.height.toFloat() + heightSpaceVsSpin.toFloat()
                        + heightBowlingOption.toFloat()
                        + 25f,
                null
            )

            return cs
        } catch (e: Exception) {
            e.printStackTrace()
            setInsightIconsVisibility(true)
        }
        return null
    }

    /**
     * Runtime permission checks apply from API 23 (M). Below that, storage permission is granted
     * at install time, so sharing goes ahead at once.
     */
    fun checkPermissionAndShareUpcoming() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {   // Android version is lesser than 6.0 or the permission is already granted.
            shareUpcomingInsights()
        } else {
            // When permission is missing, a custom prompt is shown first. Its clicks go to
            // onPermissionDialogClick, while the live share uses onPermissionRationaleClick.
            val listener = View.OnClickListener { view -> onPermissionDialogClick(this, view) }
            Utils.showNewPermission(
                this, R.drawable.files_graphic,
                getString(R.string.permission_title),
                getString(R.string.file_permission_msg),
                getString(R.string.im_ok),
                getString(R.string.not_now),
                listener,
                false
            )
        }
    }

    /**
     * Same layout as the upcoming image, but with a single capture of shareView between the title
     * band and the website strip. Any failure returns null and shows the insight icons again.
     */
    fun createLiveInsightsBitmap(): Bitmap? {
        try {
            val bitmap: Bitmap = Bitmap.createBitmap(
                shareView.width, shareView.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val bg = BitmapFactory.decodeResource(
                resources,
                R.drawable.norvirex_logo_white
            )

            shareView.draw(canvas)


            val websiteLink = Bitmap.createBitmap(canvas.width, 80, Bitmap.Config.ARGB_8888)
            val canvasWebsiteLink = Canvas(websiteLink)
            val typeface = getString(R.string.font_sourcesans_pro_regular)
            val paint = getPaint(R.color.white, 40f, typeface)
            canvasWebsiteLink.drawText(
                getString(R.string.website_link),
                (canvasWebsiteLink.width / 2).toFloat(),
                30f,
                paint
            )

            val menuName = Bitmap.createBitmap(canvas.width, 120, Bitmap.Config.ARGB_8888)
            val canvasMenuName = Canvas(menuName)
            canvasMenuName.drawColor(ContextCompat.getColor(this, R.color.dark_gray))
            val size: Float = findViewById<TextView>(R.id.tvBattingOrder).textSize
            val semiBold = getString(R.string.font_sourcesans_pro_semibold)
            val paintTitle = getPaint(R.color.white, size, semiBold)
            canvasMenuName.drawText(
                getString(R.string.menu_match_insight),
                (canvasWebsiteLink.width / 2).toFloat(),
                70f,
                paintTitle
            )


            // Height is capture, logo, website strip and title band. For example, 900 + 100 + 80 +
            // 120 = 1200 px.
            val cs = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height +
                        bg.height +
                        websiteLink.height +
                        menuName.height,
                Bitmap.Config.ARGB_8888
            )

            val comboCanvas = Canvas(cs)
            comboCanvas.drawColor(ContextCompat.getColor(this, R.color.dark_bold_text))
            comboCanvas.drawBitmap(
                bg,
                (bitmap.width / 2 -
                        bg.width / 2).toFloat(), 10f,
                null
            )
            comboCanvas.drawBitmap(
                menuName, 0f, bg.height + 25f,
                null
            )
            comboCanvas.drawBitmap(
                bitmap, 0f, bg.height + menuName.height + 10f,
                null
            )


            comboCanvas.drawBitmap(
                websiteLink,
                0f,
                bg.height.toFloat()
                        + menuName.height.toFloat() +
                        bitmap.height
                        + 25,
                null
            )

            return cs
        } catch (e: Exception) {
            e.printStackTrace()
            setInsightIconsVisibility(true)

        }
        return null
    }

    /**
     * As with the over-wise comparison, the callback only dismisses the progress dialog.
     */
    fun fetchSuggestedBattingOrder() {
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get_live_suggested_batting_order_insights", NorviRex.apiClient.getLiveSuggestedBattingOrder(
                Utils.udid(this), NorviRex.getApp().accessToken,
                matchId
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(progressDialog)
                }
            }
        )
    }

    /**
     * Same gate as the upcoming share, but it leads to the live-insights image.
     */
    fun checkPermissionAndShareLive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {   // Android version is lesser than 6.0 or the permission is already granted.
            shareLiveInsights()
        } else {
            val listener = View.OnClickListener { view -> onPermissionRationaleClick(this, view) }
            Utils.showNewPermission(
                this, R.drawable.files_graphic,
                getString(R.string.permission_title),
                getString(R.string.file_permission_msg),
                getString(R.string.im_ok),
                getString(R.string.not_now),
                listener,
                false
            )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}

/*
 * Draws a cricket-style wagon wheel over a circular image: a pitch, eight radial sector lines, and
 * either stored shot lines or one line that follows the user's finger. Directions are degrees
 * clockwise from straight up, and lengths are percentages of half the view width. The setDrawData
 * and setDrawDataAll methods turn percentage and angle pairs into line endpoints and colors in
 * runDataList and set the flags that onDraw reads. Touch events store the finger position in endX
 * and endY. onDraw then turns that position back into an angle, a percentage and a sector number,
 * and can shorten or lengthen the line.
 */
package com.norvirex.android.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.RunWagonModel
import com.norvirex.norvirex.model.WagonWheelDataItem
import com.orhanobut.logger.Logger

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Extends CircleImageView and draws on top of whatever the parent draws; the public flags
 * configure drawing and must be set before the next redraw.
 */
class WagonWheelImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CircleImageView(context, attrs) {
    /**
     * Filled only by setPoints; onDraw does not read it.
     */
    private var points: FloatArray? = null
    /**
     * When true, onDraw draws the stored lines and sector labels instead of the live touch line.
     */
    private var dataReady: Boolean = false
    /**
     * Selects the fielding color rules in setDrawDataAll and hides the sector labels in onDraw.
     */
    var isFieldingWagonWheel: Boolean = false
    /**
     * Filled by onDraw's touch branch with the finger distance as a percentage of centerX. It is
     * overwritten with 90 or 110 when the line is clamped.
     */
    var percentage: Double = 0.toDouble()
    /**
     * Degrees clockwise from straight up (0 to 360), set by onDraw's touch branch.
     */
    var angle: Double = 0.toDouble()
    /**
     * Stays false until the first onDraw that finds no stored data; from then on, that branch
     * draws the touch line.
     */
    private var touchActive: Boolean = false
    /**
     * Master switch: onDraw draws nothing of its own while this is false.
     */
    var isDraw: Boolean = false
    /**
     * Together with run, picks the line color and whether a long line is extended past the rope or
     * pulled back.
     */
    var isBoundary: Boolean = false
    private var showPercentage: Boolean = true
    private var showPercentageByRuns: Boolean = true
    var run: Int = 0
    /**
     * Denominator for the sector percentages, rebuilt by setDrawDataAll as a run total or a ball
     * count.
     */
    private var totalRuns = 0.0f
    /**
     * While true, onDraw draws a short upward line from the centre; onTouchEvent clears it on any
     * touch.
     */
    var isWK: Boolean = false
    /**
     * Last finger position; the value (0, 0) means no touch has been seen yet.
     */
    var endX: Float = 0.toFloat()
    /**
     * One-shot flag: the next onDraw draws the line to endX/endY and then resets it.
     */
    var isEdit: Boolean = false
    var endY: Float = 0.toFloat()
    var isRightBatsman: Boolean = false
    var isLeftBatsman: Boolean = false

    /**
     * Shot lines drawn from the centre, each holding an endpoint and a color int.
     */
    private val runDataList = ArrayList<RunWagonModel>()
    /**
     * Eight label anchors, one per 45° sector, holding run totals and a color resource id.
     */
    private val wagonSections = ArrayList<RunWagonModel>()
    private var sectorAngles = ArrayList<Double>()
    // list for creating line view.
    var partsDataList = ArrayList<RunWagonModel>()
    /**
     * Sector (1 to 8) of the last touch line, or -1 before any touch; each sector spans 45°
     * clockwise from the top.
     */
    var part = -1

    /**
     * Shared stroke paint whose color and width are changed by each draw step before it draws.
     */
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var centerX: Float = 0.toFloat()
    private var centerY: Float = 0.toFloat()

    /**
     * Sets the stroke style. onDraw and setDrawDataAll set the centre again from the real size
     * before using it.
     */
    init {
        paint.style = Paint.Style.STROKE
        paint.color = -0x10000
        paint.strokeWidth = 3f
        centerX = (pivotX / 2.0F).toInt().toFloat()
        centerY = (pivotY / 2.0F).toInt().toFloat()
    }

    /**
     * Draws the static background on every frame: a pitch rectangle, an outlined oval, a small
     * ball oval, and eight light gray radial lines at 45° steps whose length is centerX. It
     * rebuilds partsDataList with those line ends. It leaves paint's stroke width at 2, which is
     * why onDraw sets it back to 3 afterwards.
     */
    private fun setDrawParts(canvas: Canvas) {
        // All three shapes are sized as percentages of the canvas width and height around the
        // centre.
        val body = RectF(centerX - canvas.width * (3) / 100.0f, centerY - canvas.height * (2.5F) / 100.0f, centerX + canvas.width * (3) / 100.0f, centerY + canvas.height * (15) / 100.0f)
        val head = RectF(centerX - canvas.width * (23) / 100.0f, centerY - canvas.height * (25) / 100.0f, centerX + canvas.width * (23) / 100.0f, centerY + canvas.height * (25) / 100.0f)
        val ball = RectF(centerX - canvas.width * (1) / 100.0f, centerY - canvas.height * (10.0f) / 100.0f, centerX + canvas.width * (1) / 100.0f, centerY - canvas.height * (8) / 100.0f)

        val headColor = Paint()
        headColor.style = Paint.Style.STROKE
        headColor.color = Color.WHITE

        val paint2 = Paint()
        paint2.setColor(Color.parseColor("#E1C48A"))

        val paint3 = Paint()
        paint3.setColor(Color.parseColor("#ffBC00"))

        canvas.drawRect(body, paint2)
        canvas.drawOval(head, headColor)
        canvas.drawOval(ball, paint3)

        paint.strokeWidth = 2f
        sectorAngles.clear();
        sectorAngles.add(45.0);
        sectorAngles.add(90.0);
        sectorAngles.add(135.0);
        sectorAngles.add(180.0);
        sectorAngles.add(225.0);
        sectorAngles.add(270.0);
        sectorAngles.add(315.0);
        sectorAngles.add(360.0);

        //create line view
        partsDataList.clear()
        for (i in sectorAngles.indices) {
            val runWagonModel = RunWagonModel()

            // The radius is the full centerX, truncated to a whole pixel.
            val finalWagonSectionPercentage = (100.0F * centerX / 100.0f).toInt()
            val finalWagonSectionAngle = (sectorAngles[i] - 90) * Math.PI / 180.0
            // -sin(-θ) equals sin(θ), so for 90° the line ends at (centerX + r, centerY) and for
            // 360° it ends straight above the centre.
            val endX = centerX + finalWagonSectionPercentage * cos(finalWagonSectionAngle)
            val endY = centerY + finalWagonSectionPercentage * -sin(-finalWagonSectionAngle)

            runWagonModel.endX = endX.toFloat()
            runWagonModel.endY = endY.toFloat()

            partsDataList.add(runWagonModel)

            paint.color = Color.LTGRAY
            canvas.drawLine(centerX, centerY, endX.toFloat(), endY.toFloat(), paint)
        }

        // The right-handed flag wins if both flags are set; with neither set, no figure is drawn.
        // The bitmap is decoded again on every draw.
        val resizedBitmap1 = if (isRightBatsman) {
            BitmapFactory.decodeResource(resources, com.norvirex.stpl.R.drawable.ww_right_batsman)
        } else if (isLeftBatsman) {
            BitmapFactory.decodeResource(resources, com.norvirex.stpl.R.drawable.ww_left_batsman)
        } else {
            null
        }

        if (resizedBitmap1 != null) {
            canvas.drawBitmap(resizedBitmap1, centerX - canvas.width * (2.0f) / 100.0f, centerY - canvas.height * (3.5f) / 100.0f, null)
        }


    }

    /**
     * Law of cosines: returns, in degrees, the angle between sides a and b, which is the angle
     * opposite side c. Example: a=5, b=4, c=3 gives cos=(25+16-9)/40=0.8, about 36.87°. If a or b
     * is zero the quotient is not finite and the result is NaN.
     */
    fun angleFromSides(a: Double, b: Double, c: Double): Double {
        return Math.acos((a.pow(2.0) + b.pow(2.0) - c.pow(2.0)) / (2 * a * b)) * 180 / Math.PI
    }


    /**
     * Converts a percentage of centerX and a clockwise-from-top angle into one screen coordinate.
     * The radius is truncated to an int first. Example: centerX=200, 50%, 90° gives radius 100,
     * x=300 and y=200.
     */
    public fun getEndXY(percentage: Float, angle: Double, isX: Boolean): Float {
        val wagonSectionFinalPercentage = ((percentage * centerX) / 100).toInt()
        val finalWagonSectionAngle = (angle - 90) * Math.PI / 180.0
        return if (isX) (centerX + wagonSectionFinalPercentage * cos(finalWagonSectionAngle)).toFloat() else (
                centerY + wagonSectionFinalPercentage * sin(
                        finalWagonSectionAngle
                )
                ).toFloat()
    }

    /**
     * Rebuilds the eight label anchors at 80% of the radius, near the middle of each 45° sector,
     * with zero runs. It must run after centerX and centerY are set and before sector runs are
     * added.
     */
    fun initSegments() {

        wagonSections.clear()
        wagonSections.add(RunWagonModel(getEndXY(80F, 23.0, true), getEndXY(80F, 23.0, false), 0, com.tenbis.library.R.color.white_60_opacity))
        wagonSections.add(RunWagonModel(getEndXY(80F, 68.0, true), getEndXY(80F, 68.0, false), 0, com.tenbis.library.R.color.white_60_opacity))
        wagonSections.add(RunWagonModel(getEndXY(80F, 113.0, true), getEndXY(80F, 113.0, false), 0, com.tenbis.library.R.color.white_60_opacity))
        wagonSections.add(RunWagonModel(getEndXY(80F, 158.0, true), getEndXY(80F, 158.0, false), 0, com.tenbis.library.R.color.white_60_opacity))
        wagonSections.add(RunWagonModel(getEndXY(80F, 203.0, true), getEndXY(80F, 203.0, false), 0, com.tenbis.library.R.color.white_60_opacity))
        wagonSections.add(RunWagonModel(getEndXY(80F, 248.0, true), getEndXY(80F, 248.0, false), 0, com.tenbis.library.R.color.white_60_opacity))
        wagonSections.add(RunWagonModel(getEndXY(80F, 293.0, true), getEndXY(80F, 293.0, false), 0, com.tenbis.library.R.color.white_60_opacity))
        wagonSections.add(RunWagonModel(getEndXY(80F, 338.0, true), getEndXY(80F, 338.0, false), 0, com.tenbis.library.R.color.white_60_opacity))
    }

    /**
     * Clears only the shot lines; sector totals stay until the next setDrawDataAll.
     */
    fun clearWagonData() {
        runDataList.clear()
        invalidate()
    }

    /**
     * Rounds half up to a whole number: 12.5 becomes 13 and 12.49 becomes 12.
     */
    fun roundFloat(number: Float): Float {
        val bd = BigDecimal(number.toDouble())
        return bd.setScale(0, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!isDraw) {
            return
        }

        // The centre comes from the canvas on every frame, so endpoints stored earlier only line
        // up if the size has not changed.
        centerX = (canvas.width / 2.0f).toInt().toFloat()
        centerY = (canvas.height / 2.0f).toInt().toFloat()

        setDrawParts(canvas)

        paint.strokeWidth = 3f

        if (isWK) {
            drawCenterLine(canvas)
        }

        // Draws the edit line once; clearing the flag stops it from appearing on later frames.
        if (isEdit) {
            drawEndLine(canvas)
            isEdit = false
        }

        if (dataReady) {

            for (model in runDataList) {
                paint.color = model.color
                canvas.drawLine(centerX, centerY, model.endX, model.endY, paint)
            }

            // The labels are written at each sector's anchor, as a rounded percentage of totalRuns
            // or as the raw value. Sectors with no runs get no label, so totalRuns is above zero
            // whenever a label is drawn.
            if (!isFieldingWagonWheel) {
                for (i in wagonSections.indices) {
                    // The list is sorted again on each pass. The order comes from RunWagonModel's
                    // comparison, and the first two entries after sorting get the larger highlight
                    // paint.
                    wagonSections.sort()

                    val paintText: Paint
                    if (i < 2) {
                        paintText = getPaint(com.norvirex.android.R.color.orange_light, Utils.convertDp2Pixels(this.context, 18).toFloat(), context.getString(com.tenbis.library.R.string.font_sourcesans_pro_semibold))
                    } else {
                        paintText = getPaint(wagonSections[i].color, Utils.convertDp2Pixels(this.context, 16).toFloat(), context.getString(com.tenbis.library.R.string.font_sourcesans_pro_semibold))
                    }
                    if (wagonSections[i].runs > 0) {

                        if (showPercentage) {
                            // Example: 30 runs in a sector out of 120 gives 25.0, shown as "25%".
                            val percent = roundFloat(wagonSections[i].runs / totalRuns * 100).toInt().toString() + "%"
                            canvas.drawText(percent, wagonSections[i].endX, wagonSections[i].endY, paintText)
                        } else {
                            val percent = wagonSections[i].runs
                            canvas.drawText(percent.toString(), wagonSections[i].endX, wagonSections[i].endY, paintText)
                        }
                    }
                }
            }

        } else if (touchActive) {

            // No finger position has been recorded yet, so nothing is drawn.
            if (endX == 0.0f && endY == 0.0f)
                return

            // Same color order as drawCenterLine and drawEndLine: 4 and 6 only get their own
            // colors when isBoundary is set.
            if (run == 0) {
                paint.color = Color.parseColor("#ffffff");
            } else if (run == 1) {
                paint.color = Color.parseColor("#00719c");
            } else if (run == 4 && isBoundary) {
                paint.color = Color.parseColor("#ad56a4");
            } else if (run == 6 && isBoundary) {
                paint.color = Color.parseColor("#e04b35");
            } else {
                paint.color = Color.parseColor("#e5b344");
            }


            println("startX $centerX  startY $centerY");
            println("endX $endX  endY $endY");

            // Upper-right quadrant (screen y grows downward). Example with centre (200,200) and
            // finger (300,100): BC≈141.42 and acos(20000/28284)=45°, so part 2 and percentage
            // ≈70.7.
            if (endX > centerX && endY < centerY) {
                val AB = centerX - endX
                val AC = centerY - endY
                val BC = sqrt((AB * AB + AC * AC).toDouble())
                val angle = angleFromSides(BC, (centerY - endY).toDouble(), (endX - centerX).toDouble())

                this.angle = angle
                percentage = BC * 100 / centerX
                part = if (angle < 45) 1 else 2
                println("angle = $angle")
                println("percentage = $percentage")
            } else if (endX > centerX && endY > centerY) {
                val AB = centerX - endX
                val AC = endY - centerY
                val BC = sqrt((AB * AB + AC * AC).toDouble())
                val angle = 90 + angleFromSides(BC, (endX - centerX).toDouble(), (endY - centerY).toDouble())

                this.angle = angle
                percentage = BC * 100 / centerX
                part = if (angle < 135) 3 else 4
                println("angle = $angle")
                println("percentage = $percentage")
            } else if (endX > centerX && endY == centerY) {
                val AB = centerX - endX
                val AC = endY - centerY
                val BC = sqrt((AB * AB + AC * AC).toDouble())
                val angle = 90.0
                this.angle = 90.0
                part = 2
                percentage = BC * 100 / centerX
                println("angle = $angle")
                println("percentage = $percentage")
            } else if (endX == centerX && endY > centerY) {
                val AB = centerX - endX
                val AC = endY - centerY
                val BC = sqrt((AB * AB + AC * AC).toDouble())
                val angle = 180.0
                this.angle = angle
                part = 4

                percentage = BC * 100 / centerX
                println("angle = $angle")
                println("percentage = $percentage")

            } else if (endX < centerX && endY > centerY) {
                println("3")

                val AB = centerX - endX
                val AC = endY - centerY
                val BC = sqrt((AB * AB + AC * AC).toDouble())
                val angle = 180 + angleFromSides(BC, (endY - centerY).toDouble(), (centerX - endX).toDouble())

                this.angle = angle
                percentage = BC * 100 / centerX
                part = if (angle < 225) 5 else 6
                println("angle = $angle")
                println("percentage = $percentage")

            } else if (endX < centerX && endY < centerY) {
                println("4")
                val AB = centerX - endX
                val AC = endY - centerY
                val BC = sqrt((AB * AB + AC * AC).toDouble())
                val angle = 270 + angleFromSides(BC, (centerX - endX).toDouble(), (centerY - endY).toDouble())

                this.angle = angle
                percentage = BC * 100 / centerX
                part = if (angle < 315) 7 else 8
                println("angle = $angle")
                println("percentage = $percentage")

            } else if (endX == centerX && endY < centerY) {

                val AB = centerX - endX
                val AC = endY - centerY
                val BC = sqrt((AB * AB + AC * AC).toDouble())
                val angle = 360.0
                this.angle = angle
                percentage = BC * 100 / centerX
                part = 8
                println("angle = $angle")
                println("percentage = $percentage")

            } else if (endX < centerX && endY == centerY) {

                val AB = centerX - endX
                val AC = endY - centerY
                val BC = sqrt((AB * AB + AC * AC).toDouble())
                val angle = 270.0
                this.angle = angle
                percentage = BC * 100 / centerX
                part = 7

                println("angle = $angle")
                println("percentage = $percentage")
            }
            // Clamp the line length: non-boundaries stay inside the field, boundaries reach past the rope
            if (percentage > 99 && run < 4) {
                percentage = 90.0
                val newAngle = (angle - 90) * Math.PI / 180.0
                val wagonSectionFinalPercentage = ((percentage * centerX) / 100).toInt()
                val newEndX = (centerX + wagonSectionFinalPercentage * cos(newAngle)).toFloat()
                val newEndY = (centerY + wagonSectionFinalPercentage * -sin(-newAngle)).toFloat()

                println("endX -2 $newEndX  endY -2 $newEndY")
                println("percentage = -2 $percentage")
                canvas.drawLine(centerX, centerY, newEndX, newEndY, paint)
            } else if (percentage < 100 && run >= 4 && isBoundary) {
                percentage = 110.0
                val newAngle = (angle - 90) * Math.PI / 180.0
                val wagonSectionFinalPercentage = ((percentage * centerX) / 100).toInt()
                val newEndX = (centerX + wagonSectionFinalPercentage * cos(newAngle)).toFloat()
                val newEndY = (centerY + wagonSectionFinalPercentage * -sin(-newAngle)).toFloat()

                canvas.drawLine(centerX, centerY, newEndX, newEndY, paint)
                println("endX -2  $newEndX  endY -2 $newEndY")
                println("percentage = -2 $percentage")
            } else if (percentage > 99 && run >= 4 && !isBoundary) {
                percentage = 90.0
                val newAngle = (angle - 90) * Math.PI / 180.0
                val wagonSectionFinalPercentage = ((percentage * centerX) / 100).toInt()
                val newEndX = (centerX + wagonSectionFinalPercentage * cos(newAngle)).toFloat()
                val newEndY = (centerY + wagonSectionFinalPercentage * -sin(-newAngle)).toFloat()

                canvas.drawLine(centerX, centerY, newEndX, newEndY, paint)
                println("endX -2 $newEndX  endY -2 $newEndY")
                println("percentage = -2 $percentage")
            } else {
                canvas.drawLine(centerX, centerY, endX, endY, paint)
            }
            println(part)
            // Shades the sector the line falls in; with part still -1 the wedge at angle 0 is
            // drawn, the same as sector 3.
            drawSegmentHighlight(canvas, part)
        } else {
            touchActive = true
        }
    }

    /**
     * Appends lines to runDataList without clearing it, so a second call adds more lines. It uses
     * centerX at the moment of the call, and the color depends on distance: 100% or more, 85% or
     * more, 50% or more, or shorter.
     */
    public fun setDrawData(percentage: ArrayList<Double>, angle: ArrayList<Double>) {
        isDraw = true
        dataReady = true

        val points = ArrayList<Float>()
        for (i in percentage.indices) {

            val runWagonModel = RunWagonModel()

            val finalWagonSectionPercentage = ((percentage[i] * centerX) / 100).toInt()
            val finalWagonSectionAngle = (angle[i] - 90) * Math.PI / 180.0
            val endX = (centerX + finalWagonSectionPercentage * cos(finalWagonSectionAngle)).toFloat()
            val endY = (centerY + finalWagonSectionPercentage * -sin(-finalWagonSectionAngle)).toFloat()

            points.add(centerX)
            points.add(centerY)
            points.add(endX)
            points.add(endY)
            runWagonModel.endX = endX
            runWagonModel.endY = endY
            if (percentage[i] >= 100) {
                runWagonModel.color = Color.RED
            } else if (percentage[i] >= 85) {
                runWagonModel.color = Color.BLUE
            } else if (percentage[i] >= 50) {
                runWagonModel.color = Color.YELLOW
            } else {
                runWagonModel.color = Color.WHITE
            }
            runDataList.add(runWagonModel)
        }
        this.dataReady = true
        invalidate()
    }

    /**
     * Draws a short line straight up from the centre, 9% of the canvas height, in the color for
     * the current run.
     */
    fun drawCenterLine(canvas: Canvas) {
        paint.strokeWidth = 3f
        if (run == 0) {
            paint.color = Color.parseColor("#ffffff");
        } else if (run == 1) {
            paint.color = Color.parseColor("#00719c");
        } else if (run == 4 && isBoundary) {
            paint.color = Color.parseColor("#ad56a4");
        } else if (run == 6 && isBoundary) {
            paint.color = Color.parseColor("#e04b35");
        } else {
            paint.color = Color.parseColor("#e5b344");
        }
        canvas.drawLine(centerX, centerY, centerX, centerY - (canvas.height * 9.0f) / 100.0f, paint)
    }

    /**
     * Draws the line from the centre to the last finger position, using the run colors.
     */
    fun drawEndLine(canvas: Canvas) {
        paint.strokeWidth = 3f
        if (run == 0) {
            paint.color = Color.parseColor("#ffffff");
        } else if (run == 1) {
            paint.color = Color.parseColor("#00719c");
        } else if (run == 4 && isBoundary) {
            paint.color = Color.parseColor("#ad56a4");
        } else if (run == 6 && isBoundary) {
            paint.color = Color.parseColor("#e04b35");
        } else {
            paint.color = Color.parseColor("#e5b344");
        }
        canvas.drawLine(centerX, centerY, endX, endY, paint)
    }

    /**
     * MOVE and UP store the finger position and request a redraw; the position is turned into an
     * angle in onDraw. Returning true for every event, DOWN included, keeps the rest of the
     * gesture coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                endX = event.x
                endY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {

                Logger.d(" ACTION_UP INSIDE")

                endX = event.x
                endY = event.y

                invalidate()
            }
        }
        isWK = false
        return true
    }

    /**
     * Replaces all stored shots. It takes the centre from the view size, resets totalRuns and the
     * sector counts, and then builds one line for each item with its color. With
     * showPercentageByRuns it adds run plus extraRun to the totals; otherwise each ball counts as
     * one and totalRuns becomes the list size. A null run or extraRun throws, and a wagonPart that
     * is not a number makes toInt throw.
     */
    public fun setDrawDataAll(dataItemList: List<WagonWheelDataItem>) {
        totalRuns = 0f
        // Take the centre from the laid-out size, as onDraw does, so endpoints match the drawn centre.
        centerX = (width / 2.0f).toInt().toFloat()
        centerY = (height / 2.0f).toInt().toFloat()
        runDataList.clear()
        initSegments()
        invalidate()

        isDraw = true
        dataReady = true

        val points = ArrayList<Float>()

        for (data in dataItemList) {
            if (showPercentageByRuns) {
                totalRuns += data.run!! + data.extraRun!!

                if (!Utils.isEmptyString(data.wagonPart)) {
                    // Sectors are numbered from 1: "3" goes to index 2, values of 8 or more go to
                    // index 7, and 0 or less go to index 0.
                    var partNo = if (data.wagonPart!!.toInt() < 8) data.wagonPart!!.toInt()-1 else 7
                    if (partNo < 0)
                        partNo = 0
                    wagonSections[partNo].runs = wagonSections[partNo].runs + (data.run!! + data.extraRun!!)
                }
            } else {
                totalRuns = dataItemList.size * 1f

                if (!Utils.isEmptyString(data.wagonPart)) {
                    var partNo = if (data.wagonPart!!.toInt() < 8) data.wagonPart!!.toInt()-1 else 7
                    if (partNo < 0)
                        partNo = 0
                    wagonSections[partNo].runs = wagonSections[partNo].runs + 1

                }
            }

            val runWagonModel = RunWagonModel()
            // An empty percentage gives radius 0 (the line collapses to the centre). An empty
            // angle field gives 0 radians, which points to the right.
            val finalWagonSectionPercentage = if (!Utils.isEmptyString(data.wagonPercentage)) ((data.wagonPercentage!!.toDouble() * centerX) / 100.0f).toInt() else 0
            val finalWagonSectionAngle: Double = if (!Utils.isEmptyString(data.wagonDegrees)) (data.wagonDegrees!!.toDouble() - 90) * Math.PI / 180.0 else 0.0
            val endX = (centerX + finalWagonSectionPercentage * cos(finalWagonSectionAngle)).toFloat()
            val endY = (centerY + finalWagonSectionPercentage * -sin(-finalWagonSectionAngle)).toFloat()

            points.add(centerX)
            points.add(centerY)
            points.add(endX)
            points.add(endY)

            runWagonModel.endX = endX
            runWagonModel.endY = endY

            // The fielding colors come from the player-id and catch fields, tested in order; the
            // first match wins.
            if (isFieldingWagonWheel) {
                if (data.dcPlayerId ?: 0 > 0) {
                    runWagonModel.color = Color.parseColor("#00719c")
                } else if (data.rmPlayerId ?: 0 > 0) {
                    runWagonModel.color = Color.parseColor("#ad56a4")
                } else if (data.rsPlayerId ?: 0 > 0) {
                    runWagonModel.color = Color.parseColor("#e04b35")
                } else if (data.isBrilliantCatch == 1) {
                    runWagonModel.color = Color.parseColor("#e5b344")
                } else {
                    runWagonModel.color = Color.parseColor("#e5b344")
                }
                runDataList.add(runWagonModel)
            } else {

                // Dismissals take precedence; then the run and extras fields are tested in order.
                // Example: run 4 with isBoundary 1 gets the four-boundary color, and run 1 with
                // extraRun 1 hits the run==1 case first.
                if (data.isOut == 1) {
                    runWagonModel.color = Color.parseColor("#f37338");
                } else {

                    if (data.run == 6 && data.isBoundary == 1) {
                        runWagonModel.color = Color.parseColor("#e04b35");
                    } else if (data.run == 4 && data.isBoundary == 1) {
                        runWagonModel.color = Color.parseColor("#ad56a4");
                    } else if (data.run == 1) {
                        runWagonModel.color = Color.parseColor("#00719c");
                    } else if (data.extraRun == 1) {
                        runWagonModel.color = Color.parseColor("#00719c");
                    } else if (data.run == 0 && data.isBoundary == 0 && data.extraRun == 0) {
                        runWagonModel.color = Color.parseColor("#ffffff");
                    } else if (data.isBoundary == 1 && data.extraRun == 4) {
                        runWagonModel.color = Color.parseColor("#ad56a4");
                    }else if (data.isBoundary == 1 && data.extraRun == 6) {
                        runWagonModel.color = Color.parseColor("#e04b35");
                    } else {
                        runWagonModel.color = Color.parseColor("#e5b344");
                    }
                }
                runDataList.add(runWagonModel)
            }
        }
        this.dataReady = true
        invalidate()
    }

    /**
     * Copies the list into a primitive array and sets dataReady. onDraw still draws nothing until
     * isDraw is true.
     */
    public fun setPoints(points: ArrayList<Float>) {
        this.points = FloatArray(points.size)
        for (i in points.indices) {
            this.points!![i] = points[i]
        }
        this.dataReady = true
        invalidate()
    }

    /**
     * Fills one translucent 45° wedge over the whole canvas. Canvas arcs start at 3 o'clock and
     * run clockwise, so sector n starts at 270 + 45(n-1) mod 360. Sector 1 therefore covers the
     * first 45° clockwise from the top. Values outside 1 to 8 start at 0.
     */
    fun drawSegmentHighlight(canvas: Canvas, value: Int) {

        val paint1 = Paint()
        paint1.strokeWidth = 2f
        paint1.color = Color.parseColor("#4D000000")
        paint1.setStyle(Paint.Style.FILL)
        paint1.setAntiAlias(false)

        val rect = RectF(0f, 0f, canvas.getWidth().toFloat(), canvas.getHeight().toFloat())//Rectangle being used
        var angle1 = 0f
        when (value) {
            1 -> angle1 = 270f
            2 -> angle1 = 315f
            3 -> angle1 = 360f
            4 -> angle1 = 45f
            5 -> angle1 = 90f
            6 -> angle1 = 135f
            7 -> angle1 = 180f
            8 -> angle1 = 225f
        }
        canvas.drawArc(rect, angle1, 45f, true, paint1)
    }

    companion object {

        /**
         * Rounds half up to the given number of decimal places using the exact binary value of the
         * double. For example, round(1.25, 1) is 1.3; a negative places value throws.
         */
        fun round(value: Double, places: Int): Double {
            if (places < 0) throw IllegalArgumentException()

            var bd = BigDecimal(value)
            bd = bd.setScale(places, RoundingMode.HALF_UP)
            return bd.toDouble()
        }

    }

    /**
     * Read on each onDraw: true shows percentages, false shows the raw sector values.
     */
    fun setIsShowPercentage(isShowPercentage: Boolean) {
        showPercentage = isShowPercentage
    }

    /**
     * Only takes effect on the next setDrawDataAll, which decides between run totals and ball
     * counts.
     */
    fun setShowPercentageByRuns(isShowPercentageByRunsOrCount: Boolean) {
        showPercentageByRuns = isShowPercentageByRunsOrCount
    }

    /**
     * color is a color resource id, resolved through ContextCompat. The typeface is loaded from
     * the assets by name on every call, and the text is centered on the anchor point with a black
     * drop shadow.
     */
    fun getPaint(color: Int, fontSize: Float, typefaceName: String): Paint {
        val tf = Typeface.createFromAsset(context.assets, typefaceName)
        val paint1 = Paint()
        paint1.setColor(ContextCompat.getColor(context, color))
        paint1.setTextAlign(Paint.Align.CENTER)
        paint1.setTypeface(tf)
        paint1.setTextSize(fontSize)
        paint1.setShadowLayer(4.0f, 2f, 2f, Color.BLACK)

        return paint1
    }

}

/*
 * Lets the buyer step a match count up or down and hands the final count to the screen that hosts
 * the sheet. newInstance puts the starting count and the plan into the arguments. onCreateView
 * reads them back, raises the count to at least one and builds every view in code. The minus and
 * plus buttons change the shared count field and then call show(), which rewrites the label with
 * the total price. Done passes the count to whichever known landing activity hosts the sheet, then
 * dismisses the sheet.
 */
package com.norvirex.norvirex.scorecard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.LiveSteamPlan
import com.norvirex.norvirex.premium.LiveStreamLandingActivityKtV1
import com.norvirex.norvirex.premium.ScoreTickerLandingActivityKt
import com.norvirex.norvirex.premium.ScoreTickerLandingActivityKtV1

/**
 * Bottom sheet to choose how many matches a bundle plan is bought for (at least one), at the plan's
 * price per match; Done hands the count to the landing screen's updateMatchCount.
 */
class SelectMatchCountBottomSheetFragmentKt : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(matchCount: Int, plan: LiveSteamPlan?) = SelectMatchCountBottomSheetFragmentKt().apply {
            arguments = Bundle().apply {
                putInt("match_count", matchCount)
                putSerializable("plan", plan)
            }
        }
    }

    /**
     * Starts at one, and onCreateView overwrites it from the arguments through maxOf, so a
     * starting count of 0 or below still shows as 1.
     */
    private var count = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val plan = arguments?.getSerializable("plan") as LiveSteamPlan?
        count = maxOf(1, arguments?.getInt("match_count", 1) ?: 1)
        val tvCount = TextView(context)
        // The total is the plan price parsed as a whole number times the count: a price of "150"
        // with count 3 shows 450. A missing plan, or a price that is not a whole number, gives 0,
        // and a missing currency gives an empty string.
        val show = {
            tvCount.text = getString(R.string.match_count_price, plan?.currency ?: "", (plan?.planPrice?.toIntOrNull() ?: 0) * count, count)
        }
        show()
        val row = LinearLayout(context).apply {
            // Minus stops at one, but the label is redrawn even when the count did not change.
            addView(Button(context).apply { text = "-"; setOnClickListener { if (count > 1) count--; show() } })
            addView(tvCount)
            addView(Button(context).apply { text = "+"; setOnClickListener { count++; show() } })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = getString(R.string.select_match_count) })
            addView(row)
            addView(Button(context).apply {
                text = getString(R.string.done)
                setOnClickListener {
                    // A host that is none of these activities gets no count, and the sheet still
                    // closes.
                    when (val host = activity) {
                        is LiveStreamLandingActivityKtV1 -> host.updateMatchCount(count)
                        is ScoreTickerLandingActivityKtV1 -> host.updateMatchCount(count)
                        is ScoreTickerLandingActivityKt -> host.updateMatchCount(count)
                        is LiveStreamPlansActivityKt -> host.updateMatchCount(count)
                    }
                    dismiss()
                }
            })
        }
    }
}

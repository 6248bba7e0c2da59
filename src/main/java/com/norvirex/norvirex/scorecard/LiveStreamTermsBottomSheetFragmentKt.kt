/*
 * Builds the terms sheet in code, without a layout file: a vertical LinearLayout with a heading
 * and a text view that renders the terms as HTML. The terms come from a Parcelable argument
 * holding either landing model.
 */
package com.norvirex.norvirex.scorecard

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.LiveStreamLandingModel
import com.norvirex.norvirex.model.LiveStreamLandingModelV1

/** Bottom sheet with the live streaming terms that the landing's data ("extra_live_streaming_data") holds. */
class LiveStreamTermsBottomSheetFragmentKt : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16dp converted to pixels, for example 32 at density 2.0; the same padding is used on all
        // four sides.
        val padding = (16 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { text = getString(R.string.terms_conditions); textSize = 18f })
            // The v1 landing and the older plans screen each hand on their own landing data.
            val terms = when (val landing = arguments?.getParcelable<android.os.Parcelable>("extra_live_streaming_data")) {
                is LiveStreamLandingModelV1 -> landing.terms
                is LiveStreamLandingModel -> landing.terms
                else -> null
            }
            // With no argument, or a Parcelable of another type, terms is null and the sheet shows
            // an empty body under the heading.
            addView(TextView(context).apply { text = Html.fromHtml(terms ?: "") })
        }
    }
}

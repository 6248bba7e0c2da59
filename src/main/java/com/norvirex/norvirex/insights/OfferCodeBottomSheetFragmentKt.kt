/*
 * Shows a LimitedOfferDataModel passed as the serializable "extra_offer" argument, with its title
 * and description rendered from HTML and its code as plain text.
 */
package com.norvirex.norvirex.insights

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.LimitedOfferDataModel

/** A partner offer's promo code with its title and description. */
class OfferCodeBottomSheetFragmentKt : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_offer_code, container, false)
        // The argument must be set through newInstance; without it, the cast of null throws.
        val offer = requireArguments().getSerializable("extra_offer") as LimitedOfferDataModel
        // A null title or description becomes empty text before it is passed to Html.fromHtml.
        view.findViewById<TextView>(R.id.tvOfferTitle).text = Html.fromHtml(offer.title ?: "")
        view.findViewById<TextView>(R.id.tvOfferCode).text = offer.code
        view.findViewById<TextView>(R.id.tvOfferDescription).text = Html.fromHtml(offer.description ?: "")
        return view
    }

    companion object {
        fun newInstance(offer: LimitedOfferDataModel) = OfferCodeBottomSheetFragmentKt().apply {
            arguments = Bundle().apply { putSerializable("extra_offer", offer) }
        }
    }
}

/*
 * Shows the sponsor banner bitmap held by the hosting AddTournamentSponsorActivityKt in a dialog
 * with a close button. The bitmap is read once, when the view is created, so a banner changed
 * while the dialog is open does not appear until the dialog is opened again.
 */
package com.norvirex.norvirex.tournament

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.norvirex.norvirex.R

/** The sponsor banner as AddTournamentSponsorActivityKt last captured it (bannerBitmap), full width. */
class AddSponsorPreviewBannerFragmentKt : DialogFragment() {

    companion object {
        fun newInstance() = AddSponsorPreviewBannerFragmentKt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_add_sponsor_preview_banner, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast ties this dialog to AddTournamentSponsorActivityKt; under any other host
        // activity it throws.
        view.findViewById<ImageView>(R.id.ivBannerPreview)
            .setImageBitmap((activity as AddTournamentSponsorActivityKt).bannerBitmap)
        view.findViewById<View>(R.id.btnClosePreview).setOnClickListener { dismiss() }
    }
}

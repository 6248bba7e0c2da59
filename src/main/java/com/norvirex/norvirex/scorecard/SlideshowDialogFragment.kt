/*
 * Shows the media in the "images" argument as swipeable full-screen pages. onCreate sets a
 * title-less full-screen style before any view exists. onCreateView drops the items whose mediaId
 * is -1 and builds an inline PagerAdapter over the rest. It returns the ViewPager itself as the
 * dialog's whole view, and each page is an ImageView that is created when the pager asks for it
 * and removed when the pager destroys it.
 */
package com.norvirex.norvirex.scorecard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.Media
import java.io.File

/** Full-screen slideshow of the photos in the "images" argument, opened at "position". */
class SlideshowDialogFragment : DialogFragment() {
    companion object {
        fun newInstance() = SlideshowDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val images = arguments?.getParcelableArrayList<Media>("images").orEmpty().filter { it.mediaId != -1 }
        val pager = ViewPager(requireContext())
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                val url = images[position].mediaUrl
                // A URL that starts with "/" is taken as a local file path and loaded by Glide
                // from that File. Anything else, null included, goes through
                // Utils.setImageFromUrl.
                if (url?.startsWith("/") == true) Glide.with(image).load(File(url)).into(image)
                else Utils.setImageFromUrl(container.context, url, image, false, false, -1, false, null, "", "")
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        // This is set after the adapter is attached, so the pager already has pages to move to.
        // With no "position" argument, or no arguments at all, it opens on the first page.
        pager.currentItem = arguments?.getInt("position") ?: 0
        return pager
    }
}

/*
 * Pages a listing's photos. Each page is an ImageView made on demand, added to the container and
 * returned as the page's key. That is why isViewFromObject compares identity and destroyItem
 * removes that same view.
 */
package com.norvirex.norvirex.booking

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.Media

/** The pages of a listing's photos: one image each, from the media's URL. */
class ImagePagerAdapter(context: Context?, private val mediaList: List<Media>?) : PagerAdapter() {
    /**
     * A null context fails here, at construction.
     */
    private val context: Context = context!!
    /** The server folder of the images (e.g. "marketplace/"). */
    var bucket: String = ""

    /**
     * A null list gives zero pages, so instantiateItem is not reached and its !! holds.
     */
    override fun getCount() = mediaList?.size ?: 0

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.contentDescription = mediaList!![position].mediaUrl
        // bucket is read each time a page is created, so set it before the pager builds its pages.
        Utils.setImageFromUrl(context, mediaList[position].mediaUrl, image, true, false, -1, false, null, "", bucket)
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}

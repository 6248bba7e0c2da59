/*
 * Pages a list of InsightVideos in a ViewPager. The adapter builds one ImageView per item when the
 * pager asks for it and removes it from the container when the pager destroys that page.
 */
package com.norvirex.norvirex.scorecard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.InsightVideos

/** Pages of help or example media: each page shows its medium's image. */
class StreamHelpVideoAdapter(private val mediaList: List<InsightVideos>, private val context: Context, private val centerCrop: Boolean) : PagerAdapter() {
    override fun getCount() = mediaList.size

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        // The item's title becomes the image's accessibility description.
        image.contentDescription = mediaList[position].title
        // The centerCrop flag from the constructor is passed to the image load of every page.
        Utils.setImageFromUrl(context, mediaList[position].mediaUrl, image, centerCrop, false, -1, false, null, "", "")
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}

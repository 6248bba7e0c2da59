/*
 * Supplies ViewPager pages describing what a live stream purchase includes, with one page per item
 * in liveHelpVideo. Each page's layout depends on the item's itemType: type 1 is a title-only
 * page, and type 2 is a media card with title, description, image and optional footer.
 * getPageWidth makes title-only pages narrower than media pages. Because each inflated view is
 * itself the page key, destroyItem can remove it directly.
 */
package com.norvirex.norvirex.premium

import android.content.Context
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ProChildABTesting

class LiveStreamWhatYouGetAdapterKt(
    var liveHelpVideo: List<ProChildABTesting>?,
    var context: Context,
    var isYoutube: Boolean

) : PagerAdapter() {

    /**
     * Matches instantiateItem, which returns the page view itself as the key object.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * The fraction is of the pager's width: a type 1 page takes 0.65 of it, while any other type
     * or a null item takes 0.9.
     */
    override fun getPageWidth(position: Int): Float {
        return if (liveHelpVideo?.get(position)?.itemType==1){
            0.65f
        }else{
            0.9f
        }
    }

    /**
     * The list must be non-null by the time the pager asks for the count, or this throws.
     */
    override fun getCount(): Int {
        return liveHelpVideo!!.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.raw_live_stream_get_section_item_media,
            container,false)
        val tvTitle=view.findViewById<View>(com.norvirex.stpl.R.id.tvTitle) as TextView
        val tvTitleTwo=view.findViewById<View>(R.id.tvTitleTwo) as TextView
        val tvDescription=view.findViewById<View>(com.norvirex.stpl.R.id.tvDescription) as TextView
        val imgMedia=view.findViewById<View>(com.norvirex.stpl.R.id.imgMedia) as ImageView
        val cardMedia=view.findViewById<View>(R.id.cardMedia) as CardView
        val tvFooterNote=view.findViewById<View>(com.norvirex.stpl.R.id.tvFooterNote) as TextView
        val model=liveHelpVideo?.get(position)

        // Each page takes half of the screen width
        val pager_param: ViewGroup.LayoutParams = view.getLayoutParams()
        val deviceDisplay: DisplayMetrics? =context.getResources().getDisplayMetrics()
        val display_width:Int = deviceDisplay?.widthPixels ?: 0
        // Integer arithmetic truncates the result, so a 1080 px or a 1081 px display both give
        // 540. With no display metrics the width becomes 0.
        val webview_width:Int = display_width*50/100
        pager_param.width = webview_width
        // An itemType other than 1 or 2 leaves the inflated layout unchanged.
        if (model?.itemType==1){
            tvTitleTwo.text=Html.fromHtml(model.title)
            // INVISIBLE rather than GONE keeps the media card's space in the layout.
            cardMedia.visibility=View.INVISIBLE
            tvTitleTwo.visibility=View.VISIBLE
        }else if (model?.itemType==2) {
            cardMedia.visibility=View.VISIBLE
            tvTitleTwo.visibility=View.GONE

            tvTitle.text=Html.fromHtml(model.title)
            tvDescription.text=Html.fromHtml(model.description)
            if (model.media != null) {
                Utils.setImageFromUrl(context, model.media,
                    imgMedia, false, false, -1,false,null,"","")
            } else {
                imgMedia.setImageResource(R.drawable.ic_placeholder_player)
            }

            // A null or empty footer removes the view entirely, so it leaves no gap.
            if (model.footerNote.isNullOrEmpty()){
                tvFooterNote.visibility=View.GONE

            }else{
                tvFooterNote.visibility=View.VISIBLE
                tvFooterNote.text=Html.fromHtml(model.footerNote)
            }
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}

/*
 * Hosts a two-tab ViewPager, Photos then Videos, and each page is a YourAppMediaChildFragmentKt
 * created with the current tournamentId. setData stores the id and calls setupPager. It must run
 * after onCreateView, because every view lookup goes through requireView. The first setupPager
 * call builds the adapter and links the tabs to the pager. Later calls only re-run initFragment
 * for the current page. initFragment requests a page's content once, then caches that child in
 * photosStatsChildFragmentKt or videosStatsChildFragmentKt, so switching tabs again does not
 * reload it.
 */
package com.norvirex.norvirex.tournament

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norvirex.norvirex.R
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout

class YourAppMediaParentFragmentKt : Fragment(), TabLayout.OnTabSelectedListener {
    /**
     * Page index for the delayed first load. It is never changed, so that load always targets page
     * 0 (Photos).
     */
    internal var position = 0
    val RC_FILTER = 501
    /**
     * Read only when the child fragments are created. A later setData does not pass a new id to
     * children that already exist.
     */
    private var tournamentId: Int = 0
    internal var adapter: CommonPagerAdapter? = null
    /**
     * A non-null value means this page's first content request has already been made.
     */
    var videosStatsChildFragmentKt: YourAppMediaChildFragmentKt? = null
    var photosStatsChildFragmentKt: YourAppMediaChildFragmentKt? = null

    companion object{
        fun newInstance(ballType: String?): YourAppMediaParentFragmentKt {
            return YourAppMediaParentFragmentKt()
        }

    }

    /**
     * Makes the tab strip visible and hides the no-internet panel, the collapsing toolbar and
     * lnr_top of the activity_matches layout. It runs from onViewCreated.
     */
    fun showTabsHideOthers() {
        requireView().findViewById<TabLayout>(R.id.tabLayoutMatches).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.lnr_top).visibility = View.GONE

    }


     fun setupPager() {
        if (adapter == null) {
            adapter = CommonPagerAdapter(childFragmentManager, requireView().findViewById<TabLayout>(R.id.tabLayoutMatches).tabCount)
            // Fixed mode gives both tabs equal width instead of scrolling.
            requireView().findViewById<TabLayout>(R.id.tabLayoutMatches).tabMode = TabLayout.MODE_FIXED
            // Photos is added first, so it becomes page 0, the page loaded by the delayed
            // initFragment(position) call below.
            adapter?.addFragment(

                YourAppMediaChildFragmentKt.newInstance(
                    "PHOTOS",
                    tournamentId

                ), getString(R.string.tab_title_photos)
            )
            adapter?.addFragment(
                YourAppMediaChildFragmentKt.newInstance(
                    "VIDEOS",
                    tournamentId
                ), getString(R.string.videos)
            )
            requireView().findViewById<ViewPager>(R.id.pagerMatches).addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.tabLayoutMatches))
            )
            requireView().findViewById<ViewPager>(R.id.pagerMatches).adapter = adapter
            // The limit equals the page count (2 here), so neither child is destroyed when the
            // user swipes away. The fallback of 2 applies only when count is null.
            requireView().findViewById<ViewPager>(R.id.pagerMatches).offscreenPageLimit = if (adapter != null) adapter?.count ?: 2 else 2
            requireView().findViewById<TabLayout>(R.id.tabLayoutMatches).setupWithViewPager(
                requireView().findViewById<ViewPager>(R.id.pagerMatches)
            )

            // Selecting a tab moves the pager and triggers that page's first load through
            // onTabSelected.
            requireView().findViewById<TabLayout>(R.id.tabLayoutMatches).addOnTabSelectedListener(this)
            // The first load runs 500 ms later on the main thread, after the pager has its
            // adapter.
            Handler(Looper.getMainLooper()).postDelayed( {
                initFragment(position)
            },500)

        } else {
            // For example, with the Videos page showing and already cached, this call does
            // nothing. An uncached page gets its first request here.
            initFragment(requireView().findViewById<ViewPager>(R.id.pagerMatches).currentItem)
        }
    }

     fun initFragment(position: Int) {
        // A null adapter or fragment gives a null mediaType, and then neither branch runs.
        val mediaType = (adapter?.getFragment(position) as YourAppMediaChildFragmentKt?)?.mediaType
        if (mediaType == "PHOTOS") {
            if (photosStatsChildFragmentKt == null) {
                photosStatsChildFragmentKt =
                    adapter?.getFragment(position) as YourAppMediaChildFragmentKt?
                photosStatsChildFragmentKt?.getYourWebPhotoStaticContent(
                    null,
                    null,
                    true
                )
            }
        } else if (mediaType == "VIDEOS") {
            if (videosStatsChildFragmentKt == null) {
                videosStatsChildFragmentKt =
                    adapter?.getFragment(position) as YourAppMediaChildFragmentKt?
                videosStatsChildFragmentKt?.getYourWebVideoStaticContent(
                    null,
                    null,
                    true
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_matches, container, false)
    }

    fun onViewReady() {
    }

    override fun onStop() {
        super.onStop()
    }

fun setData(tournamentId: Int){
    this.tournamentId = tournamentId
    setupPager()
}


    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Keeps the pager in step with the tab, then lazily loads that page.
        requireView().findViewById<ViewPager>(R.id.pagerMatches).currentItem = tab!!.position
        initFragment(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showTabsHideOthers()
        onViewReady()

    }
}

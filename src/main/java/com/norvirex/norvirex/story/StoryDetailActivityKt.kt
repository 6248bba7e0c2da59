/*
 * Shows the stories passed in the launching intent under "extra_story" as swipeable pages with a
 * cube transition, and marks each story viewed once its page starts. onCreate sets the
 * orientation, inflates the layout and calls loadStories, which builds one fragment per supported
 * type code and then hands the adapter to setupViewPager. Page selection and a delayed first start
 * both go through initFragment. Back press, a completed pull-down and running past the last page
 * all end in onPullCompleted, which returns the list with its updated viewed flags as the result.
 */
package com.norvirex.norvirex.story

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.viewpager.widget.ViewPager

import com.norvirex.android.util.CubeTransformer
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CustomViewPager
import com.norvirex.android.view.PullDownLayout
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.model.StoryHome
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.orhanobut.logger.Logger

import java.util.ArrayList

class StoryDetailActivityKt : ScreenCaptureActivity() {


    internal var handler: Handler? = null
    internal var adapter: CommonPagerAdapter? = null

    var currentPosition = 0
    var listStories: ArrayList<StoryHome> = ArrayList()
    /**
     * Maps a page position to its index in listStories, because stories with unsupported type
     * codes get no page; for type codes [1, 5, 4], pages 0 and 1 map to indices 0 and 2.
     */
    private val pageStoryIndex: ArrayList<Int> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate runs.
        setScreenOrientation()
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        setContentView(R.layout.activity_player_yearly_innings)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        loadStories()

        initPullDownCallback()

    }

    private fun initPullDownCallback() {
        findViewById<PullDownLayout>(R.id.haulerView).setCallback(object : PullDownLayout.Callback {

            override fun onPullStart() {
                handlePullStart()

            }

            override fun onPull(progress: Float) {
            }

            override fun onPullCancel() {
                handlePullCancel()
            }

            override fun onPullComplete() {
                onPullCompleted()
            }


        })
    }

    private fun handlePullStart() {

    }

    public fun handlePullCancel() {

    }


    private fun loadStories() {
        // A missing extra gives an empty list, which means no pages, so initFirstFragment then
        // starts nothing.
        listStories = intent.extras?.getParcelableArrayList("extra_story") ?: ArrayList()
        adapter = CommonPagerAdapter(this.supportFragmentManager, 0)
        for (i in 0 until listStories.size) {
            val home = listStories[i]
            val bundle = Bundle()
            bundle.putParcelable("extra_story", home)
            val typeCode = home.typeCode
            // Type codes shown with the common story page
            val isCommonStoryView =
                typeCode == 1 || typeCode == 2 ||
                        typeCode == 3 || typeCode == 6 ||
                        typeCode in 22..25
            // These codes also use StoryCommonFragmentKt, so both flags lead to the same branch
            // below.
            val isPowerMaxStory = typeCode in 8..20

            // Only these codes and 4 get a page. pageStoryIndex maps each page position to its
            // listStories index, which initFragment uses.
            if (isCommonStoryView || isPowerMaxStory) {
                adapter?.addFragmentWithBundle(StoryCommonFragmentKt(), bundle, "")
                pageStoryIndex.add(i)
            } else if (typeCode == 4) {
                adapter?.addFragmentWithBundle(StoryMatchResultFragmentKt(), bundle, "")
                pageStoryIndex.add(i)
            }
        }
        setupViewPager()
    }

    private fun setScreenOrientation() {
        try {
            // Orientation is left unspecified on Android O, portrait otherwise
            requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupViewPager() {
        findViewById<CustomViewPager>(R.id.viewPagerStories).adapter = adapter
        // Keeps one page on each side of the current page alive.
        findViewById<CustomViewPager>(R.id.viewPagerStories).offscreenPageLimit = 1
        findViewById<CustomViewPager>(R.id.viewPagerStories).clipToPadding = false
        findViewById<CustomViewPager>(R.id.viewPagerStories).setPagingEnabled(true)
        findViewById<CustomViewPager>(R.id.viewPagerStories).setPageTransformer(true, CubeTransformer())

        findViewById<CustomViewPager>(R.id.viewPagerStories).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {

            }

            override fun onPageSelected(i: Int) {
                initFragment(i)
            }
        })

        // ViewPager does not call onPageSelected for the page shown first, so page 0 is started
        // here after a one-second delay.
        Handler().postDelayed({ initFirstFragment() }, 1000)

    }

    private fun initFirstFragment() {
        // Skips the start if the activity began finishing during the delay or there are no pages.
        if (!this.isFinishing && (adapter?.count ?: 0) > 0)
            initFragment(0)

    }



    fun hideProgressBar() {
        Logger.d("Hide Progressbar")
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    /**
     * Starts the story on page i and marks the story shown on that page as viewed, so the list sent
     * back in onPullCompleted carries the viewed flags.
     */
    fun initFragment(i: Int) {
        // onComplete reads this position to decide whether to advance or close.
        currentPosition = i
        println(" position $i")
        val fragment = adapter?.getFragment(i)
        if (fragment is StoryCommonFragmentKt) {
            fragment.startStory()
        } else if (fragment is StoryMatchResultFragmentKt) {
            fragment.startStory()
        }
        // getOrNull leaves listStories unchanged for a position that has no mapped story.
        pageStoryIndex.getOrNull(i)?.let { listStories[it].viewed = 1 }
    }


    /**
     * Back press returns the result list through onPullCompleted instead of finishing without it.
     */
    override fun onBackPressed() {
        onPullCompleted()
    }

    /**
     * Moves to the next page with animation, or closes on the last page; with 3 pages and
     * currentPosition 2, the check 2 < 2 fails and onPullCompleted runs.
     */
    fun onComplete() {
        Logger.d("Change story")
        findViewById<CustomViewPager>(R.id.viewPagerStories)?.let {
            if (currentPosition < adapter?.count!! - 1) {
                findViewById<CustomViewPager>(R.id.viewPagerStories).setCurrentItem(currentPosition + 1, true)
            } else {
                onPullCompleted()
            }
        } ?: onPullCompleted()
    }

    /**
     * The returned list holds every story passed in, with viewed set to 1 for each one whose page
     * was started.
     */
    fun onPullCompleted() {
        val intent = Intent()
        intent.putExtra("extra_story", listStories)
        setResult(Activity.RESULT_OK, intent)
        Utils.finishActivityBottom(this)
    }
}

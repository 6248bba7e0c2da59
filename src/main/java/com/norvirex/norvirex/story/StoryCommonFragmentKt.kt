/*
 * Shows one story with a single-segment progress bar of 5000 ms, which runs only once startStory
 * is called. When the segment ends, onComplete passes the event to the hosting
 * StoryDetailActivityKt. Subclasses extend onViewCreated and read story after calling super.
 */
package com.norvirex.norvirex.story

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.StoryHome
import jp.shts.android.storiesprogressview.StoriesProgressView

/** One story page: its title and text under a progress bar; at its end the pager moves on. */
open class StoryCommonFragmentKt : Fragment(), StoriesProgressView.StoriesListener {
    /**
     * Set in onViewCreated from the extra_story argument; it is null when that argument is
     * missing, and both texts are then left empty.
     */
    var story: StoryHome? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_story, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        story = arguments?.getParcelable("extra_story")
        view.findViewById<TextView>(R.id.tvStoryTitle).text = story?.title
        view.findViewById<TextView>(R.id.tvStoryDescription).text = story?.description
        val progress = view.findViewById<StoriesProgressView>(R.id.storiesProgress)
        progress.setStoriesCount(1)
        progress.setStoryDuration(5000L)
        progress.setStoriesListener(this)
    }

    fun startStory() {
        // Nothing starts unless the host is a StoryDetailActivityKt, which first hides its loading
        // indicator.
        val activity = activity as? StoryDetailActivityKt ?: return
        activity.hideProgressBar()
        view?.findViewById<StoriesProgressView>(R.id.storiesProgress)?.startStories()
    }

    override fun onNext() {}

    override fun onPrev() {}

    override fun onComplete() {
        (activity as? StoryDetailActivityKt)?.onComplete()
    }

    override fun onDestroyView() {
        // Stops the progress view before the fragment's view is torn down.
        view?.findViewById<StoriesProgressView>(R.id.storiesProgress)?.destroy()
        super.onDestroyView()
    }
}

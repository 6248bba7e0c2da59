/*
 * Adds a list of badges below the common story page, taken from the story that the parent fragment
 * loads.
 */
package com.norvirex.norvirex.story

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.R

/** A match-result story: the common page plus the badges its players unlocked. */
class StoryMatchResultFragmentKt : StoryCommonFragmentKt() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first because it reads story from the arguments, which the badge list below
        // needs; a missing story gives an empty list.
        super.onViewCreated(view, savedInstanceState)
        val badges = view.findViewById<RecyclerView>(R.id.rvBadges)
        badges.visibility = View.VISIBLE
        badges.layoutManager = LinearLayoutManager(requireContext())
        badges.adapter = StoryMatchBadgesAdapterKt(requireContext(), story?.badges ?: listOf())
    }
}

package com.norvirex.norvirex.search

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The search of players and teams ("extra_search_type"): not in this checkout, so only its titled screen. */
class SearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.search_or_add_from_network)
    }
}

package com.norvirex.norvirex.tournament

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Sets a tournament match's round and group. Not in this part of the app: the shortest screen that opens. */
class MapRoundsGroupsActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_round_group)
    }
}

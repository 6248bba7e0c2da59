package com.norvirex.norvirex.tournament

import com.norvirex.norvirex.BaseActivity

/** The tournament filter is not in this checkout: the shortest screen that opens, titled by the manifest. */
class TournamentFilterActivity : BaseActivity()

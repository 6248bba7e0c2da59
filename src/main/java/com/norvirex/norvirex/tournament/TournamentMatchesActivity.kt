package com.norvirex.norvirex.tournament

import com.norvirex.norvirex.BaseActivity

/** A tournament's matches are not in this checkout: the shortest screen that opens, titled by the manifest. */
class TournamentMatchesActivity : BaseActivity()

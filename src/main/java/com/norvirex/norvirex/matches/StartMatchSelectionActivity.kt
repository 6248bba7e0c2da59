package com.norvirex.norvirex.matches

import com.norvirex.norvirex.BaseActivity

/** Choosing the tournament of a new match is not in this checkout: the shortest screen that opens, titled by the manifest. */
class StartMatchSelectionActivity : BaseActivity()

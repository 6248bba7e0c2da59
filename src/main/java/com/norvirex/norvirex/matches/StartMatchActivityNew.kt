package com.norvirex.norvirex.matches

import com.norvirex.norvirex.BaseActivity

/** Starting a match is not in this checkout: the shortest screen that opens, titled by the manifest. */
class StartMatchActivityNew : BaseActivity()

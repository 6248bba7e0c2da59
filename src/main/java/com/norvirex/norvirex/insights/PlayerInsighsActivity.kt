package com.norvirex.norvirex.insights

import com.norvirex.norvirex.BaseActivity

/** Player insights is not in this checkout: the shortest screen that opens, titled by the manifest. */
class PlayerInsighsActivity : BaseActivity()

package com.norvirex.norvirex.insights

import com.norvirex.norvirex.BaseActivity

/** Pro help videos is not in this checkout: the shortest screen that opens, titled by the manifest. */
class InsightsHelpVideosActivityKt : BaseActivity()

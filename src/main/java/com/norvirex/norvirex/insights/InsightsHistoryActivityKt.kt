package com.norvirex.norvirex.insights

import com.norvirex.norvirex.BaseActivity

/** Insights history is not in this checkout: the shortest screen that opens, titled by the manifest. */
class InsightsHistoryActivityKt : BaseActivity()

package com.norvirex.norvirex

/** A news article is not in this checkout: the shortest screen that opens, titled by the manifest. */
class NewsDetailActivity : BaseActivity()

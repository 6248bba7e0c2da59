package com.norvirex.norvirex

/** Global search is not in this checkout: the shortest screen that opens, titled by the manifest. */
class GlobalSearchActivityV1 : BaseActivity()

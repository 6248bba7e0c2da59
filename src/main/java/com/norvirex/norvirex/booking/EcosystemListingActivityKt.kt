package com.norvirex.norvirex.booking

import com.norvirex.norvirex.BaseActivity

/** Cricket ecosystem is not in this checkout: the shortest screen that opens, titled by the manifest. */
class EcosystemListingActivityKt : BaseActivity()

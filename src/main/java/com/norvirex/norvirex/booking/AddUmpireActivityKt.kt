package com.norvirex.norvirex.booking

import com.norvirex.norvirex.BaseActivity

/** The umpire's edit form is not in this checkout: the shortest screen that opens, titled by the manifest. */
class AddUmpireActivityKt : BaseActivity()

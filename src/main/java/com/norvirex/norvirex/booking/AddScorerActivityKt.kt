package com.norvirex.norvirex.booking

import com.norvirex.norvirex.BaseActivity

/** The scorer's edit form is not in this checkout: the shortest screen that opens, titled by the manifest. */
class AddScorerActivityKt : BaseActivity()

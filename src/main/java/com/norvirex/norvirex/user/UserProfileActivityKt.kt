package com.norvirex.norvirex.user

import com.norvirex.norvirex.BaseActivity

/** User profile is not in this checkout: the shortest screen that opens, titled by the manifest. */
class UserProfileActivityKt : BaseActivity()

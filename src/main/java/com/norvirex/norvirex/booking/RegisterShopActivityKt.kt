package com.norvirex.norvirex.booking

import com.norvirex.norvirex.BaseActivity

/** The shop registration form is not in this checkout: the shortest screen that opens, titled by the manifest. */
class RegisterShopActivityKt : BaseActivity()

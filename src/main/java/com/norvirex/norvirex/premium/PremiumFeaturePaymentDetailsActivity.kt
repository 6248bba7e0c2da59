package com.norvirex.norvirex.premium

import com.norvirex.norvirex.BaseActivity

/** The payment details of premium features are not in this checkout: the shortest screen that opens, titled by the manifest. */
class PremiumFeaturePaymentDetailsActivity : BaseActivity()

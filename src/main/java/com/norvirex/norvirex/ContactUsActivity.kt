package com.norvirex.norvirex

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The contact-us screen, in its shortest form (the first commit lacks it): a titled screen. */
class ContactUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_contact_us)
    }
}

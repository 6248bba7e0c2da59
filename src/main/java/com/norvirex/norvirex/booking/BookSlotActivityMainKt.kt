package com.norvirex.norvirex.booking

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** The booking of a ground's slot, in its shortest form (the first commit lacks it): a titled screen. */
class BookSlotActivityMainKt : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_book_slot)
    }
}

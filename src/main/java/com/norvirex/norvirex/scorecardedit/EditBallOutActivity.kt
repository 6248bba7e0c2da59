package com.norvirex.norvirex.scorecardedit

import android.os.Bundle
import com.norvirex.norvirex.R

/** Edits a ball on which a batsman was out: its runs, as EditBallActivity does. */
class EditBallOutActivity : EditBallActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_edit_out_ball)
    }
}

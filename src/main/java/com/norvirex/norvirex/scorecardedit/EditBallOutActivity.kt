package com.norvirex.norvirex.scorecardedit

import android.os.Bundle
import android.widget.Spinner
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.OverBall

/** Edits a ball on which a batsman was out, as EditBallActivity does, and how he was out (the app's dismissal types). */
class EditBallOutActivity : EditBallActivity() {
    private val dismissTypes by lazy { NorviRex.getApp().database.dismissTypes }
    private lateinit var dismissType: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_edit_out_ball)
    }

    override fun addFields(ball: OverBall) {
        super.addFields(ball)
        dismissType = spinner(R.string.ball_how_out, dismissTypes.map { it.type }, dismissTypes.indexOfFirst { it.id == ball.dismissTypeId })
    }

    override fun pick(ball: OverBall) {
        super.pick(ball)
        ball.dismissTypeId = dismissTypes[dismissType.selectedItemPosition].id
    }
}

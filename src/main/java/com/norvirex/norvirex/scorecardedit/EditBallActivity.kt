package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.OverBall

/**
 * Edits a ball of the scorecard ("extra_ball_statistics"): a tap on a run count gives the ball
 * those runs and returns it, marked edited, with its "position" and "extra_parent_position".
 */
open class EditBallActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_edit_ball)
        val ball = intent.getParcelableExtra<OverBall>("extra_ball_statistics")!!
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply { text = getString(R.string.ball_runs, ball.ball, ball.run) })
        for (run in 0..6) {
            layout.addView(Button(this).apply {
                text = run.toString()
                setOnClickListener {
                    ball.run = run
                    ball.isBoundry = if (run == 4 || run == 6) 1 else 0
                    ball.isEdit = true
                    setResult(Activity.RESULT_OK, Intent(intent).putExtra("extra_ball_statistics", ball))
                    finish()
                }
            })
        }
        setContentView(layout)
    }
}

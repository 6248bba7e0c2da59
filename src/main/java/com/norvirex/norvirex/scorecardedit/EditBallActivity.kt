package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.OverBall

/**
 * Edits a ball of the scorecard ("extra_ball_statistics"): its extra (one of the app's extra types, or
 * none) and the extra's runs are picked first; a tap on a run count then gives the ball those runs and
 * returns it, marked edited, with its "position" and "extra_parent_position".
 */
open class EditBallActivity : BaseActivity() {
    private lateinit var layout: LinearLayout
    private val extraTypes by lazy { NorviRex.getApp().database.extraTypes }
    private lateinit var extraType: Spinner
    private lateinit var extraRuns: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_edit_ball)
        val ball = intent.getParcelableExtra<OverBall>("extra_ball_statistics")!!
        layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply { text = getString(R.string.ball_runs, ball.ball, ball.run) })
        addFields(ball)
        for (run in 0..6) {
            layout.addView(Button(this).apply {
                text = run.toString()
                setOnClickListener {
                    ball.run = run
                    ball.isBoundry = if (run == 4 || run == 6) 1 else 0
                    pick(ball)
                    ball.isEdit = true
                    setResult(Activity.RESULT_OK, Intent(intent).putExtra("extra_ball_statistics", ball))
                    finish()
                }
            })
        }
        setContentView(layout)
    }

    /** The ball's fields that are picked before its runs: its extra and the extra's runs. */
    protected open fun addFields(ball: OverBall) {
        extraType = spinner(R.string.ball_extra, listOf(getString(R.string.ball_no_extra)) + extraTypes.map { it.type },
            extraTypes.indexOfFirst { it.id == ball.extraTypeId } + 1)
        extraRuns = spinner(R.string.ball_extra_runs, (0..maxOf(6, ball.extraRun)).map { it.toString() }, ball.extraRun)
    }

    /** Gives the ball the fields picked (no extra: no extra runs). */
    protected open fun pick(ball: OverBall) {
        val type = extraTypes.getOrNull(extraType.selectedItemPosition - 1)
        ball.extraTypeId = type?.id ?: 0
        ball.extraTypeCode = type?.code
        ball.extraRun = if (type == null) 0 else extraRuns.selectedItemPosition
    }

    /** Adds a labelled drop-down of the items, on the one at [selected]. */
    protected fun spinner(label: Int, items: List<String>, selected: Int): Spinner {
        layout.addView(TextView(this).apply { setText(label) })
        return Spinner(this).apply {
            adapter = ArrayAdapter(this@EditBallActivity, android.R.layout.simple_spinner_dropdown_item, items)
            setSelection(selected)
            layout.addView(this)
        }
    }
}

package com.norvirex.norvirex.scorecard

import android.os.Bundle
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R

/** A match's scoring settings ("match_id", "match_overs", "extra_setting_type"): not in this checkout, so only its titled screen. */
class MatchSettingsActivityKt : MultiLingualBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_match_settings)
    }
}

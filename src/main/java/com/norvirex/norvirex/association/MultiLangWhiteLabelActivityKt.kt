/*
 * Lets the user pick the app guide language from a list and returns it to the caller. onCreate
 * builds the list with MultiLangAdapterKt, wires the Apply and Cancel buttons to the top-level
 * lambdas at the bottom, and records each tapped row in filterData. Apply needs that field set: it
 * saves the chosen id to preferences and returns the name as a result, and otherwise it shows an
 * error bar.
 */
package com.norvirex.norvirex.association

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FilterModel
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_multi_language_whitelabel.*

class MultiLangWhiteLabelActivityKt : BaseActivity() {
    private var languageAdapter: MultiLangAdapterKt? = null
    // Row highlighted at start-up. It only affects the adapter's highlight and leaves filterData
    // null, so Apply still needs a tap first.
    internal var defaultSelection = 0
    var filterData: FilterModel? = null
    private var filterModels: ArrayList<FilterModel>? = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_language_whitelabel)
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_select_language)
        setupLanguageList()
        btnApplyFilter.setOnClickListener(onApplyClicked(this@MultiLangWhiteLabelActivityKt))
        btnCancel.setOnClickListener(onCancelClicked(this@MultiLangWhiteLabelActivityKt))

        rvLanguege.addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                    // The highlight and the stored choice both come from the tapped position,
                    // keeping what is shown in step with what Apply saves.
                    languageAdapter?.setPlayerSelect(position)
                    filterData = languageAdapter?.data?.get(position)
                    Logger.d("Language is:-" + filterData!!.name)
                }
            })
    }

    private fun setupLanguageList() {
        // The list gets exactly one English entry. Its id is "en" and its flag is true when the
        // current guide language equals "en" ignoring case, and otherwise its id is "1" and its
        // flag is false.
        filterModels!!.add(
            if (Utils.getAppGuideLanguage(this@MultiLangWhiteLabelActivityKt).equals("en", true)) FilterModel(
                "en",
                getString(R.string.english),
                true
            ) else FilterModel("1", getString(R.string.english), false)
        )
        rvLanguege.layoutManager = LinearLayoutManager(this@MultiLangWhiteLabelActivityKt, RecyclerView.VERTICAL, false)
        languageAdapter = MultiLangAdapterKt(R.layout.raw_selelct_multi_language, filterModels!!, this@MultiLangWhiteLabelActivityKt)
        languageAdapter?.selectionIndex = defaultSelection
        rvLanguege?.adapter = languageAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this)
    }
}

private fun onApplyClicked(activity: MultiLangWhiteLabelActivityKt): (View) -> Unit {
    return {
        // The id goes to the shared preference key pref_key_app_guide_language, while the result
        // intent carries the display name under the same key, and then the activity closes with
        // RESULT_OK.
        if (activity.filterData != null) {
            val intent = Intent()
            PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).putString(
                "pref_key_app_guide_language",
                activity.filterData?.id
            )
            intent.putExtra("pref_key_app_guide_language", activity.filterData!!.name)
            activity.setResult(Activity.RESULT_OK, intent)
            Utils.finishActivitySlide(activity)
        } else {
            activity.showBottomErrorBar(activity.getString(R.string.error_select_language))
        }
    }
}

/**
 * No result is set here and no preference is written.
 */
private fun onCancelClicked(activity: MultiLangWhiteLabelActivityKt): (View) -> Unit {
    return {
        Utils.finishActivitySlide(activity)
    }
}

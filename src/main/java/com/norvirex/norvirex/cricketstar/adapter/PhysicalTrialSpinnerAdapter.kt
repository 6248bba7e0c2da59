/*
 * An ArrayAdapter of TrialLocationModel items for a spinner. It writes each item's locationName
 * into text1 instead of the item's toString.
 */
package com.norvirex.norvirex.cricketstar.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.norvirex.norvirex.model.TrialLocationModel

/** The physical-trial places of a spinner, each shown by its name (in the layouts' text1). */
class PhysicalTrialSpinnerAdapter(context: Context, resource: Int, dropDownResource: Int, items: List<TrialLocationModel>) :
    ArrayAdapter<TrialLocationModel>(context, resource, android.R.id.text1, items) {
    init {
        // Without this call, the drop-down would reuse the closed view's layout.
        setDropDownViewResource(dropDownResource)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = named(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        named(super.getDropDownView(position, convertView, parent), position)

    /**
     * super inflates or reuses the row and fills text1 from toString. This then replaces that text
     * with the name; a null name leaves the field empty.
     */
    private fun named(view: View, position: Int) = view.apply { findViewById<TextView>(android.R.id.text1).text = getItem(position)?.locationName }
}

/*
 * Spinner adapter over FilterModel items that lets ArrayAdapter inflate and recycle both the
 * closed and the drop-down views. It then overwrites the text view named by textViewResourceId
 * with the item's name instead of its toString.
 */
package com.norvirex.norvirex.filter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.norvirex.norvirex.model.FilterModel

/** Filter options of a spinner, each shown by its name. */
class FilterSpinnerAdapter(context: Context, resource: Int, textViewResourceId: Int, items: List<FilterModel>) :
    ArrayAdapter<FilterModel>(context, resource, textViewResourceId, items) {
    private val textId = textViewResourceId

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = named(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        named(super.getDropDownView(position, convertView, parent), position)

    /**
     * A null item clears the text.
     */
    private fun named(view: View, position: Int) = view.apply { findViewById<TextView>(textId).text = getItem(position)?.name }
}

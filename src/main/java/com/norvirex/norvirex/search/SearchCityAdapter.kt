/*
 * Shows city names in rows and implements Filterable so a text field can narrow the list. The
 * filter always searches a copy of the list given at construction and replaces the shown data with
 * the matches.
 */
package com.norvirex.norvirex.search

import android.content.Context
import android.widget.Filter
import android.widget.Filterable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.City

/** Lists cities by name and filters them by the typed text, always against the whole list. */
class SearchCityAdapter(val context: Context, layoutResId: Int, data: ArrayList<City>) :
    BaseQuickAdapter<City, BaseViewHolder>(layoutResId, data), Filterable {

    /**
     * Holds the constructor list because setNewData later replaces the shown data; filtering
     * against this copy lets a shorter query widen the results again.
     */
    private val allCities = ArrayList(data)

    override fun convert(holder: BaseViewHolder, item: City) {
        holder.setText(com.norvirex.stpl.R.id.tvName, item.cityName)
    }

    private val filter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Matching ignores case and trims the query; a null or blank query becomes the empty
            // string, which every name contains, so the whole list comes back.
            val query = constraint?.toString()?.lowercase()?.trim() ?: ""
            return FilterResults().apply { values = allCities.filter { it.cityName.lowercase().contains(query) } }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            setNewData(results.values as List<City>)
        }
    }

    override fun getFilter(): Filter = filter
}

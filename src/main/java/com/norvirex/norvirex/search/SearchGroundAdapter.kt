/*
 * Binds Ground rows in a quick-adapter list and filters them by name on demand. convert sets each
 * row's check icon, background colour, name, match count and distance from the Ground's fields.
 * The Filter always searches a snapshot copied in init, then writes the matches back into items,
 * which holds the data list given to the constructor, and asks for a full rebind.
 */
package com.norvirex.norvirex.search

import android.content.Context
import android.widget.Filter
import android.widget.Filterable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Ground

class SearchGroundAdapter(
    val context: Context,
    layoutResId: Int,
    data: ArrayList<Ground>,
    var isTournament: Boolean
) : BaseQuickAdapter<Ground, BaseViewHolder>(layoutResId, data), Filterable {

    /**
     * Replaced in init by the constructor's data list; publishResults empties and refills that
     * same list in place.
     */
    private var items: MutableList<Ground> = mutableListOf()
    /**
     * Copy of the data taken at construction; every search scans this copy, so a narrower query
     * after a broader one still sees all grounds.
     */
    private var filteredItems: List<Ground> = ArrayList()

    public override fun convert(holder: BaseViewHolder, item: Ground) {
        // The check icon's visibility follows isTournament; its image and the row colour follow
        // isSelected.
        holder.setGone(R.id.ivCheckView, isTournament)
        holder.setImageResource(
            R.id.ivCheckView,
            if (item.isSelected) R.drawable.player_selection_active else R.drawable.player_selection
        )

        holder.setBackgroundRes(
            com.norvirex.stpl.R.id.layMain,
            if (item.isSelected) R.color.light_green else R.color.white
        )

        holder.setText(com.norvirex.stpl.R.id.tvName, item.groundName)
        holder.setGone(com.norvirex.stpl.R.id.tvMatches, true)
        holder.setText(com.norvirex.stpl.R.id.tvMatches, item.matchCount.toString() + " Matches")
        // The visibility of both distance views depends on whether the distance text is blank.
        holder.setGone(R.id.lnrDistance, !item.distance.isNullOrBlank())
        holder.setGone(R.id.tvDistance, !item.distance.isNullOrBlank())
        holder.setText(R.id.tvDistance, item.distance + " Km")
    }

    private val filter: Filter = object : Filter() {
        public override fun performFiltering(constraint: CharSequence): FilterResults {
            val filteredList = ArrayList<Ground>()

            // An empty query restores the whole snapshot.
            if (constraint.isEmpty()) {
                filteredList.addAll(filteredItems)
            } else {
                // Case-insensitive substring match: "  Park " becomes "park", which matches a
                // ground named "Central Park".
                val filterPattern = constraint.toString().toLowerCase().trim { it <= ' ' }

                for (item in filteredItems) {
                    val groundName: String = item.groundName
                    val groundNameLower : String  = groundName.toLowerCase()
                    if (groundNameLower.contains(filterPattern)) {
                        filteredList.add(item)
                    }
                }
            }

            val filterResults = FilterResults()
            filterResults.values = filteredList
            return filterResults
        }

        public override fun publishResults(constraint: CharSequence, results: FilterResults) {
            items.clear()
            items.addAll(results.values as Collection<Ground>)
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    init {
        items = data
        filteredItems = ArrayList(items)
    }
}

/*
 * Shows the overs of one innings. Each row holds the over number, its first bowler and two
 * horizontal lists: the balls, drawn by OverBallEditScorecardAdapterKt, and the batsmen. Row views
 * get their layout managers and touch listeners once, when created, while convert swaps in fresh
 * inner adapters on every bind. Taps on a ball or batsman go to the hosting
 * ScoreboardEditActivityKt as listener calls. Each call carries the tapped item, its index inside
 * the over, the over's row position and the innings number.
 */
package com.norvirex.norvirex.scorecardedit

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.OverCommentaryData

class OverEditScorecardAdapterKt(
    layoutResId: Int,
    data: List<OverCommentaryData>?,
    mContext: ScoreboardEditActivityKt?,
    inn: Int
) : BaseQuickAdapter<OverCommentaryData, BaseViewHolder>(layoutResId, data) {

    var listner: OnMatchOverClickListner
    var context: Context
    var density: Float
    var innings: Int = 0

    /**
     * The activity passed in must be non-null, because it serves both as the context and as the
     * click listener.
     */
    init {
        this.context = mContext!!
        listner = mContext
        this.density = mContext.resources.displayMetrics.density
        innings = inn
    }

    /**
     * Listeners are added here rather than in convert, so a recycled row does not gain another
     * listener on each bind. They read viewHolder.layoutPosition at tap time, so they follow
     * whichever over the row currently shows. Despite its name, rvBatsMan holds the balls and
     * rvBowler holds the batsmen.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val viewHolder = super.onCreateDefViewHolder(parent, viewType)
        val rvBatsMan = viewHolder.getView<RecyclerView>(R.id.recycleBalls)
        val rvBowler = viewHolder.getView<RecyclerView>(R.id.recycleBatsman)

        rvBatsMan.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvBowler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        rvBatsMan.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                listner.onBallClick(
                    data[viewHolder.layoutPosition].balls!![position],
                    position,
                    viewHolder.layoutPosition,
                    innings
                )
            }
        })
        rvBowler.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                listner.onBatsmanClick(
                    data[viewHolder.layoutPosition].batsmen!![position],
                    position,
                    viewHolder.layoutPosition,
                    innings
                )
            }
        })
        return viewHolder
    }

    /**
     * data and its bowlers list must be non-null. The balls and batsmen lists go straight to the
     * inner adapters.
     */
    override fun convert(holder: BaseViewHolder, data: OverCommentaryData?) {
        val balls = data!!.balls
        val ballAdapter = OverBallEditScorecardAdapterKt(
            context,
            R.layout.raw_over_commentary_ball, balls
        )
        val batsman = data.batsmen
        val batsmanAdapter = BatsmanEditScorecardAdapterKt(
            context,
            R.layout.raw_over_batsman, batsman
        )

        val rvBatsMan: RecyclerView = holder.getView(R.id.recycleBalls)
        val rvBowler: RecyclerView = holder.getView(R.id.recycleBatsman)

        rvBatsMan.adapter = ballAdapter
        rvBowler.adapter = batsmanAdapter

        holder.setText(R.id.tvOver, "Ov " + data.over)
        val bowlerData = data.bowlers!!
        // Only the first bowler is shown, in green when marked edited and in black otherwise. An
        // empty list blanks the name, so a recycled row keeps no earlier bowler.
        if (bowlerData.isNotEmpty()) {
            holder.setText(R.id.tvBowler, bowlerData[0].playerName)
            holder.setTextColor(
                R.id.tvBowler,
                if (bowlerData[0].isEdited) ContextCompat.getColor(
                    context,
                    R.color.green_background_color
                ) else ContextCompat.getColor(context, R.color.black_text)
            )
        } else {
            holder.setText(R.id.tvBowler, "")
        }
        // Registers the bowler name for the adapter's child click callback and underlines it.
        // OR-ing the flag leaves it set on every rebind.
        holder.addOnClickListener(R.id.tvBowler)
        val tvUserName: TextView = holder.getView(R.id.tvBowler)
        tvUserName.paintFlags = tvUserName.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

}

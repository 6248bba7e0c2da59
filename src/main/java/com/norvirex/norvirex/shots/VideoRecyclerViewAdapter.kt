/*
 * Each holder exposes its player container and prepare view so the screen can attach its single
 * player to one row. Row taps go to OnItemClickListener. Taps on the container, the unlock view
 * and the download button go to OnItemChildClickListener. Both listeners receive the position
 * stored when the row was bound.
 */
package com.norvirex.norvirex.shots

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.CommentaryModel
import com.norvirex.norvirex.shots.widget.component.PrepareView

/**
 * Rows of ball videos: each row has a player container (with its prepare view) that the screen
 * moves its one player into, a download button and, while isShowLockView, the unlock-with-Pro view.
 */
class VideoRecyclerViewAdapter(private val videos: List<CommentaryModel>, isLocked: Boolean) :
    RecyclerView.Adapter<VideoRecyclerViewAdapter.VideoHolder>() {

    /**
     * Read when a row is bound, so a change reaches rows already on screen only after they are
     * bound again, for example through notifyDataSetChanged.
     */
    var isShowLockView: Boolean = isLocked
    private var onItemChildClickListener: OnItemChildClickListener? = null
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        onItemChildClickListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder =
        VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_highlight_video, parent, false))

    override fun getItemCount(): Int = videos.size

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        // Kept on the holder because the click listeners are set once in init and read this field
        // when the tap happens.
        holder.mPosition = position
        holder.tvCommentary.text = videos[position].commentary
        holder.lnrUnlockPro.visibility = if (isShowLockView) View.VISIBLE else View.GONE
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mPosition = 0
        val mPlayerContainer: FrameLayout = itemView.findViewById(R.id.player_container)
        val mPrepareView: PrepareView = itemView.findViewById(R.id.prepare_view)
        val tvCommentary: TextView = itemView.findViewById(R.id.tvCommentary)
        val lnrUnlockPro: View = itemView.findViewById(R.id.lnrUnlockPro)

        init {
            // The screen finds a row's holder from its view.
            itemView.tag = this
            // The listener is looked up on each tap, so it can be set after holders exist; while
            // it is null, taps are ignored.
            itemView.setOnClickListener { onItemClickListener?.onItemClick(mPosition) }
            // The tapped view itself is passed on, so the listener tells these three views apart
            // by their id.
            for (child in listOf(mPlayerContainer, lnrUnlockPro, itemView.findViewById(R.id.ivDownload))) {
                child.setOnClickListener { onItemChildClickListener?.onItemChildClick(it, mPosition) }
            }
        }
    }
}

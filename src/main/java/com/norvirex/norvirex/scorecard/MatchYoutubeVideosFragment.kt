/*
 * Lists a match's video streams and opens the player screen for the one tapped. The stream list
 * comes from this fragment's own arguments, while the match id, tournament id and live flag are
 * read from the host activity's intent in onViewCreated. When a row is tapped, the tapped item's
 * links, status and start time are sent to VideoYouTubePlayerActivity. The full list and those
 * three intent values are sent along with them.
 */
package com.norvirex.norvirex.scorecard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.model.StreamDetails

import kotlinx.android.synthetic.main.fragment_all_representative.*

import java.util.ArrayList

class MatchYoutubeVideosFragment : Fragment() {

    /**
     * Null until onViewCreated builds it from the argument list.
     */
    private var adapter: MatchYoutubeVideAdapter? = null
    /**
     * The match id, tournament id and live flag are only copied from the host activity's intent so
     * the click handler can pass them on. Each keeps its default of 0 or false if the intent has
     * no extras.
     */
    var matchId=0
    var tournamentId=0
    var isLive=false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_representative, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvRepresentatives.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // requireArguments() throws if the fragment was created without an arguments bundle. The
        // same list object feeds the adapter and is forwarded whole to the player.
        var youtubeVideoIds = requireArguments().getParcelableArrayList<StreamDetails>("extra_video_ids")

        matchId = requireActivity().intent.extras?.getInt("match_id") ?: 0
        tournamentId = requireActivity().intent.extras?.getInt("tournament_id") ?: 0
        isLive=requireActivity().intent.extras?.getBoolean("extra_is_live") ?: false

        adapter = MatchYoutubeVideAdapter(requireActivity(), youtubeVideoIds, R.layout.fragment_dashboard_media_item,true)
        rvRepresentatives.adapter = adapter

        // Taps are caught on the RecyclerView, and the handler receives the adapter, so the row
        // data is read from adapter.data rather than from youtubeVideoIds.
        rvRepresentatives.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {

                if (adapter != null) {
                    val data = adapter.data

                    // Skips the launch when the list is empty or the position is negative, such as
                    // -1.
                    if (data.size > 0 && i >= 0) {

                        val playerIntent = Intent(activity, VideoYouTubePlayerActivity::class.java)
                        // Each cast assumes every row in the adapter is a StreamDetails.
                        playerIntent.putExtra("extra_video_id",(data[i] as StreamDetails).streamingUrl)
                        playerIntent.putExtra("extra_facebook_video_url",(data[i] as StreamDetails).facebookUrl)
                        playerIntent.putExtra("extra_video_status",(data[i] as StreamDetails).status)
                        playerIntent.putExtra("video_seek_seconds",(data[i] as StreamDetails).streamStartTime)
                        playerIntent.putExtra("extra_video_ids",youtubeVideoIds)
                        playerIntent.putExtra("match_id",matchId)
                        playerIntent.putExtra("tournament_id",tournamentId)
                        playerIntent.putExtra("extra_is_live",isLive)
                        startActivity(playerIntent)
                        // Passing 0 for both animations opens the player without a transition.
                        requireActivity().overridePendingTransition(0, 0)
                    }
                }
            }
        })
    }
}

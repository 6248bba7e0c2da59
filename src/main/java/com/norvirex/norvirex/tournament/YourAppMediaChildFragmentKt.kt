/*
 * Shows one media type of a tournament in a two-column grid, paging through the server's list. The
 * first page comes from calling one of the two public fetch methods with isRefresh true. After
 * that, the adapter's load-more callback requests the next page with nextPage and datetime, and
 * each reply updates those two values. Both fetches share load, which merges results into the list
 * the adapter displays and tells the adapter whether more pages remain.
 */
package com.norvirex.norvirex.tournament

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.YourAppVideoModel
import retrofit2.Call

/** One page of YourAppMediaParentFragmentKt: the photos or the videos ("PHOTOS"/"VIDEOS"), paged. */
class YourAppMediaChildFragmentKt : Fragment() {
    /**
     * Any value other than "VIDEOS", null included, makes load-more fetch photos.
     */
    val mediaType: String? get() = arguments?.getString("media_type")
    private val media = ArrayList<YourAppVideoModel>()
    private var adapter: YourAppMediaAdapter? = null
    /**
     * Paging values from the last reply: nextPage becomes null once there is no next page, and
     * datetime is sent back with the following request.
     */
    private var nextPage: Long? = null
    private var datetime: Long? = null

    companion object {
        fun newInstance(mediaType: String, tournamentId: Int) = YourAppMediaChildFragmentKt().apply {
            arguments = Bundle().apply {
                putString("media_type", mediaType)
                putInt("tournament_id", tournamentId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_your_app_media, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rvMedia)
        list.layoutManager = GridLayoutManager(activity, 2)
        adapter = YourAppMediaAdapter(R.layout.raw_your_app_media, media)
        list.adapter = adapter
        adapter!!.setOnLoadMoreListener({
            if (mediaType == "VIDEOS") getYourWebVideoStaticContent(nextPage, datetime, false)
            else getYourWebPhotoStaticContent(nextPage, datetime, false)
        }, list)
    }

    fun getYourWebPhotoStaticContent(page: Long?, datetime: Long?, isRefresh: Boolean) = load(
        NorviRex.apiClient.getYourWebPhotoStaticContent(Utils.udid(activity), NorviRex.getApp().accessToken, tournamentId(), page, datetime),
        isRefresh)

    fun getYourWebVideoStaticContent(page: Long?, datetime: Long?, isRefresh: Boolean) = load(
        NorviRex.apiClient.getYourWebVideoStaticContent(Utils.udid(activity), NorviRex.getApp().accessToken, tournamentId(), page, datetime),
        isRefresh)

    private fun tournamentId() = requireArguments().getInt("tournament_id")

    /** Shows a page: the first one (isRefresh) in place of what was there, a next one after it. */
    private fun load(call: Call<JsonElement>, isRefresh: Boolean) {
        // The tag includes the media type, so photo and video loads run under separate tags.
        ApiCallManager.enqueue("getYourWebStaticContent$mediaType", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // A reply that arrives after detach is dropped, since requireView would throw.
                if (!isAdded) return
                val empty = requireView().findViewById<TextView>(R.id.tvEmpty)
                if (err != null) {
                    // A failed page keeps the items already loaded; the adapter's load-more is
                    // marked as failed, and the error text shows in the empty view.
                    adapter!!.loadMoreFail()
                    empty.text = err.message
                    empty.visibility = View.VISIBLE
                    return
                }
                if (isRefresh) media.clear()
                val array = response!!.jsonArray
                for (i in 0 until (array?.length() ?: 0)) {
                    media.add(Gson().fromJson(array!!.getJSONObject(i).toString(), YourAppVideoModel::class.java))
                }
                adapter!!.notifyDataSetChanged()
                // For example, a reply whose page has a next page sets nextPage and keeps
                // load-more on; a reply without page data sets both values to null and ends
                // paging.
                nextPage = if (response.hasPage() && response.page.hasNextPage()) response.page.nextPage else null
                datetime = if (response.hasPage()) response.page.datetime else null
                if (nextPage != null) adapter!!.loadMoreComplete() else adapter!!.loadMoreEnd(true)
                empty.text = getString(R.string.no_media)
                // The empty text shows only when no item is loaded at all.
                empty.visibility = if (media.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }
}

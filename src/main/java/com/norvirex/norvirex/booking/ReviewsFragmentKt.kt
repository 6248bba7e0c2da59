/*
 * Fetches a listing's reviews, turns each one into a line of text and lists those lines in a
 * RecyclerView. setAcademyRatingsData starts the request, and its callback replaces reviews and
 * then calls showReviews. onViewCreated also calls showReviews, so the list is right whether the
 * answer arrives before or after the view exists. An error is shown as one row holding its
 * message.
 */
package com.norvirex.norvirex.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse

/** The reviews tab of a listing's detail screen: each reviewer's rating and words, from the server. */
class ReviewsFragmentKt : Fragment() {
    /**
     * This stays empty until an answer arrives, so a new view shows the no-reviews text.
     */
    private var reviews: List<String> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_booking_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        showReviews()
    }

    private fun showReviews() {
        // Before the view exists, or after it is gone, nothing is drawn and the list waits in
        // reviews.
        val view = view ?: return
        view.findViewById<RecyclerView>(R.id.rvList).adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.raw_booking_list_row, reviews) {
            override fun convert(holder: BaseViewHolder, review: String) {
                holder.setText(R.id.tvRowText, review)
            }
        }
        view.findViewById<TextView>(R.id.tvEmpty).setText(R.string.no_reviews)
        // The text is visible only when the list is empty. An error message counts as a row, so an
        // error hides it.
        view.findViewById<TextView>(R.id.tvEmpty).visibility = if (reviews.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Loads the reviews of the listing (its id and type, e.g. "GROUND"); its owner (createdBy) can't review it. */
    fun setAcademyRatingsData(serviceId: Int?, createdBy: Int?, title: String?, type: String, isFromMyProfile: Boolean) {
        // A null serviceId is sent as 0.
        ApiCallManager.enqueue("getEcosystemReviews", NorviRex.apiClient.getEcosystemReviews(Utils.udid(NorviRex.getApp()),
            NorviRex.getApp().accessToken, serviceId ?: 0, type), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                reviews = if (err != null) listOf(err.message) else {
                    val array = response!!.jsonArray
                    (0 until array.length()).map {
                        val review = array.getJSONObject(it)
                        // For example, {name: "A", rating: 4, review: "Good"} becomes "A
                        // (4.0/5)\nGood". A missing rating shows as NaN, because optDouble returns
                        // NaN when the key is absent.
                        review.optString("name") + " (" + review.optDouble("rating") + "/5)\n" + review.optString("review")
                    }
                }
                showReviews()
            }
        })
    }
}

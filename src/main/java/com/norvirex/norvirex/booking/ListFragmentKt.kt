package com.norvirex.norvirex.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import org.json.JSONObject

/**
 * A tab of a listing's detail screen: its matches, its tournaments (both from the server) or its
 * photos (from the detail that the screen loaded). Rows set before the view exists show once it does.
 */
class ListFragmentKt : Fragment() {

    /** One row: a text, or a photo's URL under the server's folder. */
    class Row(val text: String, val photoUrl: String? = null, val folder: String = "")

    private var rows: List<Row> = emptyList()
    private var emptyText: Int = R.string.no_data_found

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_booking_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        showRows()
    }

    private fun showRows() {
        val view = view ?: return
        view.findViewById<RecyclerView>(R.id.rvList).adapter = object : BaseQuickAdapter<Row, BaseViewHolder>(R.layout.raw_booking_list_row, rows) {
            override fun convert(holder: BaseViewHolder, row: Row) {
                holder.setText(R.id.tvRowText, row.text)
                holder.setGone(R.id.ivRowPhoto, row.photoUrl != null)
                if (row.photoUrl != null) {
                    Utils.setImageFromUrl(mContext, row.photoUrl, holder.getView<ImageView>(R.id.ivRowPhoto), true, false, -1, false, null, "", row.folder)
                }
            }
        }
        view.findViewById<TextView>(R.id.tvEmpty).setText(emptyText)
        view.findViewById<TextView>(R.id.tvEmpty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun load(tag: String, call: retrofit2.Call<com.google.gson.JsonElement>, rowOf: (JSONObject) -> Row) {
        ApiCallManager.enqueue(tag, call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    rows = listOf(Row(err.message))
                } else {
                    val array = response!!.jsonArray
                    rows = (0 until array.length()).map { rowOf(array.getJSONObject(it)) }
                }
                showRows()
            }
        })
    }

    /** The matches played at the ground (or officiated by the service), filtered as given. */
    fun setMatchesList(serviceId: Int?, typeId: Int, tournamentIds: String?, ballTypes: String?, matchFormats: String?, cityIds: String?) {
        emptyText = R.string.no_matches_found
        load("getEcosystemMatches", NorviRex.apiClient.getEcosystemMatches(Utils.udid(NorviRex.getApp()), NorviRex.getApp().accessToken,
            serviceId ?: 0, typeId, tournamentIds, ballTypes, matchFormats, cityIds)) {
            Row(it.optString("team_a") + " vs " + it.optString("team_b") + "\n" + it.optString("match_result"))
        }
    }

    /** The tournaments played at the ground (or held by the organiser). */
    fun setTournamentList(serviceId: Int?, type: String) {
        emptyText = R.string.no_tournaments_found
        load("getEcosystemTournaments", NorviRex.apiClient.getEcosystemTournaments(Utils.udid(NorviRex.getApp()), NorviRex.getApp().accessToken,
            serviceId ?: 0, type)) { Row(it.optString("tournament_name")) }
    }

    /** The photos of the detail's "media" list, whose files are under folder. */
    fun setMediaList(detail: JSONObject, folder: String) {
        val media = detail.optJSONArray("media")
        rows = (0 until (media?.length() ?: 0)).map { Row("", media!!.getJSONObject(it).optString("media"), folder) }
        emptyText = R.string.no_photos_found
        showRows()
    }
}

/*
 * Binds each team record to a list row: name, last-played date, played and won labels, a coloured
 * strip of recent results, a logo, ball-type icons and a verified tag. convert reads only the item
 * it is given, so rows share nothing but the adapter's context. buildResultHtml turns the item's
 * lastMatchStat list into HTML, which convert renders with Html.fromHtml.
 */
package com.norvirex.norvirex.login

import android.text.Html

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CircleImageView
import com.norvirex.norvirex.model.ArrangeMatchTeamData
import com.norvirex.stpl.R

class ArrangeMatchTeamListAdapter(layoutResId: Int, list: ArrayList<ArrangeMatchTeamData>?) : BaseQuickAdapter<ArrangeMatchTeamData, BaseViewHolder>(layoutResId, list) {

    /**
     * Entries are matched case-insensitively: "L" and "W" each add a coloured letter followed by a
     * space, and any other entry is skipped. For ["W", "l", "D"] the result is a W span followed
     * by an L span. Null or empty input returns an empty string.
     */
    fun buildResultHtml(list: List<String>?): String {
        var result = ""
        if (list.isNullOrEmpty()) {
            return ""
        }
        for (i in list.indices) {
            if (list[i].equals("L", true)) {
                result += "<font color='#AD2112'>L </font>"
            } else if (list[i].equals("W", true)) {
                result += "<font color='#14B393'>W </font>"
            }
        }
        return result
    }

    override fun convert(helper: BaseViewHolder, item: ArrangeMatchTeamData) {
        helper.setText(R.id.tvTeamName, item.teamName)
        // The stored date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as day, short
        // month name and year.
        helper.setText(R.id.tvSinceDate,
            "Last played on " + Utils.changeDateformate(
                item.lastPlayedMatchDate,
                "yyyy-MM-dd'T'HH:mm:ss",
                "dd MMM, yyyy"
            )
        )
        helper.setText(
            com.norvirex.norvirex.R.id.txt_played, Utils.getSpanTextSingle(
                mContext, "Played: " + item.matchesPlayed,
                item.matchesPlayed, ContextCompat.getColor(mContext, com.norvirex.norvirex.R.color.dark_gray), 1f
            )
        )
        helper.setText(
            com.norvirex.norvirex.R.id.txt_player_won, Utils.getSpanTextSingle(
                mContext, "Won: " + item.wonPer + "%",
                item.wonPer, ContextCompat.getColor(mContext, com.norvirex.norvirex.R.color.dark_gray), 1f
            )
        )
        helper.setText(com.norvirex.norvirex.R.id.txt_player_lost, Html.fromHtml(buildResultHtml(item.lastMatchStat)))

        val teamLogo = helper.getView<CircleImageView>(com.norvirex.norvirex.R.id.ivTeam)
        // An empty logo falls back to a bundled drawable; otherwise the logo is loaded with "m"
        // and "team_logo/" as the last two arguments.
        if (Utils.isEmptyString(item.logo)) {
            teamLogo.setImageResource(com.norvirex.norvirex.R.drawable.about)
        } else {
            Utils.setImageFromUrl(
                mContext, item.logo, teamLogo, true, true,
                -1, false, null, "m", "team_logo/"
            )
        }

        // All three ball-type icons are loaded on every bind, and the setGone calls below then set
        // each icon's visibility for this row.
        Utils.setImageFromUrl(
            mContext,
            "https://media.sports-app.example/android_resources/tennis.png",
            helper.getView(R.id.ivTennis),
            false,
            false,
            -1,
            false,
            null,
            "",
            ""
        )
        Utils.setImageFromUrl(
            mContext,
            "https://media.sports-app.example/android_resources/leather.png",
            helper.getView(R.id.ivLeather),
            false,
            false,
            -1,
            false,
            null,
            "",
            ""
        )
        Utils.setImageFromUrl(
            mContext,
            "https://media.sports-app.example/android_resources/other.png",
            helper.getView(R.id.ivOther),
            false,
            false,
            -1,
            false,
            null,
            "",
            ""
        )
        // Each flag is true only when ballTypes is non-null and holds the exact uppercase token,
        // so a null list gives false for all three.
        helper.setGone(R.id.ivTennis, item.ballTypes?.contains("TENNIS") == true)
        helper.setGone(R.id.ivLeather, item.ballTypes?.contains("LEATHER") == true)
        helper.setGone(R.id.ivOther, item.ballTypes?.contains("OTHER") == true)

        // Only the value 1 passes true; 0 or any other number passes false.
        if (item.isVerified == 1)
            helper.setGone(com.norvirex.norvirex.R.id.ivVerifiedTag, true)
        else
            helper.setGone(com.norvirex.norvirex.R.id.ivVerifiedTag, false)
    }
}

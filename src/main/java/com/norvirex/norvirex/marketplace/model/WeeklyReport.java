/*
 * Holds a weekly report's title and statistics as Gson reads them, with isExpand recording whether
 * the full list is open.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/** A seller's weekly report: a title and its statistics (the first four are shown). */
public class WeeklyReport {
    @SerializedName("title")
    private String title;
    /**
     * False when the key is missing, because the initializer survives Gson's use of the implicit
     * no-argument constructor. An explicit null overrides it.
     */
    @SerializedName("is_expand")
    private Boolean isExpand = false;
    @SerializedName("statistics")
    private List<WeeklyReportStatistic> statistics;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getIsExpand() {
        return isExpand;
    }

    public void setIsExpand(Boolean isExpand) {
        this.isExpand = isExpand;
    }

    public List<WeeklyReportStatistic> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<WeeklyReportStatistic> statistics) {
        this.statistics = statistics;
    }
}

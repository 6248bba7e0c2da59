/*
 * Pairs a statistic's label with its value. Both are kept as the server's strings, so a count and
 * a percentage are shown exactly as sent.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** One statistic of a weekly report. */
public class WeeklyReportStatistic {
    @SerializedName("title")
    private String title;
    @SerializedName("value")
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

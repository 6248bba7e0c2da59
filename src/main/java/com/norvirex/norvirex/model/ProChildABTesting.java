package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** A "what you get" card: a title, or a titled medium with its description and footer note. */
public class ProChildABTesting {
    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("media") private String media;
    @SerializedName("footer_note") private String footerNote;
    @SerializedName("button_text") private String buttonText;
    /** 1: a title only (no media); 2: a medium with its texts. */
    private int itemType;

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getMedia() { return media; }
    public String getFooterNote() { return footerNote; }
    public String getButtonText() { return buttonText; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
}

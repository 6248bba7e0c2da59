/*
 * A read-only holder that Gson fills from the contact section of a premium feature page; with no
 * setters, its values come only from the JSON.
 */
package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** How to buy a premium feature through the helpline: its price and the WhatsApp contact. */
public class PremiumFeaturesContactUsSection {
    @SerializedName("title") private String title;
    /**
     * price and priceText are separate strings shown as sent; nothing here formats or computes
     * them, and an absent key leaves null.
     */
    @SerializedName("price") private String price;
    @SerializedName("price_text") private String priceText;
    @SerializedName("note") private String note;
    @SerializedName("whatsapp_button_text") private String whatsAppButtonText;
    @SerializedName("whatsapp_contact_number") private String whatsAppContactNumber;
    @SerializedName("whatsapp_contact_message") private String whatsAppContactMessage;

    public String getTitle() { return title; }
    public String getPrice() { return price; }
    public String getPriceText() { return priceText; }
    public String getNote() { return note; }
    public String getWhatsAppButtonText() { return whatsAppButtonText; }
    public String getWhatsAppContactNumber() { return whatsAppContactNumber; }
    public String getWhatsAppContactMessage() { return whatsAppContactMessage; }
}

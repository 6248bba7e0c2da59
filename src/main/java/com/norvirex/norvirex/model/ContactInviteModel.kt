package com.norvirex.norvirex.model

/** A contact of the device: its name and one of its numbers (and, once invited, its status). */
class ContactInviteModel(var contactName: String?, var mobile: String?, var status: String?) {
    var isSelected = false
    var countryCode: String? = null
    /** Sent an invitation (by SMS). */
    var isInvite = false
}

package com.norvirex.norvirex.marketplace

/** Request codes under which the posting screens are opened from the marketplace. */
class MarketPlaceFragmentKt {
    companion object {
        const val REQUEST_POST_DETAILS = 101
        const val REQUEST_ADD_UPDATE_POST = 102
    }
}

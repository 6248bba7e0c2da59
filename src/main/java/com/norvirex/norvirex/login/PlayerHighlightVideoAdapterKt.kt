package com.norvirex.norvirex.login

/** The ball chips of a player's highlight videos (layout raw_over_commentary_ball). */
typealias PlayerHighlightVideoAdapterKt = PlayerHighlightBallsAdapterKt

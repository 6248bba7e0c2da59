package com.norvirex.norvirex.model

/** A highlight video in a list of them: one player highlight. */
typealias PlayerHighlightVideo = PlayerHighlight

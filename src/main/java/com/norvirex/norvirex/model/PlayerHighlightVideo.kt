package com.norvirex.norvirex.model

/** A highlight video in a list of them. */
class PlayerHighlightVideo

package com.norvirex.norvirex.matches

import com.norvirex.norvirex.model.Match

/** The match whose scoring is open (or was last loaded into the local database). */
object ResumeLiveScoreManager {
    lateinit var match: Match
}

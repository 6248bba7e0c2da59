package com.norvirex.norvirex.model

/** A player of a match in the scorecard. */
class PlayerDetail

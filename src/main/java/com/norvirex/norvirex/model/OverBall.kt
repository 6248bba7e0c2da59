package com.norvirex.norvirex.model

/** One ball of an over in the scorecard. */
class OverBall

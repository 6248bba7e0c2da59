package com.norvirex.norvirex.model

/** A batting shot that the app ships (a row of the shot types by wagon area). */
class ShotType(val pkShotTypeId: Int, val name: String)

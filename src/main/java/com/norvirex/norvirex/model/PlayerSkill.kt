package com.norvirex.norvirex.model

/** A playing role that a player's profile can name. */
class PlayerSkill(val pkPlayingRoleId: Int, val role: String)

/** A bowling style that a player's profile can name. */
class BowlingStyle(val pkBowlingTypeId: Int, val type: String)

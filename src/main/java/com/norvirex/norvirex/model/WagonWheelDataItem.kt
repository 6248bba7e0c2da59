package com.norvirex.norvirex.model

/** One ball of a wagon wheel: its runs, where it went (part 1 to 8, degrees, percentage of the radius) and its fielding. */
class WagonWheelDataItem {
    var run: Int? = null
    var extraRun: Int? = null
    var isBoundary: Int? = null
    var isOut: Int? = null
    var wagonPart: String? = null
    var wagonDegrees: String? = null
    var wagonPercentage: String? = null
    var dcPlayerId: Int? = null
    var rmPlayerId: Int? = null
    var rsPlayerId: Int? = null
    var isBrilliantCatch: Int? = null
}

package com.norvirex.norvirex.model

/** A line or a sector label of the wagon wheel: where it ends, its colour and its runs; the most runs sort first. */
class RunWagonModel() : Comparable<RunWagonModel> {
    var endX = 0f
    var endY = 0f
    var runs = 0
    var color = 0

    constructor(endX: Float, endY: Float, runs: Int, color: Int) : this() {
        this.endX = endX
        this.endY = endY
        this.runs = runs
        this.color = color
    }

    override fun compareTo(other: RunWagonModel) = other.runs.compareTo(runs)
}

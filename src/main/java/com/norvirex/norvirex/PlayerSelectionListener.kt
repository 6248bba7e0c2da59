package com.norvirex.norvirex

import com.norvirex.norvirex.model.Player

/** Hears the player that a selection dialog picked: selectionType says what for, runs the runs it concerns. */
interface PlayerSelectionListener {
    fun onPlayerSelect(selectionType: String?, player: Player?, runs: Int?)
}

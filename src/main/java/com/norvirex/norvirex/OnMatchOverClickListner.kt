/*
 * Interface for taps on a batsman or a ball, with list and inning positions; both methods do
 * nothing by default, so implementers override only what they need.
 */
package com.norvirex.norvirex

import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.PlayerDetail

interface OnMatchOverClickListner {
    fun onBatsmanClick(player: PlayerDetail,position:Int,parentPosition:Int,inning:Int){}
    fun onBallClick(ball: OverBall,position:Int,parentPosition:Int,inning:Int){

    }
}

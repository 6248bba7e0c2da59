package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One over of an innings in a power-play grid: whether it is in the power play, or taken by another. */
class PowerPlayOver(@SerializedName("over") var over: Int, @SerializedName("is_power_play") private var powerPlayFlag: Int) {

    @SerializedName("power_play_no")
    var powerPlayNumber: Int = 0

    @Transient
    private var disableFlag: Int = 0

    fun isPowerPlay(): Int = powerPlayFlag

    fun setPowerPlay(powerPlay: Int) {
        powerPlayFlag = powerPlay
    }

    fun isDisable(): Int = disableFlag

    fun setDisable(disable: Int) {
        disableFlag = disable
    }
}

package com.norvirex.norvirex

import com.norvirex.norvirex.model.ProPlanItem

/** Hears the plan that the user picks in the Pro plan sheet. */
interface ProPlanSelectListener {
    fun onPlanSelect(proPlanItem: ProPlanItem?)
}

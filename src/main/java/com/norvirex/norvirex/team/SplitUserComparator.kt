/*
 * Orders split users so that the current user's row comes first. Other rows keep their relative
 * order because sortWith is stable.
 */
package com.norvirex.norvirex.team

import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.model.ExpensePerUserModel

class SplitUserComparator : Comparator<ExpensePerUserModel> {
    override fun compare(o1: ExpensePerUserModel, o2: ExpensePerUserModel): Int {
        return compareValues(
            o2.splitUserId == NorviRex.getApp().currentUser.userId,
            o1.splitUserId == NorviRex.getApp().currentUser.userId
        )
    }
}

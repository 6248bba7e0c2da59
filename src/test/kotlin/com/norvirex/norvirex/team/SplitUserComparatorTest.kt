/*
 * Checks SplitUserComparator: with user 7 signed in, shares for users 9, 7 and 8 sort to 7, 9, 8,
 * so the signed-in user's share moves first while the others keep their order.
 */
package com.norvirex.norvirex.team

import com.google.gson.Gson
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.model.ExpensePerUserModel
import org.junit.Assert.assertEquals
import org.junit.Test

class SplitUserComparatorTest : AppTest() {

    @Test
    fun theSignedInUsersShareComesFirstAndTheOthersKeepTheirOrder() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t"}""")
        val shares = listOf(9, 7, 8).map { Gson().fromJson("""{"user_id":$it}""", ExpensePerUserModel::class.java) }
        assertEquals(listOf(7, 9, 8), shares.sortedWith(SplitUserComparator()).map { it.splitUserId })
    }
}

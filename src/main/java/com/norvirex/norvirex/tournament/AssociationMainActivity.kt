package com.norvirex.norvirex.tournament

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/**
 * The association's home, in its shortest form (the first commit lacks it): a titled screen, and
 * whether the match official search runs in the association's scope.
 */
class AssociationMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_association)
    }

    companion object {
        /** True while the officials being chosen are the association's own. */
        @JvmField
        var isAssociationMatchOfficial = false
    }
}

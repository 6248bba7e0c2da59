/*
 * Hosts an AssociationFragment in the layContainer view under the cricket clubs title, then half a
 * second later asks it for association category 4. The action bar's up arrow closes the activity
 * directly through finish().
 */
package com.norvirex.norvirex.association

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

class ClubsActivityKt : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moments_of_match)
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.cricket_clubs)
        val associationFragment: AssociationFragment = AssociationFragment()
        supportFragmentManager.beginTransaction().add(R.id.layContainer, associationFragment).commit()

        // The transaction from commit() runs asynchronously, so the category is pushed after a 500
        // ms delay, and only if the fragment is still added by then.
        Handler().postDelayed(
            {
                if (associationFragment.isAdded) {
                    associationFragment.setAssociationCategory(4)
                }
            },
            500
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}

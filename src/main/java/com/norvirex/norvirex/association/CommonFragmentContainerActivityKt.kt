/*
 * Shows one of five fragments in a shared container, chosen by the ContentType enum passed in the
 * launching intent. onCreate sets up the action bar and calls loadContentFromIntent, which sets
 * the title, swaps the fragment in through showFragment and then feeds it data. Most cases push a
 * setup call 500 ms later, while ABOUT_US fetches association details over the network and hands
 * the parsed JSON to the fragment in the callback. Both the home arrow and back go through
 * onBackPressed, which also runs Utils.finishActivitySlide.
 */
package com.norvirex.norvirex.association

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.matches.MyTeamsFragment
import com.norvirex.norvirex.tournament.TournamentAboutUsFragment
import com.norvirex.norvirex.tournament.TournamentNewsFragment
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class CommonFragmentContainerActivityKt : BaseActivity() {

    /**
     * Holds ABOUT_US from init until loadContentFromIntent overwrites it from the intent.
     */
    var containerContentType: ContentType

    enum class ContentType {
        CHILD_ASSOCIATION, NEWS, ABOUT_US, CONTACT_US, MY_TEAMS_CRIC_PAY
    }

    init {
        containerContentType = ContentType.ABOUT_US
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moments_of_match)
        supportActionBar?.elevation = 0f
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadContentFromIntent()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun loadContentFromIntent() {
        // The extra under the key "Content Type" must be present and must be a ContentType,
        // because a missing extra makes this non-null cast throw.
        containerContentType = intent.extras?.get("Content Type") as ContentType
        when (containerContentType) {
            ContentType.CHILD_ASSOCIATION -> {
                // The title is the app config's leagues option text whenever that config is
                // non-null, and the child association string resource otherwise.
                if ("1".equals("1", true)
                    && NorviRex.getApp().yourAppConfig != null
                ) {
                    this.title = NorviRex.getApp().yourAppConfig.leaguesOptionText
                } else
                    this.title = getString(R.string.tab_title_child_association)
                val leagueFragment = AssociationFragment()
                showFragment(leagueFragment)
                // The call is delayed because commit() runs asynchronously. The isAdded check
                // skips it if the fragment is not attached after 500 ms, and the association ID is
                // passed as a string.
                Handler().postDelayed({
                    if (leagueFragment.isAdded) {
                        leagueFragment.setChildAssociationList(true, GlobalConstant.ASSOCIATION_ID.toString())
                    }
                }, 500)
            }
            ContentType.NEWS -> {
                this.setTitle(getString(R.string.cricket_news))
                val newsFragment = TournamentNewsFragment()
                showFragment(newsFragment)
                Handler().postDelayed({
                    if (newsFragment.isAdded) {
                        newsFragment.setAssociationNewsData(true)
                    }
                }, 500)
            }
            ContentType.ABOUT_US -> {
                this.title = getString(R.string.tab_title_about_us)
                val aboutFragment = TournamentAboutUsFragment()
                showFragment(aboutFragment)
                // There is no delay here, because the fragment is filled only from the network
                // response callback.
                getAssociationDetail(aboutFragment)
            }
            ContentType.CONTACT_US -> {
                this.title = getString(R.string.contact_us)
                showFragment(YourAppContactUsFragment())
            }
            ContentType.MY_TEAMS_CRIC_PAY ->{
                this.title = getString(R.string.title_activity_select_team)
                val myTeams = MyTeamsFragment()
                showFragment(myTeams)
                Handler().postDelayed({
                    if (myTeams.isAdded) {
                        myTeams.setTeamsData(false)
                    }
                }, 500)

            }
        }
    }


    /**
     * Shows a progress dialog and enqueues the association detail request, tagged
     * "get_association_detail", with the device ID, access token and association ID. On response
     * it hides the dialog before anything else, so neither the error path nor the success path
     * leaves it showing.
     */
    fun getAssociationDetail(tournamentAboutUsFragment: TournamentAboutUsFragment) {

        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "get_association_detail", NorviRex.apiClient.getAssociationDetail(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                GlobalConstant.ASSOCIATION_ID.toString()
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(dialog)
                    // On error the message goes to a bottom error bar and the fragment is left
                    // untouched.
                    if (err != null) {
                        Logger.d("err $err")
                        this@CommonFragmentContainerActivityKt.showBottomErrorBar(err.message)
                        return
                    }

                    val data = response!!.data as JsonObject

                    Logger.d("getAssociationDetail $data")

                    // The Gson JsonObject is parsed again into an org.json JSONObject through its
                    // string form, and a parse failure is only printed.
                    try {
                        val jsonObject = JSONObject(data.toString())
                        tournamentAboutUsFragment.setData(jsonObject, resources.getString(R.string.association_about_blank_stat))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        )

    }

    /**
     * A null fragment is ignored. Otherwise the fragment replaces whatever is in layContainer,
     * tagged with its simple class name, so calling this twice leaves one fragment.
     */
    fun showFragment(sFragment: Fragment?) {
        sFragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.layContainer, sFragment,
                    sFragment.javaClass.simpleName
                )
                .commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this)
    }
}

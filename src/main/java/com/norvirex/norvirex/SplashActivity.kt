package com.norvirex.norvirex

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.newsfeed.NewsFeedActivity

/**
 * The launcher. Sign-in is not rebuilt here (a stand-in): the user whom the server names at
 * `login` is signed in; with no such user the app stays a guest. Then the home opens. The app
 * setting (premium feature switches) is loaded from `getAppSetting` meanwhile.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiCallManager.enqueue("getAppSetting", NorviRex.apiClient.getAppSetting(Utils.udid(this)), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (response != null) {
                    NorviRex.getApp().setAppSetting(response.jsonObject.toString())
                }
            }
        })
        if (!NorviRex.getApp().isGuestUser) {
            openHome()
            return
        }
        ApiCallManager.enqueue("login", NorviRex.apiClient.login(Utils.udid(this)), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (response != null && response.jsonObject.length() > 0) {
                    NorviRex.getApp().loginUser(response.jsonObject.toString())
                }
                openHome()
            }
        })
    }

    private fun openHome() {
        startActivity(Intent(this, NewsFeedActivity::class.java))
        finish()
    }
}

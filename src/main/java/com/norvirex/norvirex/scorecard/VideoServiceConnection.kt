/*
 * Connects the match screen to a video analyst service through an AIDL interface. On connect it
 * stores the service proxy on the activity, then sends the match id, the current user's id, name
 * and access token, and the activity's videoAnalyst value. On disconnect it clears the proxy.
 * matchActivity must be set before the connection completes.
 */
package com.norvirex.norvirex.scorecard

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException

import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.streaming.service.IVideoAnalystService
import com.orhanobut.logger.Logger

class VideoServiceConnection : ServiceConnection {
    lateinit var matchActivity: UpcomingMatchInfoActivityKt

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        matchActivity.videoAnalystService = IVideoAnalystService.Stub.asInterface(service)

        try {
            // Requires a signed-in user: a null currentUser throws here, and only RemoteException
            // is caught.
            val user = NorviRex.getApp().currentUser!!
            Logger.d("youtube id " + matchActivity.matchId.toString() + ", " + user.userId.toString() + ", " + user.name + ", " + matchActivity.getString(R.string.match_streaming_title, matchActivity.matchTitle, matchActivity.dateTime + " " + matchActivity.overs, matchActivity.tournamentName))
            // A RemoteException from this call is printed, and the proxy stays set until
            // onServiceDisconnected.
            val videoServiceResponse = matchActivity.videoAnalystService!!.setMatchDetail(
                    matchActivity.matchId,
                    user.userId,
                    user.name,
                    user.accessToken,
                    matchActivity.videoAnalyst)

            Logger.d("youtube id $videoServiceResponse")
        } catch (ex: RemoteException) {
            ex.printStackTrace()
        }

    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Cleared so later uses on the activity see that the service is gone; onServiceConnected
        // sets it again if the service reconnects.
        matchActivity.videoAnalystService = null
    }
}

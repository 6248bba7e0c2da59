package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/** The server's API, behind NorviRex.apiClient. */
public interface ApiInterface {
    @GET("login")
    Call<JsonElement> login(@Header("udid") String udid);

    @GET("getAppSetting")
    Call<JsonElement> getAppSetting(@Header("udid") String udid);

    @GET("getPlayerHighlightVideos")
    Call<JsonElement> getPlayerHighlightVideos(@Header("udid") String udid, @Header("token") String token,
                                               @Query("player_id") int playerId, @Query("match_id") int matchId,
                                               @Query("type") String type);

    @GET("getSponsorsList")
    Call<JsonElement> getSponsorsList(@Header("udid") String udid, @Header("token") String token,
                                      @Query("tournament_id") int tournamentId);

    @GET("getPlayerMatchScoreData")
    Call<JsonElement> getPlayerMatchScoreData(@Header("udid") String udid, @Header("token") String token,
                                              @Query("match_id") int matchId);
}

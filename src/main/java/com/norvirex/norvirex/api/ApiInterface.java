package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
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

    @GET("getPopularAction")
    Call<JsonElement> getPopularAction(@Header("udid") String udid, @Header("token") String token);

    @POST("setPopularAction")
    Call<JsonElement> setPopularAction(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    @GET("getNotifications")
    Call<JsonElement> getNotifications(@Header("udid") String udid, @Header("token") String token, @Query("type") String type);

    @GET("getAssociationDetail")
    Call<JsonElement> getAssociationDetail(@Header("udid") String udid, @Header("token") String token,
                                           @retrofit2.http.Query("association_id") String associationId);

    @GET("getAssociations")
    Call<JsonElement> getAssociations(@Header("udid") String udid, @Header("token") String token,
                                      @retrofit2.http.Query("category") Integer category,
                                      @retrofit2.http.Query("parent_association_id") String parentAssociationId);

    @GET("getAssociationNews")
    Call<JsonElement> getAssociationNews(@Header("udid") String udid, @Header("token") String token,
                                         @retrofit2.http.Query("association_id") String associationId);

    @GET("getMyTeams")
    Call<JsonElement> getMyTeams(@Header("udid") String udid, @Header("token") String token);

    // issue 6: live match insights

    // issue 7: payment

    // issue 8: upcoming match insights, match info

    // issue 9: pro landing, insights, filter
    @GET("getLookingForCitiesData")
    Call<JsonElement> getLookingForCitiesData(@Header("udid") String udid, @Header("token") String token);

    @GET("getMatchesFilterData")
    Call<JsonElement> getMatchesFilterData(@Header("udid") String udid, @Header("token") String token,
                                           @Query("created_by") int createdBy, @Query("show_matches") String showMatches,
                                           @Query("association_id") String associationIds, @Query("tournament_id") int tournamentId);

    @GET("getTournamentFilterData")
    Call<JsonElement> getTournamentFilterData(@Header("udid") String udid, @Header("token") String token,
                                              @Query("created_by") int createdBy, @Query("show_tournaments") String showTournaments,
                                              @Query("association_id") String associationIds);

    @GET("getScorerFilterData")
    Call<JsonElement> getScorerFilterData(@Header("udid") String udid, @Header("token") String token,
                                          @Query("ecosystem_id") int ecosystemId);

    @GET("getPlayerFilterInsight")
    Call<JsonElement> getPlayerFilterInsight(@Header("udid") String udid, @Header("token") String token,
                                             @Query("player_id") int playerId);

    @GET("getPlayerFilterNew")
    Call<JsonElement> getPlayerFilterNew(@Header("udid") String udid, @Header("token") String token,
                                         @Query("player_id") int playerId, @Query("association_id") String associationIds);

    @GET("getTeamFilter")
    Call<JsonElement> getTeamFilter(@Header("udid") String udid, @Header("token") String token,
                                    @Query("team_id") int teamId);


    // issue 10: scoreboard edit
    @GET("getScorecard")
    Call<JsonElement> getScorecard(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    @GET("getMatchOfficial")
    Call<JsonElement> getMatchOfficial(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    @GET("getPostMatchScorecardDetail")
    Call<JsonElement> getPostMatchScorecardDetail(@Header("udid") String udid, @Header("token") String token, @Query("match_id") String matchId,
                                                  @Query("team_id") String teamId, @Query("inning") String inning);

    @GET("getSyncScoringDataForEdit")
    Call<JsonElement> getSyncScoringDataForEdit(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    @POST("syncScoringAfterEdit")
    Call<JsonElement> syncScoringAfterEdit(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    @POST("updateMatchInfoFromEditScorecard")
    Call<JsonElement> updateMatchInfoFromEditScorecard(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // issue 11: scorecard, power play

    // issue 12: booking: grounds, shops, search

    // issue 13: booking: service providers

    // issue 14: marketplace: posting

    // issue 15: marketplace: detail, seller

    // issue 16: tournament: teams, rounds, groups, schedule

    // issue 17: tournament: onboarding, sponsors, officials

    // issue 18: team, CricPay

    // issue 19: cricket star

    // issue 20: premium

    // issue 21: user, login

    // issue 22: explore home, chat
}

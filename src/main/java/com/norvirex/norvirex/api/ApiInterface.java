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

    // issue 11: scorecard, power play

    // issue 12: booking: grounds, shops, search

    // issue 13: booking: service providers

    // issue 14: marketplace: posting
    @GET("getMetaData")
    Call<JsonElement> getMetaData(@Header("udid") String udid, @Header("token") String token,
                                  @Query("sync_date_time") long syncDateTime);

    @GET("checkMarketCountryEnable")
    Call<JsonElement> checkMarketCountryEnable(@Header("udid") String udid, @Header("token") String token,
                                               @Query("country_id") int countryId, @Query("check_payment") int checkPayment);

    @GET("getMarketPlaceLandingPage")
    Call<JsonElement> getMarketPlaceLandingPage(@Header("udid") String udid, @Header("token") String token,
                                                @Query("country_id") int countryId, @Query("lang") String lang);

    @GET("getMarketPlacePlanData")
    Call<JsonElement> getMarketPlacePlanData(@Header("udid") String udid, @Header("token") String token,
                                             @Query("market_place_id") int marketPlaceId, @Query("seller_id") int sellerId,
                                             @Query("country_id") int countryId);

    @retrofit2.http.FormUrlEncoded
    @POST("activeMarketPlace")
    Call<JsonElement> activeMarketPlace(@Header("udid") String udid, @Header("token") String token,
                                        @retrofit2.http.Field("market_place_id") int marketPlaceId,
                                        @retrofit2.http.Field("is_active") int isActive,
                                        @retrofit2.http.Field("active_date") String activeDate);

    @retrofit2.http.FormUrlEncoded
    @POST("wipeMarketPlaceData")
    Call<JsonElement> wipeMarketPlaceData(@Header("udid") String udid, @Header("token") String token,
                                          @retrofit2.http.Field("market_place_id") int marketPlaceId,
                                          @retrofit2.http.Field("plan_id") int planId);

    @GET("getMarketPlaceFormData")
    Call<JsonElement> getMarketPlaceFormData(@Header("udid") String udid, @Header("token") String token,
                                             @Query("plan_id") int planId, @Query("market_place_id") int marketPlaceId);

    @GET("getMarketPlacePostDetails")
    Call<JsonElement> getMarketPlacePostDetails(@Header("udid") String udid, @Header("token") String token,
                                                @Query("market_place_id") int marketPlaceId);

    @retrofit2.http.FormUrlEncoded
    @POST("removePhotoFromPost")
    Call<JsonElement> removePhotoFromPost(@Header("udid") String udid, @Header("token") String token,
                                          @retrofit2.http.Field("media_id") String mediaId);

    @GET("getMarketPlaceTag")
    Call<JsonElement> getMarketPlaceTag(@Header("udid") String udid, @Header("token") String token, @Query("name") String name);

    @GET("getCityWithActiveUsers")
    Call<JsonElement> getCityWithActiveUsers(@Header("udid") String udid, @Header("token") String token,
                                             @Query("city_ids") String cityIds);

    @POST("addMarketPlacePost")
    Call<JsonObject> addMarketPlacePost(@Header("udid") String udid, @Header("token") String token,
                                        @Body com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt request);

    @POST("updateMarketPlacePost")
    Call<JsonObject> updateMarketPlacePost(@Header("udid") String udid, @Header("token") String token,
                                           @Body com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt request);

    /** Uploads a photo (the media part) for the owner whose id is given, e.g. a post's (market_place_id). */
    @retrofit2.http.Multipart
    @POST("uploadMedia")
    Call<JsonElement> uploadMedia(@Header("udid") String udid, @Header("token") String token,
                                  @retrofit2.http.Part("user_id") Integer userId, @retrofit2.http.Part("team_id") Integer teamId,
                                  @retrofit2.http.Part("tournament_id") Integer tournamentId, @retrofit2.http.Part("match_id") Integer matchId,
                                  @retrofit2.http.Part("player_id") Integer playerId, @retrofit2.http.Part("service_id") Integer serviceId,
                                  @retrofit2.http.Part("academy_id") Integer academyId, @retrofit2.http.Part("ground_id") Integer groundId,
                                  @retrofit2.http.Part("shop_id") Integer shopId, @retrofit2.http.Part("market_place_id") Integer marketPlaceId,
                                  @retrofit2.http.Part("seller_id") Integer sellerId, @retrofit2.http.Part("organiser_id") Integer organiserId,
                                  @retrofit2.http.Part okhttp3.MultipartBody.Part media);

    // issue 15: marketplace: detail, seller

    // issue 16: tournament: teams, rounds, groups, schedule

    // issue 17: tournament: onboarding, sponsors, officials

    // issue 18: team, CricPay

    // issue 19: cricket star

    // issue 20: premium

    // issue 21: user, login

    // issue 22: explore home, chat
}

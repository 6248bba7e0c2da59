/*
 * Declares the server's endpoints as a Retrofit interface: each method builds one HTTP request
 * from its annotations and returns an unstarted Call, which callers pass to ApiCallManager.enqueue
 * under a tag. Answers are typed JsonElement or JsonObject, and since JsonObject extends
 * JsonElement both fit enqueue's Call<? extends JsonElement>. Most methods send the device udid
 * and the user token as headers; login, getAppSetting, getGround and both resendOtp calls send
 * only udid, and uploadFileToUrl sends neither. Single values go in the query, form fields or
 * multipart parts, and larger payloads go as a @Body object through the client's converter. Object
 * parameters left null are dropped from the request, while primitives are always written, and the
 * four uploadMedia overloads share one path but differ in the parts they send.
 */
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
    /**
     * Sends only the udid header. SplashActivity calls it for a guest and signs in the user only
     * when the answer's JSON object has at least one key; an empty object leaves the app a guest.
     */
    @GET("login")
    Call<JsonElement> login(@Header("udid") String udid);

    /**
     * Also sends only udid. SplashActivity stores the answer's JSON as the app setting whenever a
     * response arrives, whether or not login runs.
     */
    @GET("getAppSetting")
    Call<JsonElement> getAppSetting(@Header("udid") String udid);

    /**
     * match_id and player_id are ints, so they are always written, zero included; a null type is
     * left out of the URL.
     */
    @GET("getPlayerHighlightVideos")
    Call<JsonElement> getPlayerHighlightVideos(@Header("udid") String udid, @Header("token") String token,
                                               @Query("player_id") int playerId, @Query("match_id") int matchId,
                                               @Query("type") String type);

    /**
     * VideoYouTubePlayerActivity enqueues this only for a tournament_id above zero, tagged
     * "getSponsorsList" so that ApiCallManager can cancel it by that tag.
     */
    @GET("getSponsorsList")
    Call<JsonElement> getSponsorsList(@Header("udid") String udid, @Header("token") String token,
                                      @Query("tournament_id") int tournamentId);

    /**
     * The video player screen enqueues this only for a positive match_id when "extra_is_live" is
     * true, with a callback built for "striker".
     */
    @GET("getPlayerMatchScoreData")
    Call<JsonElement> getPlayerMatchScoreData(@Header("udid") String udid, @Header("token") String token,
                                              @Query("match_id") int matchId);

    /**
     * Needs only the two headers, with no query or body.
     */
    @GET("getPopularAction")
    Call<JsonElement> getPopularAction(@Header("udid") String udid, @Header("token") String token);

    /**
     * The JsonObject goes as the POST body; this interface fixes none of its keys, so the caller
     * builds them.
     */
    @POST("setPopularAction")
    Call<JsonElement> setPopularAction(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * type is a String query, so passing null drops it and sends the bare path.
     */
    @GET("getNotifications")
    Call<JsonElement> getNotifications(@Header("udid") String udid, @Header("token") String token, @Query("type") String type);

    /**
     * association_id is a String, not an int, so a caller can leave it out by passing null.
     */
    @GET("getAssociationDetail")
    Call<JsonElement> getAssociationDetail(@Header("udid") String udid, @Header("token") String token,
                                           @retrofit2.http.Query("association_id") String associationId);

    /**
     * Both filters are nullable and are dropped when null: a category of 2 with a null parent
     * gives getAssociations?category=2.
     */
    @GET("getAssociations")
    Call<JsonElement> getAssociations(@Header("udid") String udid, @Header("token") String token,
                                      @retrofit2.http.Query("category") Integer category,
                                      @retrofit2.http.Query("parent_association_id") String parentAssociationId);

    /**
     * Same shape as getAssociationDetail, with the association_id query dropped when null.
     */
    @GET("getAssociationNews")
    Call<JsonElement> getAssociationNews(@Header("udid") String udid, @Header("token") String token,
                                         @retrofit2.http.Query("association_id") String associationId);

    /**
     * Only the headers; the server picks the teams from them.
     */
    @GET("getMyTeams")
    Call<JsonElement> getMyTeams(@Header("udid") String udid, @Header("token") String token);

    // Live match insights
    @GET("getLiveMatchDetail")
    Call<JsonElement> getLiveMatchDetail(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * This and the live-match calls after it share one shape: the two headers and an int match_id
     * that is always written.
     */
    @GET("getLiveTargetScore")
    Call<JsonElement> getLiveTargetScore(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same shape as getLiveTargetScore; only the path differs.
     */
    @GET("getLiveSuggestedBattingOrder")
    Call<JsonElement> getLiveSuggestedBattingOrder(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same shape; the path tells this apart from the suggested order above.
     */
    @GET("getLiveActualBattingOrder")
    Call<JsonElement> getLiveActualBattingOrder(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape as the other live calls.
     */
    @GET("getLiveSuggestedBowlingOrder")
    Call<JsonElement> getLiveSuggestedBowlingOrder(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * The path is spelt "getOverWiseRunComparision"; the server matches the literal string, so the
     * spelling here must stay as it is.
     */
    @GET("getOverWiseRunComparision")
    Call<JsonElement> getOverWiseRunComparision(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getLiveTopThreeBatsman")
    Call<JsonElement> getLiveTopThreeBatsman(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getLiveTopThreeBowler")
    Call<JsonElement> getLiveTopThreeBowler(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getLiveWicketTakingBowlers")
    Call<JsonElement> getLiveWicketTakingBowlers(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getLiveAttackingBatsman")
    Call<JsonElement> getLiveAttackingBatsman(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getLiveManageableBowlers")
    Call<JsonElement> getLiveManageableBowlers(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * All three ids are ints and are written in parameter order, e.g.
     * match_id=10&team_a_id=3&team_b_id=4.
     */
    @GET("getBatsmanAnalysisData")
    Call<JsonElement> getBatsmanAnalysisData(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId,
                                @Query("team_a_id") int teamAId, @Query("team_b_id") int teamBId);

    /**
     * Same three int queries as getBatsmanAnalysisData, under the bowler path.
     */
    @GET("getBowlerAnalysisData")
    Call<JsonElement> getBowlerAnalysisData(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId,
                                @Query("team_a_id") int teamAId, @Query("team_b_id") int teamBId);

    /** The fighting total, for the overs filter given ("0": all). */
    @GET("getLiveFightingTotal")
    Call<JsonElement> getLiveFightingTotal(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId,
                                           @Query("overs") String overs);

    // Payment
    @POST("addTshirtPayment")
    Call<JsonElement> addTshirtPayment(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Posts the JsonObject body; the answer is read as JsonElement.
     */
    @POST("addMarketPlacePayment")
    Call<JsonElement> addMarketPlacePayment(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Same body-only POST shape as the other payment calls.
     */
    @POST("addCricInsightsPayment")
    Call<JsonElement> addCricInsightsPayment(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * A POST despite the "get" in its name: the ids it needs travel in the JsonObject body.
     */
    @POST("getSubscriptionId")
    Call<JsonElement> getSubscriptionId(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST; the promo code and anything it applies to are keys the caller sets.
     */
    @POST("applyPromoCode")
    Call<JsonElement> applyPromoCode(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Same shape as applyPromoCode under its own path.
     */
    @POST("applyPromoCodeVAS")
    Call<JsonElement> applyPromoCodeVAS(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST with the two headers.
     */
    @POST("updateUserMobileNumber")
    Call<JsonElement> updateUserMobileNumber(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST, answered as JsonElement.
     */
    @POST("updateSuperSponsorPayment")
    Call<JsonElement> updateSuperSponsorPayment(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Unlike the calls above, the answer type is JsonObject, so a top-level JSON array or
     * primitive would not fit this type.
     */
    @POST("addSuperSponsorPayment")
    Call<JsonObject> addSuperSponsorPayment(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Also answered as JsonObject.
     */
    @POST("addLiveStreamPayment")
    Call<JsonObject> addLiveStreamPayment(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Also answered as JsonObject.
     */
    @POST("addScoreTickerPayment")
    Call<JsonObject> addScoreTickerPayment(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * The body is an UpdatePaymentRequestKt object rather than a raw JsonObject, so its fields
     * come from that class.
     */
    @POST("updatePaymentStatus")
    Call<JsonElement> updatePaymentStatus(@Header("udid") String udid, @Header("token") String token, @Body com.norvirex.norvirex.model.UpdatePaymentRequestKt request);

    /**
     * Same request class as updatePaymentStatus, posted to the live-streaming path.
     */
    @POST("updateLiveStreamingPaymentStatus")
    Call<JsonElement> updateLiveStreamingPaymentStatus(@Header("udid") String udid, @Header("token") String token, @Body com.norvirex.norvirex.model.UpdatePaymentRequestKt request);

    /**
     * Same request class, posted to the score-ticker path.
     */
    @POST("updateScoreTickerPaymentStatus")
    Call<JsonElement> updateScoreTickerPaymentStatus(@Header("udid") String udid, @Header("token") String token, @Body com.norvirex.norvirex.model.UpdatePaymentRequestKt request);

    /**
     * Same request class, posted to the marketplace path.
     */
    @POST("updateMarketPlacePaymentStatus")
    Call<JsonElement> updateMarketPlacePaymentStatus(@Header("udid") String udid, @Header("token") String token, @Body com.norvirex.norvirex.model.UpdatePaymentRequestKt request);

    /**
     * Same request class; the path spells it "TShirt", unlike addTshirtPayment, and each must
     * match the server exactly.
     */
    @POST("updateTShirtPaymentStatus")
    Call<JsonElement> updateTShirtPaymentStatus(@Header("udid") String udid, @Header("token") String token, @Body com.norvirex.norvirex.model.UpdatePaymentRequestKt request);

    /**
     * Takes a raw JsonObject, unlike the other payment-status updates, which take
     * UpdatePaymentRequestKt.
     */
    @POST("updateSubscriptionPaymentStatus")
    Call<JsonElement> updateSubscriptionPaymentStatus(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * The body is an UpdateProfileRequest object.
     */
    @POST("updateUserProfile")
    Call<JsonElement> updateUserProfile(@Header("udid") String udid, @Header("token") String token, @Body com.norvirex.norvirex.api.request.UpdateProfileRequest request);

    /**
     * plan_id and is_renew_plan are ints, so both are always written; a caller passing
     * is_renew_plan 1 gets plan_id=5&is_renew_plan=1 for plan 5.
     */
    @GET("getPaymentScreenPlanData")
    Call<JsonElement> getPaymentScreenPlanData(@Header("udid") String udid, @Header("token") String token, @Query("plan_id") int planId, @Query("is_renew_plan") int isRenewPlan);

    /**
     * Headers only.
     */
    @GET("getPaymentScreenSetting")
    Call<JsonElement> getPaymentScreenSetting(@Header("udid") String udid, @Header("token") String token);

    /**
     * Headers only.
     */
    @GET("getProActiveOffers")
    Call<JsonElement> getProActiveOffers(@Header("udid") String udid, @Header("token") String token);

    /**
     * Only is_renew_plan is sent, as an int.
     */
    @GET("getProDrawerPlanData")
    Call<JsonElement> getProDrawerPlanData(@Header("udid") String udid, @Header("token") String token, @Query("is_renew_plan") int isRenewPlan);

    // Upcoming match insights, match info
    @GET("getUpcomingTopThreeBatsman")
    Call<JsonElement> getUpcomingTopThreeBatsman(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * This and the upcoming-match calls that follow send an int match_id with the two headers.
     */
    @GET("getUpcomingTopThreeBowler")
    Call<JsonElement> getUpcomingTopThreeBowler(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getUpcomingSuggestedBattingOrder")
    Call<JsonElement> getUpcomingSuggestedBattingOrder(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getUpcomingSuggestedBowlingOrder")
    Call<JsonElement> getUpcomingSuggestedBowlingOrder(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getUpcomingMatchTossInsights")
    Call<JsonElement> getUpcomingMatchTossInsights(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape under its own path.
     */
    @GET("getBallWiseWicketUpcomingMatch")
    Call<JsonElement> getBallWiseWicketUpcomingMatch(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getBowlingOptionsUpcomingMatch")
    Call<JsonElement> getBowlingOptionsUpcomingMatch(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getUpcomingMatchDetail")
    Call<JsonElement> getUpcomingMatchDetail(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getUpcomingAttackingBatsman")
    Call<JsonElement> getUpcomingAttackingBatsman(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getUpcomingManageableBowlers")
    Call<JsonElement> getUpcomingManageableBowlers(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Unlike getLiveFightingTotal, it takes no overs filter, only match_id.
     */
    @GET("getUpcomingFightingTotal")
    Call<JsonElement> getUpcomingFightingTotal(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Adds an int player_id to match_id; both are always written.
     */
    @GET("getBallWiseWicketByPlayerTeam")
    Call<JsonElement> getBallWiseWicketByPlayerTeam(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId,
                                   @Query("player_id") int playerId);

    /**
     * The path is spelt "getBowlingOptionsAgaintsPlayer" and must stay so to match the server.
     */
    @GET("getBowlingOptionsAgaintsPlayer")
    Call<JsonElement> getBowlingOptionsAgaintsPlayer(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId,
                                   @Query("player_id") int playerId);

    /**
     * Same match_id-only shape.
     */
    @GET("getUpcomingMatchInfo")
    Call<JsonElement> getUpcomingMatchInfo(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getMatchType")
    Call<JsonElement> getMatchType(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getMatchSettings")
    Call<JsonElement> getMatchSettings(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * A GET with match_id only; deleteMatch below is the separate POST.
     */
    @GET("checkUserCanDeleteMatch")
    Call<JsonElement> checkUserCanDeleteMatch(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * The match to delete goes in the JsonObject body, not in the query as in
     * checkUserCanDeleteMatch.
     */
    @POST("deleteMatch")
    Call<JsonElement> deleteMatch(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST.
     */
    @POST("setMatchEnd")
    Call<JsonElement> setMatchEnd(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST.
     */
    @POST("setMatchPauseInning")
    Call<JsonElement> setMatchPauseInning(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Same match_id-only GET shape.
     */
    @GET("getMatchTeamsPoints")
    Call<JsonElement> getMatchTeamsPoints(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Body-only POST.
     */
    @POST("submitBonusPointMatch")
    Call<JsonElement> submitBonusPointMatch(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // Pro landing, insights, filter
    @GET("getProUserLandingProfile")
    Call<JsonElement> getProUserLandingProfile(@Header("udid") String udid, @Header("token") String token);

    /**
     * Form-encoded: tracker_id goes as a form field in the body; annotation order does not matter
     * to Retrofit.
     */
    @POST("removeRegisteredDevice")
    @retrofit2.http.FormUrlEncoded
    Call<JsonElement> removeRegisteredDevice(@Header("udid") String udid, @Header("token") String token,
                                             @retrofit2.http.Field("tracker_id") int trackerId);

    /**
     * Body-only POST.
     */
    @POST("setInsightsReviewFeedbackData")
    Call<JsonElement> setInsightsReviewFeedbackData(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * A POST with no body, query or field parameter: everything it needs is in the headers.
     */
    @POST("cancelProSubscription")
    Call<JsonElement> cancelProSubscription(@Header("udid") String udid, @Header("token") String token);

    /** The player's profile photo (the Pro screen's form: the player, then the parts it leaves empty). */
    @retrofit2.http.Multipart
    @POST("uploadMedia")
    Call<JsonElement> uploadMedia(@Header("udid") String udid, @Header("token") String token,
                                  @retrofit2.http.Part("player_id") Integer playerId, @retrofit2.http.Part("user_id") Integer userId,
                                  @retrofit2.http.Part("team_id") Integer teamId, @retrofit2.http.Part("tournament_id") Integer tournamentId,
                                  @retrofit2.http.Part("match_id") Integer matchId, @retrofit2.http.Part("service_id") Integer serviceId,
                                  @retrofit2.http.Part("academy_id") Integer academyId, @retrofit2.http.Part("ground_id") Integer groundId,
                                  @retrofit2.http.Part("shop_id") Integer shopId, @retrofit2.http.Part("market_place_id") Integer marketPlaceId,
                                  @retrofit2.http.Part("seller_id") Integer sellerId, @retrofit2.http.Part("organiser_id") Integer organiserId,
                                  @retrofit2.http.Part("sponsor_id") Integer sponsorId, @retrofit2.http.Part("type") String type,
                                  @retrofit2.http.Part okhttp3.MultipartBody.Part media);

    /**
     * Headers only.
     */
    @GET("getLookingForCitiesData")
    Call<JsonElement> getLookingForCitiesData(@Header("udid") String udid, @Header("token") String token);

    /**
     * created_by and tournament_id are ints and always written; show_matches and association_id
     * are Strings that drop out when null.
     */
    @GET("getMatchesFilterData")
    Call<JsonElement> getMatchesFilterData(@Header("udid") String udid, @Header("token") String token,
                                           @Query("created_by") int createdBy, @Query("show_matches") String showMatches,
                                           @Query("association_id") String associationIds, @Query("tournament_id") int tournamentId);

    /**
     * Like getMatchesFilterData without tournament_id; show_tournaments replaces show_matches.
     */
    @GET("getTournamentFilterData")
    Call<JsonElement> getTournamentFilterData(@Header("udid") String udid, @Header("token") String token,
                                              @Query("created_by") int createdBy, @Query("show_tournaments") String showTournaments,
                                              @Query("association_id") String associationIds);

    /**
     * ecosystem_id is an int and is always written.
     */
    @GET("getScorerFilterData")
    Call<JsonElement> getScorerFilterData(@Header("udid") String udid, @Header("token") String token,
                                          @Query("ecosystem_id") int ecosystemId);

    /**
     * player_id is the only query.
     */
    @GET("getPlayerFilterInsight")
    Call<JsonElement> getPlayerFilterInsight(@Header("udid") String udid, @Header("token") String token,
                                             @Query("player_id") int playerId);

    /**
     * association_id drops out when null, player_id never does.
     */
    @GET("getPlayerFilterNew")
    Call<JsonElement> getPlayerFilterNew(@Header("udid") String udid, @Header("token") String token,
                                         @Query("player_id") int playerId, @Query("association_id") String associationIds);

    /**
     * tournament_id is the only query.
     */
    @GET("getTournamentInsightsFilterData")
    Call<JsonElement> getTournamentInsightsFilterData(@Header("udid") String udid, @Header("token") String token,
                                                      @Query("tournament_id") int tournamentId);

    /**
     * ground_id is a boxed Integer, so null leaves it out: tournament 4, null ground, teams "1,2"
     * and type "bat" give tournament_id=4&team_ids=1%2C2&type=bat.
     */
    @GET("getTournamentInsights")
    Call<JsonElement> getTournamentInsights(@Header("udid") String udid, @Header("token") String token,
                                            @Query("tournament_id") int tournamentId, @Query("ground_id") Integer groundId,
                                            @Query("team_ids") String teamIds, @Query("type") String type);

    /**
     * The filters are Strings that drop out when null; page and datetime are Long and drop too, so
     * a first page can pass null for both, while player_id and page_size are always written.
     */
    @GET("getBattingInsightsAllCurrentForm")
    Call<JsonElement> getBattingInsightsAllCurrentForm(@Header("udid") String udid, @Header("token") String token,
            @Query("player_id") int playerId, @Query("team_ids") String teamIds, @Query("tournament_ids") String tournamentIds,
            @Query("ball_types") String ballTypes, @Query("match_formats") String matchFormats, @Query("overs") String overs,
            @Query("years") String years, @Query("ground_ids") String groundIds, @Query("opponent_team_ids") String opponentTeamIds,
            @Query("other_ids") String otherIds, @Query("page") Long page, @Query("datetime") Long datetime, @Query("page_size") int pageSize);

    /**
     * Same filter set and paging as the batting call, under the bowling path.
     */
    @GET("getBowlingInsightsAllCurrentForm")
    Call<JsonElement> getBowlingInsightsAllCurrentForm(@Header("udid") String udid, @Header("token") String token,
            @Query("player_id") int playerId, @Query("team_ids") String teamIds, @Query("tournament_ids") String tournamentIds,
            @Query("ball_types") String ballTypes, @Query("match_formats") String matchFormats, @Query("overs") String overs,
            @Query("years") String years, @Query("ground_ids") String groundIds, @Query("opponent_team_ids") String opponentTeamIds,
            @Query("other_ids") String otherIds, @Query("page") Long page, @Query("datetime") Long datetime, @Query("page_size") int pageSize);

    /**
     * team_id is a String here, unlike the int player_id of the two calls above, and the query
     * order also differs.
     */
    @GET("getTeamInsightsAllCurrentForm")
    Call<JsonElement> getTeamInsightsAllCurrentForm(@Header("udid") String udid, @Header("token") String token,
            @Query("team_id") String teamId, @Query("tournament_ids") String tournamentIds, @Query("years") String years,
            @Query("ball_types") String ballTypes, @Query("match_formats") String matchFormats, @Query("overs") String overs,
            @Query("ground_ids") String groundIds, @Query("opponent_team_ids") String opponentTeamIds, @Query("other_ids") String otherIds,
            @Query("page") Long page, @Query("datetime") Long datetime, @Query("page_size") int pageSize);

    /**
     * The answer is typed JsonObject; player_id and team_id are both ints.
     */
    @GET("getBowlerTypesOfWicketsData")
    Call<JsonObject> getBowlerTypesOfWicketsData(@Header("udid") String udid, @Header("token") String token,
                                                 @Query("player_id") int playerId, @Query("team_id") int teamId);

    /**
     * ball_type drops out when null; player_id and match_inning are ints.
     */
    @GET("getUpcomingInsightsBowlerTypesOfWicketsData")
    Call<JsonObject> getUpcomingInsightsBowlerTypesOfWicketsData(@Header("udid") String udid, @Header("token") String token,
            @Query("player_id") int playerId, @Query("ball_type") String ballType, @Query("match_inning") int matchInning);

    /**
     * Every id here is an int and always written; only filter_type can be left out.
     */
    @GET("getTournamentBowlerTypesOfWicketsData")
    Call<JsonObject> getTournamentBowlerTypesOfWicketsData(@Header("udid") String udid, @Header("token") String token,
            @Query("tournament_id") int tournamentId, @Query("ground_id") int groundId, @Query("player_id") int playerId,
            @Query("match_id") int matchId, @Query("match_inning") int matchInning, @Query("filter_type") String filterType);

    /**
     * overs and card_type are Strings that drop out when null.
     */
    @GET("getTournamentHighlightsTypesOfWicketsData")
    Call<JsonObject> getTournamentHighlightsTypesOfWicketsData(@Header("udid") String udid, @Header("token") String token,
            @Query("match_id") int matchId, @Query("player_id") int playerId, @Query("overs") String overs,
            @Query("match_inning") int matchInning, @Query("card_type") String cardType);

    /**
     * team_id is an int query.
     */
    @GET("getTeamFilter")
    Call<JsonElement> getTeamFilter(@Header("udid") String udid, @Header("token") String token,
                                    @Query("team_id") int teamId);


    // Scoreboard edit
    @GET("getScorecard")
    Call<JsonElement> getScorecard(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Same match_id-only shape.
     */
    @GET("getMatchOfficial")
    Call<JsonElement> getMatchOfficial(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * All three queries are Strings here, so any of them can be left out with null, unlike the int
     * match_id elsewhere.
     */
    @GET("getPostMatchScorecardDetail")
    Call<JsonElement> getPostMatchScorecardDetail(@Header("udid") String udid, @Header("token") String token, @Query("match_id") String matchId,
                                                  @Query("team_id") String teamId, @Query("inning") String inning);

    /**
     * Same match_id-only shape.
     */
    @GET("getSyncScoringDataForEdit")
    Call<JsonElement> getSyncScoringDataForEdit(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * Body-only POST.
     */
    @POST("syncScoringAfterEdit")
    Call<JsonElement> syncScoringAfterEdit(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST.
     */
    @POST("updateMatchInfoFromEditScorecard")
    Call<JsonElement> updateMatchInfoFromEditScorecard(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // Scorecard, power play
    @GET("getPowerPlayDetail")
    Call<JsonElement> getPowerPlayDataNew(@Header("udid") String udid, @Header("token") String token,
                                          @Query("match_id") int matchId, @Query("inning") int inning);

    /**
     * The path is submitPowerPlayDetail, so the method name and the path differ.
     */
    @POST("submitPowerPlayDetail")
    Call<JsonElement> submitPowerPlayDataNew(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // Booking: grounds, shops, search
    @GET("getServicesDetails")
    Call<JsonElement> getServicesDetails(@Header("udid") String udid, @Header("token") String token,
                                         @Query("service_id") int serviceId, @Query("user_id") int userId);

    /**
     * date is a String sent as given; this interface sets no format for it.
     */
    @GET("getRangeDetailsById")
    Call<JsonElement> getRangeDetailsById(@Header("udid") String udid, @Header("token") String token,
                                          @Query("slot_config_id") int slotConfigId, @Query("date") String date);

    /**
     * latitude and longitude are doubles written with String.valueOf, e.g. 12.5; is_detail is an
     * int flag.
     */
    @GET("getGroundDetail")
    Call<JsonElement> getGroundDetail(@Header("udid") String udid, @Header("token") String token, @Query("ground_id") int groundId,
                                      @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("is_detail") int isDetail);

    /**
     * Same query shape as getGroundDetail, keyed by shop_id.
     */
    @GET("getCricketShopDetail")
    Call<JsonElement> getCricketShopDetail(@Header("udid") String udid, @Header("token") String token, @Query("shop_id") int shopId,
                                           @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("is_detail") int isDetail);

    /**
     * The body is a ServicesContactLogRequest object.
     */
    @POST("servicesContactLog")
    Call<JsonElement> servicesContactLog(@Header("udid") String udid, @Header("token") String token,
                                         @Body com.norvirex.norvirex.api.request.ServicesContactLogRequest request);

    /**
     * Body-only POST.
     */
    @POST("promoteContentToMarket")
    Call<JsonElement> promoteContentToMarket(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * The two ids are ints; each comma-joined filter String drops out when null.
     */
    @GET("getEcosystemMatches")
    Call<JsonElement> getEcosystemMatches(@Header("udid") String udid, @Header("token") String token, @Query("service_id") int serviceId,
                                          @Query("type_id") int typeId, @Query("tournament_ids") String tournamentIds,
                                          @Query("ball_types") String ballTypes, @Query("match_formats") String matchFormats,
                                          @Query("city_ids") String cityIds);

    /**
     * type is a String that drops out when null.
     */
    @GET("getEcosystemTournaments")
    Call<JsonElement> getEcosystemTournaments(@Header("udid") String udid, @Header("token") String token,
                                              @Query("service_id") int serviceId, @Query("type") String type);

    /**
     * Same query shape as getEcosystemTournaments.
     */
    @GET("getEcosystemReviews")
    Call<JsonElement> getEcosystemReviews(@Header("udid") String udid, @Header("token") String token,
                                          @Query("service_id") int serviceId, @Query("type") String type);

    /**
     * page, datetime and serverdatetime are Longs that drop out when null: city 7 at 12.5, 77.25
     * with radius 10 and no paging gives city_id=7&latitude=12.5&longitude=77.25&radius=10.
     */
    @GET("getNearByGround")
    Call<JsonElement> getNearByGround(@Header("udid") String udid, @Header("token") String token, @Query("city_id") int cityId,
                                      @Query("latitude") double latitude, @Query("longitude") double longitude,
                                      @Query("page") Long page, @Query("datetime") Long datetime,
                                      @Query("serverdatetime") Long serverdatetime, @Query("radius") int radius);

    /**
     * Both ids are ints and always written.
     */
    @GET("getTournamentGroundData")
    Call<JsonElement> getTournamentGroundData(@Header("udid") String udid, @Header("token") String token,
                                              @Query("tournament_id") int tournamentId, @Query("city_id") int cityId);

    /**
     * The answer is JsonObject; search_by and search drop out when null, the int ids and type
     * never do.
     */
    @GET("searchAssociationMatchOfficials")
    Call<JsonObject> searchAssociationMatchOfficials(@Header("udid") String udid, @Header("token") String token,
                                                     @Query("association_id") int associationId, @Query("type") int type,
                                                     @Query("search_by") String searchBy, @Query("search") String search,
                                                     @Query("page") Long page, @Query("datetime") Long datetime,
                                                     @Query("service_type") int serviceType);

    /**
     * Same as searchAssociationMatchOfficials without association_id.
     */
    @GET("searchMatchOfficials")
    Call<JsonObject> searchMatchOfficials(@Header("udid") String udid, @Header("token") String token,
                                          @Query("type") int type, @Query("search_by") String searchBy,
                                          @Query("search") String search, @Query("page") Long page,
                                          @Query("datetime") Long datetime, @Query("service_type") int serviceType);


    // Booking: service providers
    @GET("getMyService")
    Call<JsonElement> getMyService(@Header("udid") String udid, @Header("token") String token, @Query("type_id") int typeId);

    /**
     * The body is an AddUmpireRequest object.
     */
    @POST("addUmpire")
    Call<JsonElement> addUmpire(@Header("udid") String udid, @Header("token") String token,
                                @Body com.norvirex.norvirex.api.request.AddUmpireRequest request);

    /**
     * Uses the same request class as addUmpire under its own path.
     */
    @POST("updateUmpire")
    Call<JsonElement> updateUmpire(@Header("udid") String udid, @Header("token") String token,
                                   @Body com.norvirex.norvirex.api.request.AddUmpireRequest request);

    /**
     * is_active is an int, so it is always written, 0 included.
     */
    @GET("getLiveStreamProviderDetails")
    Call<JsonElement> getLiveStreamProviderDetails(@Header("udid") String udid, @Header("token") String token,
                                                   @Query("live_stream_provider_id") int liveStreamProviderId,
                                                   @Query("latitude") double latitude, @Query("longitude") double longitude,
                                                   @Query("is_active") int isActive);

    /**
     * Body-only POST.
     */
    @POST("addLiveStreamProvider")
    Call<JsonElement> addLiveStreamProvider(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST.
     */
    @POST("setLiveStreamProviderViewClick")
    Call<JsonElement> setLiveStreamProviderViewClick(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * service_provider_id is an int query.
     */
    @GET("getOtherServiceProviderDetails")
    Call<JsonElement> getOtherServiceProviderDetails(@Header("udid") String udid, @Header("token") String token,
                                                     @Query("service_provider_id") int serviceProviderId);

    /**
     * A single path for both adding and updating; the body decides which.
     */
    @POST("addUpdateOtherServiceProvider")
    Call<JsonElement> addUpdateOtherServiceProvider(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Form-encoded with one media_id field; the answer is JsonObject.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeServiceProviderMedia")
    Call<JsonObject> removeServiceProviderMedia(@Header("udid") String udid, @Header("token") String token,
                                                @retrofit2.http.Field("media_id") String mediaId);

    /**
     * Body-only POST.
     */
    @POST("setOtherServiceProviderViewClick")
    Call<JsonElement> setOtherServiceProviderViewClick(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * type is a String query.
     */
    @GET("getEcoSystemCertificationDetails")
    Call<JsonElement> getEcoSystemCertificationDetails(@Header("udid") String udid, @Header("token") String token, @Query("type") String type);

    /**
     * tournament_organizer_id is an int query.
     */
    @GET("getTournamentOrganizerDetails")
    Call<JsonElement> getTournamentOrganizerDetails(@Header("udid") String udid, @Header("token") String token,
                                                    @Query("tournament_organizer_id") int tournamentOrganizerId);

    /**
     * Body-only POST.
     */
    @POST("updateOrganiserDetail")
    Call<JsonElement> updateOrganiserDetail(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // Marketplace: posting
    @GET("getMetaData")
    Call<JsonElement> getMetaData(@Header("udid") String udid, @Header("token") String token,
                                  @Query("sync_date_time") long syncDateTime);

    /**
     * Both queries are ints; check_payment is a flag written even when 0.
     */
    @GET("checkMarketCountryEnable")
    Call<JsonElement> checkMarketCountryEnable(@Header("udid") String udid, @Header("token") String token,
                                               @Query("country_id") int countryId, @Query("check_payment") int checkPayment);

    /**
     * lang drops out when null; country_id does not.
     */
    @GET("getMarketPlaceLandingPage")
    Call<JsonElement> getMarketPlaceLandingPage(@Header("udid") String udid, @Header("token") String token,
                                                @Query("country_id") int countryId, @Query("lang") String lang);

    /**
     * Three int queries, always written.
     */
    @GET("getMarketPlacePlanData")
    Call<JsonElement> getMarketPlacePlanData(@Header("udid") String udid, @Header("token") String token,
                                             @Query("market_place_id") int marketPlaceId, @Query("seller_id") int sellerId,
                                             @Query("country_id") int countryId);

    /**
     * Form fields: the two ints are always encoded and active_date only when not null; the answer
     * is JsonObject.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("activeMarketPlace")
    Call<JsonObject> activeMarketPlace(@Header("udid") String udid, @Header("token") String token,
                                        @retrofit2.http.Field("market_place_id") int marketPlaceId,
                                        @retrofit2.http.Field("is_active") int isActive,
                                        @retrofit2.http.Field("active_date") String activeDate);

    /**
     * Two int form fields.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("wipeMarketPlaceData")
    Call<JsonElement> wipeMarketPlaceData(@Header("udid") String udid, @Header("token") String token,
                                          @retrofit2.http.Field("market_place_id") int marketPlaceId,
                                          @retrofit2.http.Field("plan_id") int planId);

    /**
     * Both ids are ints.
     */
    @GET("getMarketPlaceFormData")
    Call<JsonElement> getMarketPlaceFormData(@Header("udid") String udid, @Header("token") String token,
                                             @Query("plan_id") int planId, @Query("market_place_id") int marketPlaceId);

    /**
     * market_place_id is an int query.
     */
    @GET("getMarketPlacePostDetails")
    Call<JsonElement> getMarketPlacePostDetails(@Header("udid") String udid, @Header("token") String token,
                                                @Query("market_place_id") int marketPlaceId);

    /**
     * media_id is a String form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removePhotoFromPost")
    Call<JsonElement> removePhotoFromPost(@Header("udid") String udid, @Header("token") String token,
                                          @retrofit2.http.Field("media_id") String mediaId);

    /**
     * name is sent as typed; Retrofit URL-encodes it.
     */
    @GET("getMarketPlaceTag")
    Call<JsonElement> getMarketPlaceTag(@Header("udid") String udid, @Header("token") String token, @Query("name") String name);

    /**
     * city_ids is a String and drops out when null.
     */
    @GET("getCityWithActiveUsers")
    Call<JsonElement> getCityWithActiveUsers(@Header("udid") String udid, @Header("token") String token,
                                             @Query("city_ids") String cityIds);

    /**
     * The body is an AddMarketPlaceDateRequestKt object; the answer is JsonObject.
     */
    @POST("addMarketPlacePost")
    Call<JsonObject> addMarketPlacePost(@Header("udid") String udid, @Header("token") String token,
                                        @Body com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt request);

    /**
     * The same request class as addMarketPlacePost, under the update path.
     */
    @POST("updateMarketPlacePost")
    Call<JsonObject> updateMarketPlacePost(@Header("udid") String udid, @Header("token") String token,
                                           @Body com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt request);

    /** Uploads a photo (the media part) for the owner whose id is given, e.g. a post's (market_place_id). */
    @retrofit2.http.Multipart
    @POST("uploadMedia")
    Call<JsonObject> uploadMedia(@Header("udid") String udid, @Header("token") String token,
                                  @retrofit2.http.Part("user_id") Integer userId, @retrofit2.http.Part("team_id") Integer teamId,
                                  @retrofit2.http.Part("tournament_id") Integer tournamentId, @retrofit2.http.Part("match_id") Integer matchId,
                                  @retrofit2.http.Part("player_id") Integer playerId, @retrofit2.http.Part("service_id") Integer serviceId,
                                  @retrofit2.http.Part("academy_id") Integer academyId, @retrofit2.http.Part("ground_id") Integer groundId,
                                  @retrofit2.http.Part("shop_id") Integer shopId, @retrofit2.http.Part("market_place_id") Integer marketPlaceId,
                                  @retrofit2.http.Part("seller_id") Integer sellerId, @retrofit2.http.Part("organiser_id") Integer organiserId,
                                  @retrofit2.http.Part okhttp3.MultipartBody.Part media);

    // Marketplace: detail, seller
    @GET("getMarketPlaceProfileDetails")
    Call<JsonElement> getMarketPlaceProfileDetails(@Header("udid") String udid, @Header("token") String token,
                                                   @Query("user_id") int userId, @Query("country_id") int countryId);

    /**
     * seller_id is an int query.
     */
    @GET("getSellerMiniProfile")
    Call<JsonElement> getSellerMiniProfile(@Header("udid") String udid, @Header("token") String token, @Query("seller_id") int sellerId);

    /**
     * Headers only.
     */
    @GET("getSavedPost")
    Call<JsonElement> getSavedPost(@Header("udid") String udid, @Header("token") String token);

    /**
     * id and type are String form fields and drop out when null.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("setMarketPlaceFeedBookMark")
    Call<JsonElement> setMarketPlaceFeedBookMark(@Header("udid") String udid, @Header("token") String token,
                                                 @retrofit2.http.Field("id") String id, @retrofit2.http.Field("type") String type);

    /**
     * Body-only POST.
     */
    @POST("setMarketPlaceClickView")
    Call<JsonElement> setMarketPlaceClickView(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * One int form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeMarketPlacePost")
    Call<JsonElement> removeMarketPlacePost(@Header("udid") String udid, @Header("token") String token,
                                            @retrofit2.http.Field("market_place_id") int marketPlaceId);

    /**
     * One int form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeMarketPlaceBrandAd")
    Call<JsonElement> removeMarketPlaceBrandAd(@Header("udid") String udid, @Header("token") String token,
                                               @retrofit2.http.Field("market_brand_ad_id") int marketBrandAdId);

    /**
     * One int form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("copyMarketPost")
    Call<JsonElement> copyMarketPost(@Header("udid") String udid, @Header("token") String token,
                                     @retrofit2.http.Field("market_place_id") int marketPlaceId);

    /**
     * Two int queries.
     */
    @GET("checkSellerPayment")
    Call<JsonElement> checkSellerPayment(@Header("udid") String udid, @Header("token") String token,
                                         @Query("seller_id") int sellerId, @Query("market_place_id") int marketPlaceId);

    /**
     * Body-only POST.
     */
    @POST("markPostAsSold")
    Call<JsonElement> markPostAsSold(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Both ids are ints and always written.
     */
    @GET("getRelatedPosts")
    Call<JsonElement> getRelatedPosts(@Header("udid") String udid, @Header("token") String token,
                                      @Query("market_place_id") int marketPlaceId, @Query("market_place_brand_id") int marketPlaceBrandId);

    /**
     * One int query.
     */
    @GET("getMarketPlaceBrandAdDetails")
    Call<JsonElement> getMarketPlaceBrandAdDetails(@Header("udid") String udid, @Header("token") String token,
                                                   @Query("market_brand_ad_id") int marketBrandAdId);

    /**
     * Headers only.
     */
    @GET("getMarketPlaceBrandAdFormData")
    Call<JsonElement> getMarketPlaceBrandAdFormData(@Header("udid") String udid, @Header("token") String token);

    /**
     * One path for both add and update; the body decides which.
     */
    @POST("addUpdateMarketBrandCustomAd")
    Call<JsonElement> addUpdateMarketBrandCustomAd(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * One int query.
     */
    @GET("getMarketPlaceBrandDetails")
    Call<JsonElement> getMarketPlaceBrandDetails(@Header("udid") String udid, @Header("token") String token,
                                                 @Query("market_place_brand_id") int marketPlaceBrandId);

    /**
     * The two String filters drop out when null.
     */
    @GET("getMarketPlaceBrandFeeds")
    Call<JsonElement> getMarketPlaceBrandFeeds(@Header("udid") String udid, @Header("token") String token,
                                               @Query("market_place_brand_id") int marketPlaceBrandId,
                                               @Query("city_ids") String cityIds, @Query("sub_category_ids") String subCategoryIds);

    /**
     * One int query.
     */
    @GET("getMarketPlaceBrandFilterData")
    Call<JsonElement> getMarketPlaceBrandFilterData(@Header("udid") String udid, @Header("token") String token,
                                                    @Query("market_place_brand_id") int marketPlaceBrandId);

    /**
     * Same form fields as setMarketPlaceFeedBookMark, under the like path.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("setMarketPlaceFeedLike")
    Call<JsonElement> setMarketPlaceFeedLike(@Header("udid") String udid, @Header("token") String token,
                                             @retrofit2.http.Field("id") String id, @retrofit2.http.Field("type") String type);

    /**
     * The body is an UpdateSellerProfileRequest object.
     */
    @POST("updateSellerProfile")
    Call<JsonElement> updateSellerProfile(@Header("udid") String udid, @Header("token") String token,
                                          @Body com.norvirex.norvirex.api.request.UpdateSellerProfileRequest request);

    // Tournament: onboarding, sponsors, officials
    @GET("getYourWebPhotoStaticContent")
    Call<JsonElement> getYourWebPhotoStaticContent(@Header("udid") String udid, @Header("token") String token,
                                                   @Query("tournament_id") int tournamentId, @Query("page") Long page,
                                                   @Query("datetime") Long datetime);

    /**
     * Same paging as the photo call above it: page and datetime drop out when null.
     */
    @GET("getYourWebVideoStaticContent")
    Call<JsonElement> getYourWebVideoStaticContent(@Header("udid") String udid, @Header("token") String token,
                                                   @Query("tournament_id") int tournamentId, @Query("page") Long page,
                                                   @Query("datetime") Long datetime);

    /**
     * Headers only.
     */
    @GET("getTournamentSponsorFormData")
    Call<JsonElement> getTournamentSponsorFormData(@Header("udid") String udid, @Header("token") String token);

    /**
     * Body-only POST.
     */
    @POST("addUpdateTournamentSponsor")
    Call<JsonElement> addUpdateTournamentSponsor(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /** An upload of one media file (media) for what type names; the ids say whose it is. */
    @retrofit2.http.Multipart
    @POST("uploadMedia")
    Call<JsonElement> uploadMedia(@Header("udid") String udid, @Header("token") String token,
                                  @retrofit2.http.Part okhttp3.MultipartBody.Part media, @retrofit2.http.Part okhttp3.MultipartBody.Part type,
                                  @Query("live_stream_provider_id") Integer liveStreamProviderId,
                                  @Query("service_provider_id") Integer serviceProviderId,
                                  @Query("academy_id") Integer academyId, @Query("ground_id") Integer groundId,
                                  @Query("tournament_id") Integer tournamentId, @Query("sponsor_id") Integer sponsorId);

    /**
     * Both queries are ints.
     */
    @GET("getTournamentOfficials")
    Call<JsonElement> getTournamentOfficials(@Header("udid") String udid, @Header("token") String token,
                                             @Query("tournament_id") int tournamentId, @Query("official_type") int officialType);

    /**
     * Three int form fields.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeOfficialFromTournament")
    Call<JsonElement> removeOfficialFromTournament(@Header("udid") String udid, @Header("token") String token,
                                                   @retrofit2.http.Field("tournament_id") int tournamentId,
                                                   @retrofit2.http.Field("user_id") int userId,
                                                   @retrofit2.http.Field("official_type") int officialType);

    /**
     * lang drops out when null.
     */
    @GET("chooseYourRole")
    Call<JsonElement> chooseYourRole(@Header("udid") String udid, @Header("token") String token, @Query("lang") String lang);

    /**
     * Body-only POST.
     */
    @POST("saveChooseYourRole")
    Call<JsonElement> saveChooseYourRole(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * lang drops out when null.
     */
    @GET("getReasonForNotRegisteringTournament")
    Call<JsonElement> getReasonForNotRegisteringTournament(@Header("udid") String udid, @Header("token") String token,
                                                           @Query("lang") String lang);

    /**
     * Body-only POST answered as JsonObject.
     */
    @POST("setReasonForNotRegisteringTournament")
    Call<JsonObject> setReasonForNotRegisteringTournament(@Header("udid") String udid, @Header("token") String token,
                                                          @Body JsonObject request);

    /**
     * Body-only POST answered as JsonObject.
     */
    @POST("setReasonForNotCreatingMatch")
    Call<JsonObject> setReasonForNotCreatingMatch(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * The tournament goes in the JsonObject body; the answer is JsonObject.
     */
    @POST("deleteTournament")
    Call<JsonObject> deleteTournament(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST answered as JsonObject.
     */
    @POST("reportMatchFake")
    Call<JsonObject> reportMatchFake(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST answered as JsonObject.
     */
    @POST("reportChatUser")
    Call<JsonObject> reportChatUser(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * The path is spelt "submitProSuveyData" and must stay so.
     */
    @POST("submitProSuveyData")
    Call<JsonObject> submitProSuveyData(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // Team, CricPay
    @POST("addPlayerToTeamBulk")
    Call<JsonElement> addPlayerToTeamBulk(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * team_id is a String here and drops out when null; page_size is an int.
     */
    @GET("getTeamPlayer")
    Call<JsonObject> getTeamPlayer(@Header("udid") String udid, @Header("token") String token,
                                   @Query("team_id") String teamId, @Query("page_size") int pageSize);

    /**
     * Like getTeamPlayer plus an int association_id.
     */
    @GET("getTeamPlayerOfNationalId")
    Call<JsonObject> getTeamPlayerOfNationalId(@Header("udid") String udid, @Header("token") String token,
                                               @Query("association_id") int associationId, @Query("team_id") String teamId,
                                               @Query("page_size") int pageSize);

    /**
     * team_id is an int query.
     */
    @GET("checkForCreateExpenseEnableOrNot")
    Call<JsonElement> checkForCreateExpenseEnableOrNot(@Header("udid") String udid, @Header("token") String token,
                                                       @Query("team_id") int teamId);

    /**
     * page and datetime drop out when null; page_size is always written.
     */
    @GET("getExpenseList")
    Call<JsonElement> getExpenseList(@Header("udid") String udid, @Header("token") String token, @Query("team_id") int teamId,
                                     @Query("page") Long page, @Query("datetime") Long datetime, @Query("page_size") int pageSize);

    /**
     * One int query.
     */
    @GET("getExpenseDetailById")
    Call<JsonElement> getExpenseDetailById(@Header("udid") String udid, @Header("token") String token,
                                           @Query("expense_id") int expenseId);

    /**
     * One int query.
     */
    @GET("getExpenseSplitUsersDetails")
    Call<JsonElement> getExpenseSplitUsersDetails(@Header("udid") String udid, @Header("token") String token,
                                                  @Query("expense_id") int expenseId);

    /**
     * Headers only.
     */
    @GET("getSettlePaymentMethods")
    Call<JsonElement> getSettlePaymentMethods(@Header("udid") String udid, @Header("token") String token);

    /**
     * Body-only POST.
     */
    @POST("createExpense")
    Call<JsonElement> createExpense(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * A POST whose only parameter is the expense_id query; it has no body parameter.
     */
    @POST("deleteExpense")
    Call<JsonElement> deleteExpense(@Header("udid") String udid, @Header("token") String token, @Query("expense_id") int expenseId);

    /**
     * Body-only POST.
     */
    @POST("settleExpense")
    Call<JsonElement> settleExpense(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * A POST with two int queries and no body parameter; answered as JsonObject.
     */
    @POST("unsettleExpense")
    Call<JsonObject> unsettleExpense(@Header("udid") String udid, @Header("token") String token,
                                     @Query("expense_player_mapping_id") int mappingId, @Query("expense_id") int expenseId);

    /**
     * Body-only POST answered as JsonObject.
     */
    @POST("sendExpenseNotification")
    Call<JsonObject> sendExpenseNotification(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * type drops out when null.
     */
    @GET("getExpenseHistory")
    Call<JsonElement> getExpenseHistory(@Header("udid") String udid, @Header("token") String token, @Query("type") String type);

    /**
     * Body-only POST.
     */
    @POST("sendMultipleMessages")
    Call<JsonElement> sendMultipleMessages(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * One int query.
     */
    @GET("getPlayerChatSingleConversation")
    Call<JsonElement> getPlayerChatSingleConversation(@Header("udid") String udid, @Header("token") String token,
                                                      @Query("player_id") int playerId);

    /**
     * conversation_id is a long; page and datetime drop out when null, while page_size stays.
     */
    @GET("getPlayerChatListMessages")
    Call<JsonElement> getPlayerChatListMessages(@Header("udid") String udid, @Header("token") String token,
                                                @Query("conversation_id") long conversationId, @Query("page") Long page,
                                                @Query("datetime") Long datetime, @Query("page_size") int pageSize);

    /**
     * A POST with player_id in the query and no body parameter.
     */
    @POST("acceptChatRequest")
    Call<JsonElement> acceptChatRequest(@Header("udid") String udid, @Header("token") String token, @Query("player_id") int playerId);

    /**
     * Same query-only POST shape as acceptChatRequest.
     */
    @POST("blockUser")
    Call<JsonElement> blockUser(@Header("udid") String udid, @Header("token") String token, @Query("player_id") int playerId);

    /**
     * Same query-only POST shape.
     */
    @POST("unBlockUser")
    Call<JsonElement> unBlockUser(@Header("udid") String udid, @Header("token") String token, @Query("player_id") int playerId);

    /**
     * id is a String query and drops out when null; conversation_id is a long.
     */
    @POST("deletePlayerChat")
    Call<JsonElement> deletePlayerChat(@Header("udid") String udid, @Header("token") String token, @Query("id") String id,
                                       @Query("conversation_id") long conversationId);

    /**
     * Query-only POST with a long conversation_id.
     */
    @POST("deletePlayerConversation")
    Call<JsonElement> deletePlayerConversation(@Header("udid") String udid, @Header("token") String token,
                                               @Query("conversation_id") long conversationId);

    /**
     * Body-only POST.
     */
    @POST("sendChatNotification")
    Call<JsonElement> sendChatNotification(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Query-only POST with player_id.
     */
    @POST("sendSMSToUnverifiedUser")
    Call<JsonElement> sendSMSToUnverifiedUser(@Header("udid") String udid, @Header("token") String token, @Query("player_id") int playerId);

    /**
     * Headers only.
     */
    @GET("getReportUserReasons")
    Call<JsonElement> getReportUserReasons(@Header("udid") String udid, @Header("token") String token);

    // Cricket star
    @GET("getCricStarScreenData")
    Call<JsonElement> getCricStarScreenData(@Header("udid") String udid, @Header("token") String token,
                                            @Query("language") String language);

    /**
     * The path is getStates, while the method is named getStatesData.
     */
    @GET("getStates")
    Call<JsonElement> getStatesData(@Header("udid") String udid, @Header("token") String token, @Query("country_id") int countryId);

    /**
     * The path is getCities; both ids are ints.
     */
    @GET("getCities")
    Call<JsonElement> getCitiesData(@Header("udid") String udid, @Header("token") String token,
                                    @Query("state_id") int stateId, @Query("country_id") int countryId);

    /**
     * One int query.
     */
    @GET("getUserRegistrationDetails")
    Call<JsonElement> getUserRegistrationDetails(@Header("udid") String udid, @Header("token") String token,
                                                 @Query("cricket_star_id") int cricketStarId);

    /**
     * Body-only POST.
     */
    @POST("cricketStarUserRegistration")
    Call<JsonElement> cricketStarUserRegistration(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /** A Cricket Star media file (the player's photo, a video's thumbnail) of a registration. */
    @retrofit2.http.Multipart
    @POST("uploadMedia")
    Call<JsonElement> uploadMedia(@Header("udid") String udid, @Header("token") String token,
                                  @retrofit2.http.Part("cricket_star_id") Integer cricketStarId,
                                  @retrofit2.http.Part("video_order") Integer videoOrder,
                                  @retrofit2.http.Part("type") okhttp3.RequestBody type, @retrofit2.http.Part okhttp3.MultipartBody.Part media);

    /** Where a Cricket Star video's file is to be put (upload_url). */
    @GET("getCricStarVideoUploadUrl")
    Call<JsonElement> getCricStarVideoUploadUrl(@Header("udid") String udid, @Header("token") String token,
                                                @Query("cricket_star_id") int cricketStarId, @Query("type") String type,
                                                @Query("angle") String angle, @Query("video_order") Integer videoOrder,
                                                @Query("playing_role") String playingRole, @Query("file_name") String fileName);

    @retrofit2.http.PUT
    Call<JsonElement> uploadFileToUrl(@retrofit2.http.Url String url, @Body okhttp3.RequestBody file);

    /**
     * A POST with its two values in the query and no body parameter.
     */
    @POST("completedRegistration")
    Call<JsonElement> completedRegistration(@Header("udid") String udid, @Header("token") String token,
                                            @Query("cricket_star_id") int cricketStarId, @Query("language") String language);

    /**
     * playing_role drops out when null.
     */
    @GET("getPreviewVideoData")
    Call<JsonElement> getPreviewVideoData(@Header("udid") String udid, @Header("token") String token,
                                          @Query("cricket_star_id") int cricketStarId, @Query("playing_role") String playingRole);

    /**
     * Query-only POST.
     */
    @POST("removeUserVideoData")
    Call<JsonElement> removeUserVideoData(@Header("udid") String udid, @Header("token") String token,
                                          @Query("cric_star_video_id") int cricStarVideoId, @Query("playing_role") String playingRole);

    /**
     * Body-only POST.
     */
    @POST("submitForTrial")
    Call<JsonElement> submitForTrial(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // Premium
    @GET("getPremiumFeatureScreenData")
    Call<JsonElement> getPremiumFeatureScreenData(@Header("udid") String udid, @Header("token") String token);

    /**
     * lang drops out when null.
     */
    @GET("getPowerPromote")
    Call<JsonElement> getPowerPromote(@Header("udid") String udid, @Header("token") String token, @Query("lang") String langCode);

    /**
     * Same lang-only shape.
     */
    @GET("getSuperSponsor")
    Call<JsonElement> getSuperSponsor(@Header("udid") String udid, @Header("token") String token, @Query("lang") String langCode);

    /**
     * Same lang-only shape.
     */
    @GET("getYourApp")
    Call<JsonElement> getYourApp(@Header("udid") String udid, @Header("token") String token, @Query("lang") String langCode);

    /**
     * One int match_id.
     */
    @GET("getLiveStreamingOptionsData")
    Call<JsonElement> getLiveStreamingOptionsData(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * match_id is always written; lang drops out when null.
     */
    @GET("getLiveStreamingLandingData")
    Call<JsonElement> getLiveStreamingLandingData(@Header("udid") String udid, @Header("token") String token,
                                                  @Query("match_id") int matchId, @Query("lang") String language);

    /**
     * Same shape as getLiveStreamingLandingData.
     */
    @GET("getScoreTickerLandingData")
    Call<JsonElement> getScoreTickerLandingData(@Header("udid") String udid, @Header("token") String token,
                                                @Query("match_id") int matchId, @Query("lang") String language);

    /**
     * Same shape as getLiveStreamingLandingData.
     */
    @GET("getTickerStreamingLandingData")
    Call<JsonElement> getTickerStreamingLandingData(@Header("udid") String udid, @Header("token") String token,
                                                    @Query("match_id") int matchId, @Query("lang") String language);

    /**
     * One int match_id.
     */
    @GET("getTicketStreamingThemeData")
    Call<JsonElement> getTicketStreamingThemeData(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId);

    /**
     * after_selection_screen_flag is an int and always written; theme_type drops out when null.
     */
    @GET("getHowToUseTickerData")
    Call<JsonElement> getHowToUseTickerData(@Header("udid") String udid, @Header("token") String token, @Query("match_id") int matchId,
                                            @Query("theme_type") String themeType, @Query("after_selection_screen_flag") int afterSelectionScreenFlag);

    /**
     * Body-only POST.
     */
    @POST("startTickerStreaming")
    Call<JsonElement> startTickerStreaming(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Mixes the two ways of sending: match_id goes in the query and the rest goes in the
     * JsonObject body.
     */
    @POST("updateYoutubeVideoWithMatch")
    Call<JsonElement> updateYoutubeVideoWithMatch(@Header("udid") String udid, @Header("token") String token,
                                                  @Query("match_id") int matchId, @Body JsonObject request);

    // User, login
    @GET("getProPlanData")
    Call<JsonElement> getProPlanData(@Header("udid") String udid, @Header("token") String token,
                                     @Query("country_id") int countryId, @Query("is_upgrade") int isUpgrade);

    /**
     * user_id is an int query.
     */
    @GET("referAndEarnDetails")
    Call<JsonElement> referAndEarnDetails(@Header("udid") String udid, @Header("token") String token, @Query("user_id") int userId);

    /**
     * Body-only POST.
     */
    @POST("makeReferAndEarnPro")
    Call<JsonElement> makeReferAndEarnPro(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST.
     */
    @POST("makeReferAndEarnMarketPost")
    Call<JsonElement> makeReferAndEarnMarketPost(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * The path is updatePlayerViaNationalId, while the method is spelt updatePlayerVianationalId;
     * the body is an UpdatePlayerViaNationalIdRequest.
     */
    @POST("updatePlayerViaNationalId")
    Call<JsonElement> updatePlayerVianationalId(@Header("udid") String udid, @Header("token") String token,
                                                @Body com.norvirex.norvirex.api.request.UpdatePlayerViaNationalIdRequest request);

    /**
     * Sends only the udid header, with a ResendOtpRequest body; the answer is JsonObject.
     */
    @POST("resendOtp")
    Call<JsonObject> resendOtp(@Header("udid") String udid, @Body com.norvirex.norvirex.api.request.ResendOtpRequest request);

    /**
     * The same request class and udid-only header as resendOtp.
     */
    @POST("resendOtpViaEmail")
    Call<JsonObject> resendOtpViaEmail(@Header("udid") String udid, @Body com.norvirex.norvirex.api.request.ResendOtpRequest request);

    /** An error answer: the user's contacts are not uploaded (yet). */
    @GET("checkUserUploadContacts")
    Call<JsonElement> checkUserUploadContacts(@Header("udid") String udid, @Header("token") String token);

    /**
     * A POST with no parameters beyond the headers.
     */
    @POST("removeUploadedContacts")
    Call<JsonElement> removeUploadedContacts(@Header("udid") String udid, @Header("token") String token);

    /**
     * Body-only POST.
     */
    @POST("uploadContacts")
    Call<JsonElement> uploadContacts(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /** The uploaded contacts who use the app (to follow), and those who don't (to invite). */
    @GET("getContactsToFollow")
    Call<JsonElement> getContactsToFollow(@Header("udid") String udid, @Header("token") String token,
                                          @Query("page") Long page, @Query("datetime") Long datetime);

    /**
     * Same paging as getContactsToFollow: page and datetime drop out when null.
     */
    @GET("getContactsToInvite")
    Call<JsonElement> getContactsToInvite(@Header("udid") String udid, @Header("token") String token,
                                          @Query("page") Long page, @Query("datetime") Long datetime);

    /**
     * Body-only POST.
     */
    @POST("followPlayer")
    Call<JsonElement> followPlayer(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Body-only POST.
     */
    @POST("inviteContact")
    Call<JsonElement> inviteContact(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Headers only.
     */
    @GET("getClaimTShirtsData")
    Call<JsonElement> getClaimTShirtsData(@Header("udid") String udid, @Header("token") String token);

    /**
     * Body-only POST.
     */
    @POST("addClaimTShirtData")
    Call<JsonElement> addClaimTShirtData(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // Explore home, chat
    @GET("get-tournaments-by-scorer")
    Call<JsonElement> getTournamentByScorer(@Header("udid") String udid, @Header("token") String token);

    /**
     * All three filters are Strings, type_id included, so each drops out when null.
     */
    @GET("getLookingForPosts")
    Call<JsonElement> getLookingForPosts(@Header("udid") String udid, @Header("token") String token, @Query("city_ids") String cityIds,
                                         @Query("type_id") String typeId, @Query("ball_types") String ballTypes);

    /**
     * Four String filters that drop out when null; with only ball_types set to "1" the query is
     * ball_types=1.
     */
    @GET("getAllMatches")
    Call<JsonElement> getAllMatches(@Header("udid") String udid, @Header("token") String token, @Query("city_ids") String cityIds,
                                    @Query("ball_types") String ballTypes, @Query("match_formats") String matchFormats,
                                    @Query("status_ids") String statusIds);

    /**
     * Five String filters; tournament_categories comes from the categories parameter.
     */
    @GET("getAllTournaments")
    Call<JsonElement> getAllTournaments(@Header("udid") String udid, @Header("token") String token, @Query("city_ids") String cityIds,
                                        @Query("ball_types") String ballTypes, @Query("status_ids") String statusIds,
                                        @Query("tournament_categories") String categories, @Query("match_formats") String matchFormats);

    // Tournament rounds
    @GET("getTournamentRound")
    Call<JsonElement> getTournamentRound(@Header("udid") String udid, @Header("token") String token, @Query("tournament_id") int tournamentId);

    /**
     * One int tournament_id.
     */
    @GET("getAllRounds")
    Call<JsonElement> getAllRounds(@Header("udid") String udid, @Header("token") String token, @Query("tournament_id") int tournamentId);

    /**
     * One int form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("deleteTournamentRound")
    Call<JsonElement> deleteTournamentRound(@Header("udid") String udid, @Header("token") String token,
                                            @retrofit2.http.Field("round_id") int roundId);

    /**
     * The body is an AddRoundsToTournamentRequestKt object.
     */
    @POST("addTournamentRound")
    Call<JsonElement> addTournamentRound(@Header("udid") String udid, @Header("token") String token,
                                         @Body com.norvirex.norvirex.api.request.AddRoundsToTournamentRequestKt request);

    /**
     * is_enable is an int form field, always encoded, 0 included.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("enableDisableBonusPoint")
    Call<JsonElement> enableDisableBonusPoint(@Header("udid") String udid, @Header("token") String token,
                                              @retrofit2.http.Field("tournament_id") int tournamentId,
                                              @retrofit2.http.Field("is_enable") int isEnable);

    /**
     * One int tournament_id.
     */
    @GET("getTournamentGroups")
    Call<JsonElement> getTournamentGroups(@Header("udid") String udid, @Header("token") String token, @Query("tournament_id") int tournamentId);

    /**
     * group_id is a String form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeGroupFromTournament")
    Call<JsonElement> removeGroupFromTournament(@Header("udid") String udid, @Header("token") String token,
                                                @retrofit2.http.Field("group_id") String groupId);

    /**
     * The body is an AddGroupToTournamentRequestKt object.
     */
    @POST("addTournamentGroup")
    Call<JsonElement> addTournamentGroup(@Header("udid") String udid, @Header("token") String token,
                                         @Body com.norvirex.norvirex.api.request.AddGroupToTournamentRequestKt request);

    /**
     * One int tournament_id.
     */
    @GET("getTournamentTeam")
    Call<JsonElement> getTournamentTeam(@Header("udid") String udid, @Header("token") String token, @Query("tournament_id") int tournamentId);

    /**
     * The body is an AddTeamsToTournamentRequestKt object.
     */
    @POST("addTeamsToTournament")
    Call<JsonElement> addTeamsToTournament(@Header("udid") String udid, @Header("token") String token,
                                           @Body com.norvirex.norvirex.api.request.AddTeamsToTournamentRequestKt request);
    // Tournament teams
    @POST("addTeam")
    Call<JsonElement> addTeam(@Header("udid") String udid, @Header("token") String token,
                              @Body com.norvirex.norvirex.api.request.AddTeamRequest request);

    /**
     * Two int form fields.
     */
    @POST("removeTeamFromTournament")
    @retrofit2.http.FormUrlEncoded
    Call<JsonElement> removeTeamFromTournament(@Header("udid") String udid, @Header("token") String token,
                                               @retrofit2.http.Field("tournament_id") int tournamentId,
                                               @retrofit2.http.Field("team_id") int teamId);

    /**
     * One int form field.
     */
    @POST("deleteTeam")
    @retrofit2.http.FormUrlEncoded
    Call<JsonElement> deleteTeam(@Header("udid") String udid, @Header("token") String token,
                                 @retrofit2.http.Field("team_id") int teamId);

    /**
     * lang drops out when null.
     */
    @GET("getTournamentSharePin")
    Call<JsonElement> getTournamentSharePin(@Header("udid") String udid, @Header("token") String token,
                                            @Query("tournament_id") int tournamentId, @Query("lang") String lang);

    /**
     * The path uses hyphens, unlike most paths here, and must match exactly.
     */
    @POST("enable-tournament-share-pin")
    Call<JsonElement> enableTournamentSharePin(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    // Tournament settings
    @GET("get-tournament-scoring-settings")
    Call<JsonElement> getTournamentScoringSettings(@Header("udid") String udid, @Header("token") String token, @Query("tournament_id") int tournamentId);

    /**
     * tournament_id goes in the query and the settings go in the JsonObject body.
     */
    @POST("set-tournament-scoring-settings")
    Call<JsonElement> setTournamentScoringSettings(@Header("udid") String udid, @Header("token") String token,
                                                   @Query("tournament_id") int tournamentId, @Body JsonObject request);
    // Scorecard
    @GET("getLiveStreamLandingScreenData")
    Call<JsonElement> getLiveStreamLandingScreenData(@Header("udid") String udid, @Header("token") String token, @Query("overs") int overs,
                                                     @Query("current_inning") int currentInning, @Query("match_id") String matchId,
                                                     @Query("lang") String language);
    // My academies
    @GET("getMyAcademies")
    Call<JsonElement> getMyAcademies(@Header("udid") String udid, @Header("token") String token);

    /**
     * Headers only.
     */
    @GET("getMyGrounds")
    Call<JsonElement> getMyGrounds(@Header("udid") String udid, @Header("token") String token);

    /**
     * Headers only.
     */
    @GET("getMyShops")
    Call<JsonElement> getMyShops(@Header("udid") String udid, @Header("token") String token);

    /**
     * Headers only.
     */
    @GET("getMyLiveStreamProvider")
    Call<JsonElement> getMyLiveStreamProvider(@Header("udid") String udid, @Header("token") String token);

    /**
     * type drops out when null.
     */
    @GET("getMyOtherServiceProvider")
    Call<JsonElement> getMyOtherServiceProvider(@Header("udid") String udid, @Header("token") String token, @Query("type") String type);

    /**
     * academy_id is a String form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeAcademy")
    Call<JsonElement> removeAcademy(@Header("udid") String udid, @Header("token") String token, @retrofit2.http.Field("academy_id") String academyId);

    /**
     * ground_id is a String form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeGround")
    Call<JsonElement> removeGround(@Header("udid") String udid, @Header("token") String token, @retrofit2.http.Field("ground_id") String groundId);

    /**
     * shop_id is a String form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeShop")
    Call<JsonElement> removeShop(@Header("udid") String udid, @Header("token") String token, @retrofit2.http.Field("shop_id") String shopId);

    /**
     * The id is a String form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeLiveStreamProvider")
    Call<JsonElement> removeLiveStreamProvider(@Header("udid") String udid, @Header("token") String token,
                                               @retrofit2.http.Field("live_stream_provider_id") String liveStreamProviderId);

    /**
     * The id is a String form field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removeOtherServiceProvider")
    Call<JsonElement> removeOtherServiceProvider(@Header("udid") String udid, @Header("token") String token,
                                                 @retrofit2.http.Field("service_provider_id") String serviceProviderId);
    // Services images
    @GET("getAcademyPhotos")
    Call<JsonObject> getAcademyPhotos(@Header("udid") String udid, @Header("token") String token, @Query("academy_id") int academyId);

    /**
     * One int query, answered as JsonObject.
     */
    @GET("getShopPhoto")
    Call<JsonObject> getShopPhoto(@Header("udid") String udid, @Header("token") String token, @Query("shop_id") int shopId);

    /**
     * One int query, answered as JsonObject.
     */
    @GET("getGroundPhotos")
    Call<JsonObject> getGroundPhotos(@Header("udid") String udid, @Header("token") String token, @Query("ground_id") int groundId);

    /**
     * media_id is a String form field; the answer is JsonObject.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removePhotoFromAcademy")
    Call<JsonObject> removePhotoFromAcademy(@Header("udid") String udid, @Header("token") String token,
                                            @retrofit2.http.Field("media_id") String mediaId);

    /**
     * Same form field as removePhotoFromAcademy, under the shop path.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removePhotoFromShop")
    Call<JsonObject> removePhotoFromShop(@Header("udid") String udid, @Header("token") String token,
                                         @retrofit2.http.Field("media_id") String mediaId);

    /**
     * Same form field, under the ground path.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("removePhotoFromGround")
    Call<JsonObject> removePhotoFromGround(@Header("udid") String udid, @Header("token") String token,
                                           @retrofit2.http.Field("media_id") String mediaId);

    /** Publishes an academy, shop or ground (type ACADEMY, SHOP, GROUND) once its photos are in. */
    @retrofit2.http.FormUrlEncoded
    @POST("updateEcoSystemForPublish")
    Call<JsonObject> updateEcoSystemForPublish(@Header("udid") String udid, @Header("token") String token,
                                               @retrofit2.http.Field("ecosystem_id") int ecosystemId, @retrofit2.http.Field("type") String type);
    // Tournament schedule
    @GET("getGround")
    Call<JsonElement> getGround(@Header("udid") String udid, @Query("city_id") int cityId, @Query("page") Long page,
                                @Query("datetime") Long datetime, @Query("keyword") String keyword, @Query("page_size") int pageSize);

    /**
     * Body-only POST.
     */
    @POST("addTournamentGroundAndCity")
    Call<JsonElement> addTournamentGroundAndCity(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * Both ids are ints; lang drops out when null.
     */
    @GET("getCreateMatchFormData")
    Call<JsonElement> getCreateMatchFormData(@Header("udid") String udid, @Header("token") String token,
                                             @Query("association_id") int associationId, @Query("tournament_id") int tournamentId,
                                             @Query("lang") String lang);

    /**
     * Body-only POST.
     */
    @POST("generateTournamentAutoSchedule")
    Call<JsonElement> generateTournamentAutoSchedule(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    /**
     * The body is a CreateMatchRequest object.
     */
    @POST("createMatch")
    Call<JsonElement> createMatch(@Header("udid") String udid, @Header("token") String token,
                                  @Body com.norvirex.norvirex.api.request.CreateMatchRequest request);
}

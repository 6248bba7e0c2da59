package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.GET;
import retrofit2.http.Header;

/** The server's API, behind NorviRex.apiClient. */
public interface ApiInterface {
    @GET("login")
    Call<JsonElement> login(@Header("udid") String udid);

    @GET("getPopularAction")
    Call<JsonElement> getPopularAction(@Header("udid") String udid, @Header("token") String token);

    @POST("setPopularAction")
    Call<JsonElement> setPopularAction(@Header("udid") String udid, @Header("token") String token, @Body JsonObject request);

    @GET("getNotifications")
    Call<JsonElement> getNotifications(@Header("udid") String udid, @Header("token") String token, @Query("type") String type);
}

package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/** The server's API, behind NorviRex.apiClient. */
public interface ApiInterface {
    @GET("login")
    Call<JsonElement> login(@Header("udid") String udid);
}

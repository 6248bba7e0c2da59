package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/** Enqueues API calls under a tag, so that a screen can cancel its calls by that tag. */
public class ApiCallManager {
    private static final Map<String, Call<JsonElement>> CALLS = new HashMap<>();

    /** The call may answer any JSON type (JsonObject, JsonArray …): the callback reads it as a JsonElement. */
    @SuppressWarnings("unchecked")
    public static void enqueue(String tag, Call<? extends JsonElement> call, CallbackAdapter callback) {
        Call<JsonElement> jsonCall = (Call<JsonElement>) call;
        synchronized (CALLS) {
            CALLS.put(tag, jsonCall);
        }
        jsonCall.enqueue(callback);
    }

    public static void cancelCall(String tag) {
        Call<JsonElement> call;
        synchronized (CALLS) {
            call = CALLS.remove(tag);
        }
        if (call != null) {
            call.cancel();
        }
    }
}

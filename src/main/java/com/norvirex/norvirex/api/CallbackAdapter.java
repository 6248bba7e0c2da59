/*
 * Retrofit callback that turns each reply into at most one onApiResponse call, with either an
 * ErrorResponse or a BaseResponse and the other null. onResponse first sends non-2xx replies to
 * errorHandling. It then reports a missing or non-object body as an error, and last reads the
 * envelope's "status" flag. onFailure reports transport failures with code -1 unless the call was
 * cancelled.
 */
package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands each API answer to onApiResponse: either an ErrorResponse (an error envelope, an HTTP
 * error or no connection) or a BaseResponse.
 */
public abstract class CallbackAdapter implements Callback<JsonElement> {

    /** Does nothing by default: a caller that only sends (a log, a promotion) needs no answer. */
    public void onApiResponse(ErrorResponse err, BaseResponse response) {
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        // Non-2xx replies carry their details in the error body, so errorHandling parses that
        // instead of body().
        if (!response.isSuccessful()) {
            errorHandling(response.errorBody());
            return;
        }
        JsonElement body = response.body();
        // A null body, or a JSON array or primitive, is reported as an error that keeps the HTTP
        // code.
        if (body == null || !body.isJsonObject()) {
            onApiResponse(new ErrorResponse(response.code(), "Empty response"), null);
            return;
        }
        JsonObject envelope = body.getAsJsonObject();
        // An envelope with no "status" key counts as success; only an explicit false goes to
        // ErrorResponse.from.
        if (envelope.has("status") && !envelope.get("status").getAsBoolean()) {
            onApiResponse(ErrorResponse.from(envelope), null);
        } else {
            onApiResponse(null, new BaseResponse(envelope));
        }
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        // A cancelled call yields no callback, so a subclass hears nothing after it cancels.
        if (!call.isCanceled()) {
            // When the throwable has no message, its toString (at least the class name) is used as
            // the error text.
            onApiResponse(new ErrorResponse(-1, t.getMessage() == null ? t.toString() : t.getMessage()), null);
        }
    }

    public void errorHandling(ResponseBody errorBody) {
        ErrorResponse error;
        // Any failure to read the body or parse it as a JSON object ends in the generic -1 error
        // below.
        try {
            error = ErrorResponse.from(JsonParser.parseString(errorBody.string()).getAsJsonObject());
        } catch (Exception e) {
            error = new ErrorResponse(-1, "Something went wrong");
        }
        onApiResponse(error, null);
    }
}

package com.norvirex.norvirex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norvirex.norvirex.api.ApiInterface;
import com.norvirex.norvirex.api.GlobalConstant;
import com.norvirex.norvirex.model.User;
import com.norvirex.norvirex.model.PremiumFeaturesSetting;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: keeps the signed-in user in preferences and builds the API client.
 */
public class NorviRex extends Application {
    private static final String PREF_USER = "current_user";

    public static NorviRex app;
    public static ApiInterface apiClient;

    private User currentUser;

    public static NorviRex getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        apiClient = new Retrofit.Builder()
                .baseUrl(System.getProperty("norvirex.api.url", GlobalConstant.BASE_URL + "api/"))
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                // Answers on the main thread, as Retrofit gives them on a device: the screens' callbacks touch views.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build()
                .create(ApiInterface.class);
        String json = preferences().getString(PREF_USER, null);
        currentUser = json == null ? null : new Gson().fromJson(json, User.class);
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("norvirex_session", Context.MODE_PRIVATE);
    }

    /** Signs in the user given as JSON (the server's user object) and keeps it. */
    public void loginUser(String userJson) {
        preferences().edit().putString(PREF_USER, userJson).apply();
        currentUser = new Gson().fromJson(userJson, User.class);
    }

    /** The signed-in user, or an empty one for a guest. */
    public User getCurrentUser() {
        return currentUser == null ? new User() : currentUser;
    }

    public boolean isGuestUser() {
        return currentUser == null;
    }

    public String getAccessToken() {
        return currentUser == null ? "" : currentUser.getAccessToken();
    }

    /**
     * The server's switches for premium features, sent with the signed-in user's data
     * ("premium_features_setting"); null for a guest or when the server sent none.
     */
    public PremiumFeaturesSetting getPremiumFeaturesSetting() {
        String json = preferences().getString(PREF_USER, null);
        if (json == null) {
            return null;
        }
        JsonElement setting = JsonParser.parseString(json).getAsJsonObject().get("premium_features_setting");
        return setting == null || !setting.isJsonObject() ? null : new Gson().fromJson(setting, PremiumFeaturesSetting.class);
    }

    /** The white-label app's settings (contacts, option texts); null in the main app. */
    private com.norvirex.norvirex.model.YourAppConfig yourAppConfig;

    public com.norvirex.norvirex.model.YourAppConfig getYourAppConfig() {
        return yourAppConfig;
    }

    public void setYourAppConfig(com.norvirex.norvirex.model.YourAppConfig yourAppConfig) {
        this.yourAppConfig = yourAppConfig;
    }
}

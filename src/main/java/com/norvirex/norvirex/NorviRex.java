package com.norvirex.norvirex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvirex.norvirex.api.ApiInterface;
import com.norvirex.norvirex.api.GlobalConstant;
import com.norvirex.norvirex.model.User;
import com.norvirex.norvirex.model.PremiumFeaturesSetting;
import com.google.gson.JsonElement;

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
     * ("premium_features_setting"), else the app setting's (sent to every user, guests too, by
     * getAppSetting at start); null when the server sent neither.
     */
    public PremiumFeaturesSetting getPremiumFeaturesSetting() {
        String json = preferences().getString(PREF_USER, null);
        if (json == null) {
            return appPremiumFeaturesSetting;
        }
        JsonElement setting = JsonParser.parseString(json).getAsJsonObject().get("premium_features_setting");
        return setting == null || !setting.isJsonObject() ? appPremiumFeaturesSetting : new Gson().fromJson(setting, PremiumFeaturesSetting.class);
    }

    /** The white-label app's settings (contacts, option texts); null in the main app. */
    private com.norvirex.norvirex.model.YourAppConfig yourAppConfig;

    public com.norvirex.norvirex.model.YourAppConfig getYourAppConfig() {
        return yourAppConfig;
    }

    public void setYourAppConfig(com.norvirex.norvirex.model.YourAppConfig yourAppConfig) {
        this.yourAppConfig = yourAppConfig;
    }

    /** The premium feature switches of the app setting that the server sends at start. */
    private PremiumFeaturesSetting appPremiumFeaturesSetting;

    /** Takes the app setting that the server sends at start (its premium_features_setting part). */
    public void setAppSetting(String settingJson) {
        JsonObject setting = JsonParser.parseString(settingJson).getAsJsonObject();
        if (setting.has("premium_features_setting")) {
            appPremiumFeaturesSetting = new Gson().fromJson(setting.get("premium_features_setting"), PremiumFeaturesSetting.class);
        }
        if (setting.has("your_app_config")) {
            yourAppConfig = new Gson().fromJson(setting.get("your_app_config"), com.norvirex.norvirex.model.YourAppConfig.class);
        }
        if (setting.has("app_ads_setting")) {
            appAdsSetting = new Gson().fromJson(setting.get("app_ads_setting"), com.norvirex.norvirex.model.AppAdsSetting.class);
        }
    }

    /** What an MQTT connection is for: a match's live events and insights. */
    public enum MqttType { MATCH }

    /** Topic prefixes; a match's topics end with its id. */
    public final String topicMatchEvent = "norvirex/match/event/";
    public final String topicMatchInsights = "norvirex/match/insights/";

    private org.eclipse.paho.client.mqttv3.MqttAsyncClient mqttClient;
    private int mqttMatchId;

    /** The broker's address: the setting norvirex.mqtt.url, else the stand-in's broker on this machine. */
    private String mqttUrl() {
        return System.getProperty("norvirex.mqtt.url", GlobalConstant.MQTT_URL);
    }

    public boolean isMqttConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    /**
     * Connects to the broker for a match and subscribes to its events (score updates), and to its
     * insights when subscribeInsights is 1. isScorer: a scorer's connection, which publishes the
     * events rather than reading them.
     */
    public void initialiseMqtt(MqttType type, int matchId, boolean isScorer, int subscribeInsights) {
        disconnectMqtt(false);
        mqttMatchId = matchId;
        mqttClient = connectMqtt();
        if (!isScorer) {
            subscribeMqtt(mqttClient, topicMatchEvent + matchId);
        }
        subscribeInsights(subscribeInsights);
    }

    /**
     * A new connection to the broker, or null when it can't be had. Each message that comes on it
     * is broadcast locally ("intent_filter_mqtt_data", with extra_topic and extra_mqtt_msg) on the
     * main thread.
     */
    org.eclipse.paho.client.mqttv3.MqttAsyncClient connectMqtt() {
        org.eclipse.paho.client.mqttv3.MqttAsyncClient client = null;
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttAsyncClient(mqttUrl(),
                    org.eclipse.paho.client.mqttv3.MqttAsyncClient.generateClientId(),
                    new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
            client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
                    String payload = new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8);
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(NorviRex.this)
                                    .sendBroadcast(new android.content.Intent("intent_filter_mqtt_data")
                                            .putExtra("extra_topic", topic).putExtra("extra_mqtt_msg", payload)));
                }

                @Override
                public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
                }
            });
            org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options).waitForCompletion(5000);
            return client;
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            android.util.Log.w("NorviRex", "MQTT: " + e);
            if (client != null) {
                closeMqttClient(client);
            }
            return null;
        }
    }

    /** Subscribes a connection to a topic (QoS 1), waiting until the broker has the subscription. */
    void subscribeMqtt(org.eclipse.paho.client.mqttv3.MqttAsyncClient client, String topic) {
        if (client == null || !client.isConnected()) {
            return;
        }
        try {
            client.subscribe(topic, 1).waitForCompletion(5000);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            android.util.Log.w("NorviRex", "MQTT: " + e);
        }
    }

    /** Subscribes the connection to the match's insights when flag is 1. */
    public void subscribeInsights(int flag) {
        if (flag == 1) {
            subscribeMqtt(mqttClient, topicMatchInsights + mqttMatchId);
        }
    }

    public void unSubscribeInsights() {
        if (!isMqttConnected()) {
            return;
        }
        try {
            mqttClient.unsubscribe(topicMatchInsights + mqttMatchId);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            android.util.Log.w("NorviRex", "MQTT: " + e);
        }
    }

    /** Closes the connection; force skips waiting for work in progress. */
    public void disconnectMqtt(boolean force) {
        if (mqttClient == null) {
            return;
        }
        try {
            if (mqttClient.isConnected()) {
                if (force) {
                    mqttClient.disconnectForcibly(0, 0);
                } else {
                    mqttClient.disconnect().waitForCompletion(2000);
                }
            }
            mqttClient.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            android.util.Log.w("NorviRex", "MQTT: " + e);
            closeMqttClient(mqttClient);
        }
        mqttClient = null;
    }

    /** Drops a connection at once and releases its client. */
    private void closeMqttClient(org.eclipse.paho.client.mqttv3.MqttAsyncClient client) {
        try {
            client.disconnectForcibly(0, 0);
        } catch (org.eclipse.paho.client.mqttv3.MqttException ignored) {
        }
        try {
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            android.util.Log.w("NorviRex", "MQTT: " + e);
        }
    }

    /** The ids of the signed-in user's teams (the user's "team_ids"); empty for a guest. */
    public java.util.List<Integer> getTeamIdsList() {
        String json = preferences().getString(PREF_USER, null);
        JsonElement ids = json == null ? null : JsonParser.parseString(json).getAsJsonObject().get("team_ids");
        return ids == null || !ids.isJsonArray() ? new java.util.ArrayList<>()
                : new Gson().fromJson(ids, new com.google.gson.reflect.TypeToken<java.util.List<Integer>>() {}.getType());
    }

    /** The local match database (scores, scorecard edits); made with each application. */
    public static com.norvirex.norvirex.database.NorviRexDbOperations database;

    {
        database = new com.norvirex.norvirex.database.NorviRexDbOperations(this);
    }

    public com.norvirex.norvirex.database.NorviRexDbOperations getDatabase() {
        return database;
    }

    /** The chat topics' prefix; a conversation's topic ends with its id. */
    public String getTopicChatConversation() {
        return "chat/conversation/";
    }

    /** The chat's own connection to the broker, beside the match's. */
    private org.eclipse.paho.client.mqttv3.MqttAsyncClient mqttChatClient;

    public boolean isMqttConnectedChat() {
        return mqttChatClient != null && mqttChatClient.isConnected();
    }

    /** Connects the chat to the broker and, when subscribe is true, subscribes to the conversation's topic. */
    public void initialiseMqttChat(boolean subscribe, long conversationId, int currentUserId) {
        disconnectMqttChat(conversationId, currentUserId);
        mqttChatClient = connectMqtt();
        if (subscribe) {
            subscribeChatConversation(conversationId);
        }
    }

    public void subscribeChatConversation(long conversationId) {
        subscribeMqtt(mqttChatClient, getTopicChatConversation() + conversationId);
    }

    /**
     * Publishes a chat message (JSON) on the conversation's topic; whether the broker took it is
     * broadcast locally ("intent_filter_mqtt_publish_notify", extra_status) on the main thread.
     */
    public void publishChatMsg(String message, long conversationId) {
        boolean sent = false;
        if (isMqttConnectedChat()) {
            try {
                mqttChatClient.publish(getTopicChatConversation() + conversationId,
                        message.getBytes(java.nio.charset.StandardCharsets.UTF_8), 1, false).waitForCompletion(5000);
                sent = true;
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                android.util.Log.w("NorviRex", "MQTT: " + e);
            }
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new android.content.Intent("intent_filter_mqtt_publish_notify").putExtra("extra_status", sent));
    }

    /** Leaves the conversation and closes the chat's connection. */
    public void disconnectMqttChat(long conversationId, int currentUserId) {
        if (mqttChatClient == null) {
            return;
        }
        try {
            if (mqttChatClient.isConnected()) {
                mqttChatClient.unsubscribe(getTopicChatConversation() + conversationId);
                mqttChatClient.disconnect().waitForCompletion(2000);
            }
            mqttChatClient.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            android.util.Log.w("NorviRex", "MQTT: " + e);
            closeMqttClient(mqttChatClient);
        }
        mqttChatClient = null;
    }

    /** The server's Cricket Star switches, sent with the signed-in user's data ("cricket_star_settings"); null when it sent none. */
    public com.norvirex.norvirex.model.CricketStarSettings getCricketStarSettings() {
        String json = preferences().getString(PREF_USER, null);
        JsonElement setting = json == null ? null : JsonParser.parseString(json).getAsJsonObject().get("cricket_star_settings");
        return setting == null || !setting.isJsonObject() ? null : new Gson().fromJson(setting, com.norvirex.norvirex.model.CricketStarSettings.class);
    }

    /** Where the server lets the app show ad banners (app setting "app_ads_setting"); null when it sent none. */
    private com.norvirex.norvirex.model.AppAdsSetting appAdsSetting;

    public com.norvirex.norvirex.model.AppAdsSetting getAppAdsSetting() {
        return appAdsSetting;
    }

    // Tournament rounds and teams
    /** The server's help videos (sent with the signed-in user's data as "help_videos"); null when it sent none. */
    public com.norvirex.norvirex.model.HelpVideos getHelpVideos() {
        String json = preferences().getString(PREF_USER, null);
        JsonElement videos = json == null ? null : JsonParser.parseString(json).getAsJsonObject().get("help_videos");
        return videos == null || !videos.isJsonObject() ? null : new Gson().fromJson(videos, com.norvirex.norvirex.model.HelpVideos.class);
    }
}

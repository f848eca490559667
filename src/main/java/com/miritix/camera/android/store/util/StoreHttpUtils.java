/*
 * Talks to the store server over OkHttp and turns its answers into the app's beans. Every public
 * call builds a GET or POST on apiBaseUrl through get or post. request checks the HTTP status and
 * the JSON envelope and hands the data element to a DataCallback on OkHttp's worker thread. That
 * callback parses the data and posts the listener call to the UI thread through
 * CameraApp.postRunOnUiThread. The shared state is the single client, apiBaseUrl (read each time a
 * request is built), the FLOW_CACHE preference, and the login kept by TokenProvider.
 */
package com.miritix.camera.android.store.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreParser;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.main.bean.AdConfigBean;
import com.miritix.camera.android.main.bean.UpdateConfigBean;
import com.miritix.camera.android.main.bean.UserInfoBean;
import com.miritix.camera.android.update.AdConfigCallback;
import com.miritix.camera.android.update.UpdateConfigCallback;
import com.miritix.camera.android.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the store server. Every answer is {"code":200,"message":..,"data":..}; the
 * listeners are called on the UI thread, with null when the request fails, so that a caller
 * waiting on one (the splash waits on the ad config) always goes on.
 */
public class StoreHttpUtils {
    /**
     * The server's base address, a setting: the system property store.api.url, else this machine.
     */
    public static String apiBaseUrl = System.getProperty("store.api.url", "http://localhost:8080");

    /**
     * All calls share one client, so its connection pool and the HeaderInterceptor apply to every
     * request.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new HeaderInterceptor())
            .build();

    /**
     * Preference key under which loadStoreData keeps the last answer that held store data.
     */
    public static final String FLOW_CACHE = "FLOW_CACHE";

    /**
     * Answer body handed to a request's callback: the data element, or null on any failure.
     */
    interface DataCallback {
        void onData(String body, JsonElement data);
    }

    static void request(Request request, final DataCallback callback) {
        // Network failures and bad answers both reach callback.onData with nulls, on OkHttp's
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onData(null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both the parsing
                // and the callback.
                String body = response.body() == null ? null : response.body().string();
                JsonElement data = null;
                try {
                    // Both the HTTP status and the envelope code must be 200. A 200 response
                    // carrying code 500, a body that is not a JSON object, or a non-numeric code
                    // all leave data null, and parse errors are caught below.
                    if (response.code() == 200 && body != null) {
                        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
                        if (root.has("code") && root.get("code").getAsInt() == 200) {
                            // An answer with "data": null gives Gson's JsonNull element here, not
                            // null, so callers still receive the body.
                            data = root.get("data");
                        }
                    }
                } catch (RuntimeException e) {
                    data = null;
                }
                // The body is passed only together with data, so a null body always means failure.
                callback.onData(data == null ? null : body, data);
            }
        });
    }

    static void get(String path, DataCallback callback) {
        // path is appended as it is, so it must begin with a slash.
        request(new Request.Builder().url(apiBaseUrl + path).get().build(), callback);
    }

    static void post(String path, String json, DataCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(new Request.Builder().url(apiBaseUrl + path).post(body).build(), callback);
    }

    /**
     * Home flows: parsed as store data; a good answer is kept in FLOW_CACHE for the next offline
     * start.
     */
    public static void loadStoreData(String path, final StoreResultListener listener) {
        get(path, new DataCallback() {
            @Override
            public void onData(String body, JsonElement data) {
                StoreBeanGroup group = null;
                // body is non-null only for a successful answer. On failure the listener gets null
                // and the cache is left alone.
                if (body != null) {
                    group = StoreParser.parseStoreData(body);
                    // Only an answer that parsed to store data replaces the cache, so an empty
                    // answer does not wipe the offline copy.
                    if (group.hasStoreData()) {
                        PreferenceUtil.putString(FLOW_CACHE, body);
                    }
                }
                final StoreBeanGroup result = group;
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStoreResult(result);
                    }
                });
            }
        });
    }

    /**
     * Home tabs: [{id, name, preview, sort, unique_notice}]. Each type's id is its server id,
     * which the flow items list in their type arrays.
     */
    public static void loadResourceTypes(String path, final StoreTypeListListener listener) {
        get(path, new DataCallback() {
            @Override
            public void onData(String body, JsonElement data) {
                List<StoreTypeBean> types = null;
                // Anything but a JSON array leaves types null, while an empty array gives an empty
                // list.
                if (data != null && data.isJsonArray()) {
                    try {
                        types = new ArrayList<>();
                        // The data is re-parsed with org.json for its opt methods, which give 0 or
                        // an empty string for missing fields instead of throwing.
                        JSONArray array = new JSONArray(data.toString());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            StoreTypeBean type = new StoreTypeBean(null, item.optInt("id"), item.optString("name"),
                                    item.optString("preview"), item.optInt("sort"), item.optInt("unique_notice"));
                            // The local id is set to the server id, so a type can be matched by
                            // either.
                            type.setId(type.getServerId());
                            types.add(type);
                        }
                    } catch (Exception e) {
                        // One bad item drops the whole list to null rather than delivering part of
                        // it.
                        types = null;
                    }
                }
                final List<StoreTypeBean> result = types;
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStoreTypesLoaded(result);
                    }
                });
            }
        });
    }

    /**
     * The logged-in visitor's info, or null when no visitor has logged in or the request fails.
     */
    public static void getUserInfo(final UserInfoListener listener) {
        // With no stored token, no request is made and the listener gets null.
        if (TokenProvider.getToken().isEmpty()) {
            deliverUser(listener, null);
            return;
        }
        get("/v1/users/info", new DataCallback() {
            @Override
            public void onData(String body, JsonElement data) {
                // A body that does not map to UserInfoBean also gives null.
                deliverUser(listener, data == null ? null : TokenProvider.parseUserInfo(data.toString()));
            }
        });
    }

    /**
     * Logs in as a visitor: the server answers {token, user}; both are kept by TokenProvider.
     */
    public static void requestVisitorLogin(final UserInfoListener listener) {
        post("/v1/users/visitor", "{}", new DataCallback() {
            @Override
            public void onData(String body, JsonElement data) {
                UserInfoBean user = null;
                // The answer must be an object with a user field, and the login is stored only
                // when that user parses.
                if (data != null && data.isJsonObject() && data.getAsJsonObject().has("user")) {
                    String userData = data.getAsJsonObject().get("user").toString();
                    user = TokenProvider.parseUserInfo(userData);
                    if (user != null) {
                        TokenProvider.saveLogin(data.getAsJsonObject().get("token").getAsString(), userData);
                    }
                }
                deliverUser(listener, user);
            }
        });
    }

    /**
     * Moves the listener call from OkHttp's thread to the UI thread.
     */
    static void deliverUser(final UserInfoListener listener, final UserInfoBean user) {
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUserInfo(user);
            }
        });
    }

    public static void fetchAdConfig(final AdConfigCallback callback) {
        get("/v1/config/ad", new DataCallback() {
            @Override
            public void onData(String body, JsonElement data) {
                // A network failure, a bad envelope or data Gson cannot map all deliver null.
                final AdConfigBean bean = data == null ? null : parse(data, AdConfigBean.class);
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdConfigLoaded(bean);
                    }
                });
            }
        });
    }

    public static void fetchUpdateConfig(final UpdateConfigCallback callback) {
        get("/v1/config/update", new DataCallback() {
            @Override
            public void onData(String body, JsonElement data) {
                final UpdateConfigBean bean = data == null ? null : parse(data, UpdateConfigBean.class);
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateConfigLoaded(bean);
                    }
                });
            }
        });
    }

    static <T> T parse(JsonElement data, Class<T> type) {
        try {
            // A new Gson is made for each call. JsonSyntaxException and other runtime errors give
            // null.
            return new Gson().fromJson(data, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

/*
 * Posts a photo key with its faces to the age endpoint through StoreHttpUtils. It passes the
 * resulting URL, or a failure message, to a StringActionListener.
 */
package com.miritix.camera.android.store.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miritix.camera.android.application.CameraApp;

/**
 * The age service of the store server: sends the photo's key and its faces (JSON of AgeInfo) and
 * gets back the URL of the changed photo. The listener hears onItemRemoved(url) on success and
 * onItemSelected(error) on failure, on the UI thread.
 */
public class ChangeAgeApi {

    public static void requestChangeAgePic(String key, String facesJson, final StringActionListener listener) {
        JsonObject request = new JsonObject();
        request.addProperty("key", key);
        // facesJson is added as a string property, so the faces travel as escaped JSON text inside
        // the request, not as a nested object.
        request.addProperty("faces", facesJson);
        StoreHttpUtils.post("/v1/age", request.toString(), new StoreHttpUtils.DataCallback() {
            @Override
            public void onData(String body, JsonElement data) {
                // data is null when StoreHttpUtils saw a network, status or envelope failure. An
                // answer without a string url field also counts as failure.
                final JsonElement urlElement = data != null && data.isJsonObject() ? data.getAsJsonObject().get("url") : null;
                final String url = urlElement != null && urlElement.isJsonPrimitive() && urlElement.getAsJsonPrimitive().isString()
                        ? urlElement.getAsString() : null;
                // onData runs on an OkHttp worker thread, so the listener is reached through the
                // UI thread.
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url == null) {
                            listener.onItemSelected("age service failed");
                        } else {
                            listener.onItemRemoved(url);
                        }
                    }
                });
            }
        });
    }
}

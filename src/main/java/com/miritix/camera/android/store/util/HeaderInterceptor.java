/*
 * OkHttp interceptor that rewrites each request: it appends the token from TokenProvider as a
 * query parameter and adds fixed app, channel, version and platform headers before passing the
 * request down the chain.
 */
package com.miritix.camera.android.store.util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    public HeaderInterceptor() {
        super();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        // getToken is read on every request, so a changed token applies from the next call.
        HttpUrl url = originalRequest.url().newBuilder()
                .addQueryParameter("token", TokenProvider.getToken())
                .build();
        Request build = builder.addHeader("app-id", "YOUR_APP_ID")
                .addHeader("channel", "")
                .addHeader("package-version", "1.0.1")
                .addHeader("platform", "android")
                .url(url)
                .build();
        return chain.proceed(build);
    }
}

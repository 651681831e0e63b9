// Stand-in for the maker's okhttp3 wrapper (com.http.lib): holds the one OkHttpClient that
// ObraTix.initialize configures, so every server call of the SDK goes through the same interceptors,
// timeouts and cookie jar.
package com.http.lib;

import android.content.Context;

import com.http.lib.config.HttpConfig;

import okhttp3.OkHttpClient;

public class HttpClientUtils {

    private static final HttpClientUtils INSTANCE = new HttpClientUtils();

    private Context context;
    private OkHttpClient client;

    private HttpClientUtils() {
    }

    public static HttpClientUtils getInstance() {
        return INSTANCE;
    }

    public HttpClientUtils init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    /** The configuration step: setHttpClient is called on what this returns. */
    public HttpClientUtils config() {
        return this;
    }

    /** Builds the client from the given settings; it replaces any earlier one. */
    public synchronized void setHttpClient(HttpConfig httpConfig) {
        client = httpConfig.newClient();
    }

    /** The configured client, or a plain default client before setHttpClient has run. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}

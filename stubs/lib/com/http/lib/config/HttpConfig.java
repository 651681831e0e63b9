// Stand-in for the maker's okhttp3 wrapper (com.http.lib): the settings ObraTix.init hands to
// HttpClientUtils, and the OkHttpClient built from them.
package com.http.lib.config;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpConfig {

    private final String probePath;
    private final CookieJar cookieStore;
    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;
    private final boolean debug;
    private final boolean retry;
    private final SSLSocketFactory factory;
    private final Interceptor[] interceptors;

    private HttpConfig(Builder builder) {
        probePath = builder.probePath;
        cookieStore = builder.cookieStore;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        debug = builder.debug;
        retry = builder.retry;
        factory = builder.factory;
        interceptors = builder.interceptors;
    }

    /** Used by HttpClientUtils.setHttpClient: timeouts are in seconds. */
    @SuppressWarnings("deprecation")
    public OkHttpClient newClient() {
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retry);
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    b.addInterceptor(interceptor);
                }
            }
        }
        if (cookieStore != null) {
            b.cookieJar(cookieStore);
        }
        if (factory != null) {
            b.sslSocketFactory(factory);
        }
        return b.build();
    }

    public static class Builder {
        private String probePath;
        private CookieJar cookieStore;
        private int connectTimeout = 10;
        private int readTimeout = 10;
        private int writeTimeout = 10;
        private boolean debug;
        private boolean retry;
        private SSLSocketFactory factory;
        private Interceptor[] interceptors;

        public Builder(Context context) {
        }

        public Builder setProbePath(String probePath) {
            this.probePath = probePath;
            return this;
        }

        public Builder setCookieStore(CookieJar cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        public Builder setConnectTimeout(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder setReadTimeout(int seconds) {
            this.readTimeout = seconds;
            return this;
        }

        public Builder setWriteTimeout(int seconds) {
            this.writeTimeout = seconds;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        /** null keeps the platform's default TLS setup. */
        public Builder setFactory(SSLSocketFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder setInterceptors(Interceptor[] interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}

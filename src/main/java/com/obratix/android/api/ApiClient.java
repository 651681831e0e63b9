/*
 * Turns a host type and a path into an OkHttp call on the shared com.http.lib client, trying the
 * type's hosts in list order. post builds a form body and decodes the reply as UTF-8, and the
 * typed get returns raw bytes. The untyped get skips the host list and does not retry. Non-2xx
 * replies and malformed URLs both become IOExceptions, so they count as host failures.
 */
package com.obratix.android.api;

import com.http.lib.HttpClientUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the SDK's requests through the shared com.http.lib client, so CommonParamsInterceptor adds
 * the common parameters and the sign. Hosts come from BSAuthApiConifg by type; when a host fails
 * with an IOException the next one is tried, and a host that answered after others failed moves
 * ahead of them. The last failure is thrown when every host failed.
 */
public final class ApiClient {

    private ApiClient() {
    }

    /**
     * Form POST to path on the hosts of the given type; returns the reply body.
     */
    public static String post(String type, String path, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are dropped, so an optional argument passed as null is absent from the
            // form; an empty string is still sent.
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        return new String(send(type, path, form.build()), "UTF-8");
    }

    /**
     * GET of path on the hosts of the given type; returns the body bytes.
     */
    public static byte[] get(String type, String path) throws IOException {
        return send(type, path, null);
    }

    private static byte[] send(String type, String path, RequestBody body) throws IOException {
        BSAuthApiConifg config = BSAuthApiConifg.sharedConfig();
        // The size is read once, and hosts are then fetched by index through getHttpListElement;
        // with no hosts the loop never runs and the "no host" exception is thrown.
        int size = hosts(config, type).size();
        IOException last = new IOException("no host for " + type);
        for (int i = 0; i < size; i++) {
            String host = config.getHttpListElement(i, type);
            try {
                Request.Builder builder = new Request.Builder().url(host + path);
                byte[] reply = execute(body == null ? builder.get().build() : builder.post(body).build());
                // Example: with hosts [A, B, C], A fails and B answers at i = 1, so
                // movePosOfHttpList(1, type) is called; a success on the first host leaves the
                // list untouched.
                if (i > 0) {
                    config.movePosOfHttpList(i, type);
                }
                return reply;
            } catch (IOException e) {
                last = e;
            } catch (IllegalArgumentException e) {
                last = new IOException(e);
            }
        }
        throw last;
    }

    /**
     * GET of a whole address, such as an image URL; returns the body bytes.
     */
    public static byte[] get(String url) throws IOException {
        try {
            return execute(new Request.Builder().url(url).get().build());
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    private static byte[] execute(Request request) throws IOException {
        // try-with-resources closes the response and its body on every path, failure included.
        try (Response response = HttpClientUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            // Any non-2xx status fails this host too, e.g. a 502 from A makes send try B.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url().host());
            }
            return response.body().bytes();
        }
    }

    private static LinkedList<String> hosts(BSAuthApiConifg config, String type) {
        // Any other type, including "base", uses currentNetList.
        switch (type) {
            case "login":
                return config.currentLoginNetList();
            case "gameInfoc":
                return config.currentCollectNetList();
            case "base_config":
                return config.getBaseConfigList();
            case "pay_config":
                return config.getPayConfigList();
            case "pay":
                return config.currentPayNetList();
            default:
                return config.currentNetList();
        }
    }
}

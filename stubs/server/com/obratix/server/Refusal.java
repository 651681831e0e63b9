// Stand-in for the SDK's server (tests and the example): a refused request, answered as
// {"code": <error code>, "message": ..., plus any extra fields such as "access_key"}.
package com.obratix.server;

import org.json.JSONException;
import org.json.JSONObject;

final class Refusal extends Exception {
    private static final long serialVersionUID = 1L;

    final int code;
    private final JSONObject reply;

    Refusal(int code, String message) {
        super(message);
        this.code = code;
        this.reply = StandInServer.json("code", code, "message", message);
    }

    /** Adds a field to the error reply. */
    Refusal with(String key, Object value) {
        try {
            reply.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    JSONObject toJson() {
        return reply;
    }
}

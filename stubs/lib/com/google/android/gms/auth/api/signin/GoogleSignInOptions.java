// Stand-in for Google sign-in's GoogleSignInOptions: what a sign-in asks for (scopes, a server
// auth code for the given client id, the e-mail). The stand-in sign-in keeps it with the client.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class GoogleSignInOptions {

    /**
     * Asks for no scopes here, whereas the library's default sign-in also requests the basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.<Scope>emptyList(), null, false);

    private final List<Scope> scopes;
    private final String serverClientId;
    private final boolean email;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean email) {
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static final class Builder {
        private final List<Scope> scopes = new ArrayList<>();
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            serverClientId = options.serverClientId;
            email = options.email;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            // Duplicates stay in this list, unlike the library's builder, which keeps scopes in a
            // set.
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId, email);
        }
    }
}

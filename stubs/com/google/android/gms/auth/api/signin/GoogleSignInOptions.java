/*
 * Stand-in for Google sign-in's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
 * the games sign-in, with the server client id an auth code is asked for.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Only the server client id is kept; the scopes, email and id-token requests that Google's options
 * carry do not exist in this stub.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);

    private final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}

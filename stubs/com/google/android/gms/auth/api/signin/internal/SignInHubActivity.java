/*
 * Stand-in for Google's sign-in screen (com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
 * Google cannot be reached here). It answers at once for the test account set with setTestAccount:
 * the server auth code is made from the account and the server client id (the backend stand-in
 * reads the same account back from it every time). With no test account, or no server client id, it
 * answers cancelled or failed, as Google's screen would.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

import java.nio.charset.StandardCharsets;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_AUTH_CODE = "server_auth_code";
    public static final String EXTRA_STATUS = "status";

    private static String accountId;
    private static String accountEmail;
    private static String accountName;

    /** Signs a Google account in on this device; a null id signs nobody in. */
    public static void setTestAccount(String id, String email, String name) {
        accountId = id;
        accountEmail = email;
        accountName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (accountId == null) {
            System.out.println("Google sign-in cancelled: no test account");
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        } else if (TextUtils.isEmpty(clientId)) {
            System.out.println("Google sign-in failed: no server client id");
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED));
        } else {
            // No exchange with Google happens: the code is the client id and account fields joined
            // by newlines, encoded as URL-safe base64 without padding, behind a fixed prefix.
            String code = "gg." + Base64.encodeToString((clientId + "\n" + accountId + "\n" + accountEmail + "\n" + accountName)
                    .getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            System.out.println("Google sign-in " + accountId + " " + accountEmail);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, accountId).putExtra(EXTRA_EMAIL, accountEmail)
                    .putExtra(EXTRA_NAME, accountName).putExtra(EXTRA_AUTH_CODE, code));
        }
        finish();
    }
}

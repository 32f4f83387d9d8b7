/*
 * Stand-in for Facebook's login screen (com.facebook.FacebookActivity; Facebook cannot be reached
 * here). It answers at once for the test user set with setTestAccount: the token is made from the
 * user (the backend stand-in reads the same user back from it every time). With no test user it
 * answers cancelled, as a person closing the screen would.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    private static String userId;
    private static String userName;

    /** Signs a Facebook user in on this device; a null id signs nobody in. */
    public static void setTestAccount(String id, String name) {
        userId = id;
        userName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userId == null) {
            System.out.println("Facebook login cancelled: no test account");
            setResult(RESULT_CANCELED);
        } else {
            String token = "fb." + Base64.encodeToString((userId + "\n" + userName).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            System.out.println("Facebook login " + userId + " " + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_USER_ID, userId));
        }
        finish();
    }
}

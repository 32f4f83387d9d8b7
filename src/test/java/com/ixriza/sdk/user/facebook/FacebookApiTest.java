/*
 * Starts a Facebook login with a null listener, then hands in a cancelled result under the
 * Facebook SDK's own login request code; the test passes as long as neither call throws.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Facebook login started without a listener, which startLogin allows, ends quietly. */
@RunWith(RobolectricTestRunner.class)
public class FacebookApiTest {
    @Test
    public void aCancelledLoginWithoutAListenerDoesNotThrow() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookApi.getInstance().startLogin(game, null);
        // The request code comes from the SDK's offset, so handleActivityResult routes the result
        // to the login callback.
        FacebookApi.getInstance().handleActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_CANCELED, null);
    }
}

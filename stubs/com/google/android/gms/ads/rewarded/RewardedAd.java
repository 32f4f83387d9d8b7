/*
 * Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.AdError): a rewarded ad.
 * load gives a placeholder ad for any ad unit after a short delay (an empty unit is an invalid
 * request). show puts a plain placeholder screen over the activity and reports, in order, that it
 * showed, that the user earned the reward (once the placeholder has "played") and, when the user
 * taps Close, that it was dismissed. The ads of a unit on FAIL_TO_PRESENT fail to show.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

public class RewardedAd {
    /** The stand-in's failure list: ad units whose ads fail to present. */
    public static final List<String> FAIL_TO_PRESENT = Collections.singletonList("rewarded-unit-broken");

    private static final String DOMAIN = "com.google.android.gms.ads";
    /**
     * Loading and the reward each wait this fixed time here, rather than following the network's
     * or the ad's real timing.
     */
    private static final long DELAY_MS = 200;
    /**
     * Every ad unit gives a fixed reward of 10 coins here, while the Google Mobile Ads SDK gives
     * the reward configured for the unit.
     */
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "coins";
        }

        @Override
        public int getAmount() {
            return 10;
        }
    };

    private final String adUnitId;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };
    private ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().build();
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        System.out.println("ad network: load rewarded " + adUnitId + " (" + MobileAds.getRequestConfiguration() + ")");
        later(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID.", DOMAIN));
            } else {
                System.out.println("ad network: loaded rewarded " + adUnitId);
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        // This always names the one placeholder adapter, while the Google Mobile Ads SDK names the
        // adapter that actually served this ad.
        return new ResponseInfo(MobileAds.PLACEHOLDER_ADAPTER);
    }

    public RewardItem getRewardItem() {
        return REWARD;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    /** Runs on the main thread, as the real SDK requires. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback events = callback;
        if (shown) {
            events.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN));
            return;
        }
        shown = true;
        if (activity == null || activity.isFinishing()) {
            events.onAdFailedToShowFullScreenContent(new AdError(3, "The ad can not be shown when app is not in foreground.", DOMAIN));
            return;
        }
        if (FAIL_TO_PRESENT.contains(adUnitId)) {
            events.onAdFailedToShowFullScreenContent(new AdError(4, "The mediation adapter failed to show the ad.", DOMAIN));
            return;
        }
        // The custom data is only printed here, while the Google Mobile Ads SDK forwards it to the
        // server-side verification callback.
        System.out.println("ad network: show rewarded " + adUnitId + " customData " + options.getCustomData());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(Color.rgb(31, 78, 121));
        screen.addView(text(activity, "Placeholder ad", 28));
        View picture = new View(activity);
        picture.setBackgroundColor(Color.rgb(76, 175, 80));
        float dp = activity.getResources().getDisplayMetrics().density;
        screen.addView(picture, new LinearLayout.LayoutParams((int) (240 * dp), (int) (135 * dp)));
        screen.addView(text(activity, adUnitId + "\nReward: " + REWARD.getAmount() + " " + REWARD.getType(), 16));
        Button close = new Button(activity);
        close.setText("Close");
        close.setTextColor(Color.rgb(32, 32, 32));
        close.setBackgroundColor(Color.rgb(255, 193, 7));
        close.setVisibility(View.GONE);
        close.setOnClickListener(v -> dialog.dismiss());
        screen.addView(close);
        dialog.setContentView(screen);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            System.out.println("ad network: closed rewarded " + adUnitId);
            events.onAdDismissedFullScreenContent();
        });
        dialog.show();
        events.onAdShowedFullScreenContent();
        // the placeholder "plays" for a moment; then the reward is earned and the ad can be closed
        later(() -> {
            if (dialog.isShowing()) {
                listener.onUserEarnedReward(REWARD);
                close.setVisibility(View.VISIBLE);
            }
        });
    }

    private static TextView text(Context context, String text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        return view;
    }

    /** Runs the action on the main thread after a short delay, as network and playback take time. */
    private static void later(Runnable action) {
        new Thread(() -> {
            try {
                Thread.sleep(DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            new Handler(Looper.getMainLooper()).post(action);
        }).start();
    }
}

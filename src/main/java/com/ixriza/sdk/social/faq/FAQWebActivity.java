/*
 * Shows one SDK H5 page per activity instance and keeps the shared ready signal in step with it.
 * onCreate sets up the WebView with JavaScript and DOM storage and binds a JsInterface for the
 * page's requests. It then loads the URL from the intent. Page start and page finish set the
 * signal to false and true. On resume the activity sets the signal again from its own flag, since
 * another page opened on top may have changed it. On destroy the bridge is unbound before the
 * WebView is destroyed, and then the unread count is refreshed.
 */
package com.ixriza.sdk.social.faq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixriza.sdk.R;
import com.ixriza.sdk.social.message.UnreadMessageManager;
import com.ixriza.sdk.social.signal.ShareReadySignal;
import com.ixriza.sdk.social.web.JsInterface;

/**
 * The SDK's H5 page screen: a title bar with a close button over a WebView that loads the URL it
 * was opened with and takes the page's requests through JsInterface. Back goes back in the page's
 * history first. Closing it reads the unread support messages again, since the player may have
 * read them on the page.
 */
public class FAQWebActivity extends Activity {
    /**
     * Intent extra that carries the URL to load; open sets it and onCreate reads it.
     */
    static final String EXTRA_URL = "url";

    /**
     * One bridge per activity, bound in onCreate and unbound in onDestroy.
     */
    private final JsInterface jsInterface = new JsInterface();
    private WebView webView;
    /**
     * This page's own load state, kept apart from the global signal so that onResume can restore
     * it.
     */
    private boolean pageLoaded;

    public static void open(Activity activity, String url) {
        // Started from the caller's activity, so the page sits on top of it in the same task.
        activity.startActivity(new Intent(activity, FAQWebActivity.class).putExtra(EXTRA_URL, url));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_web_page);
        final TextView title = findViewById(R.id.tvWebTitle);
        // Close finishes at once, whatever the page's history.
        findViewById(R.id.btnWebClose).setOnClickListener(v -> finish());
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // The pages run scripts that call the bridge and may use localStorage, so both settings
        // are needed.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load, including navigation to another URL in the page, clears readiness
                // until that load finishes.
                setPageLoaded(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setPageLoaded(true);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // An empty title leaves the previous one in place.
                if (!TextUtils.isEmpty(pageTitle)) {
                    title.setText(pageTitle);
                }
            }
        });
        // Bound before loadUrl so that the bridge object exists when the page's first scripts run.
        jsInterface.bind(this, webView);
        // Starts as not ready, so answers made during the load wait for onPageFinished.
        setPageLoaded(false);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void setPageLoaded(boolean loaded) {
        pageLoaded = loaded;
        // Every change goes to the global signal as well.
        ShareReadySignal.setReady(loaded);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Republishes this page's state; without this, a page closed on top could leave the signal
        // as that page set it.
        ShareReadySignal.setReady(pageLoaded);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history before it closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding first makes later runJs calls skip the WebView that is about to be destroyed.
        jsInterface.unbind();
        webView.destroy();
        // The player may have read messages on the page, so the count is read again.
        UnreadMessageManager.getInstance().refresh();
        super.onDestroy();
    }
}

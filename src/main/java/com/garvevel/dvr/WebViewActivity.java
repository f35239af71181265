/*
 * Shows the page named by the intent's "url" extra under the "title" extra, with a progress bar
 * that is hidden once a page finishes loading. Links open inside the same view,
 * configureWebSettings sets up zoom, caching and storage, and onDestroy empties and detaches the
 * view before destroying it.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.svw.dvr.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{


    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Bundle bundle = this.getIntent().getExtras();
        String title = bundle.getString("title", "");
        // Missing extras fall back to empty strings.
        String url = bundle.getString("url", "");
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(title);
        ImageButton backButton = findViewById(R.id.left_btn);
        backButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.web_view);
        webView.loadUrl(url);
        // Replaced by the next call, so only the client below takes effect.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only onCreate makes the bar visible, so later navigations show no progress.
                progressBar.setVisibility(View.GONE);
            }
        });
        configureWebSettings();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Blanks the page and clears cache and history, then removes the view from its parent
            // before destroy(); nulling the field lets the check skip a second teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn: {
                finish();
            }
            break;
        }
    }

    /**
     * Wide viewport with overview mode fits pages to the screen width, pinch zoom works without
     * on-screen controls, cached copies are used before the network, and text is autosized at 100%
     * zoom.
     */
    public final void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setTextZoom(100);
    }
}

/*
 * Despite its name, this is a full-screen activity. It hides its action bar and loads the page at
 * Constance.kmsofUrl in a web view, with a spinner shown while each page loads.
 */
package com.drarevio.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drarevio.R;
import com.drarevio.Utility.Constance;

public class WebView_Fragment extends AppCompatActivity
{
    private WebView webview;
    private ProgressBar progress_circular;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getSupportActionBar().hide();
        webview = (WebView) findViewById(R.id.webview);
        progress_circular=(ProgressBar)findViewById(R.id.progress_circular);
        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // a browser.
        webview.loadUrl(Constance.kmsofUrl);
        webview.setWebViewClient(new MyWebClient());

    }

    /**
     * Toggles the spinner for each page load: visible on start, gone on finish, so every redirect
     * or followed link shows it again.
     */
    private class MyWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            progress_circular.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            progress_circular.setVisibility(View.GONE);

        }
    }
}

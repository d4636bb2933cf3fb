/*
 * Keeps every link inside the WebView by loading it there and returning true, and after each page
 * finishes shows that URL's cookie string in a toast.
 */
package com.zendatia;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class MyWebViewClient extends WebViewClient {

    Activity activity;
    public MyWebViewClient(Activity content){
        activity=content;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
    WebView view;
    String url;
    TextView textView;
    @Override
    public void onPageFinished(WebView view, String url) {
        CookieManager manager = CookieManager.getInstance();
        // getCookie returns all cookies for the URL as one "name=value; ..." string, or null when
        // there are none.
        String cookies = manager.getCookie(url);
        Toast.makeText(activity,cookies,Toast.LENGTH_SHORT).show();
        super.onPageFinished(view, url);
    }
}

/*
 * Single activity that shows the shop site in a WebView, wiring in the HtmlJs bridge,
 * MyWebViewClient for navigation and a chrome client that turns alert() into toasts. On start it
 * also reads the saved user string from user.txt, sends it as the u query parameter from a
 * background thread, and starts AlarmService. The back key walks WebView history first and needs
 * two presses at its start to leave.
 */
package com.zendatia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private WebView mWebView;
    String cookies="";
    String url="http://www.shop-site.example/app/";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp = getSharedPreferences("web_user", Context.MODE_PRIVATE);
        mWebView = findViewById(R.id.mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DOM
        mWebView.getSettings().setDomStorageEnabled(true);
        // Registered under the name HtmlJs, so page scripts reach the bridge as window.HtmlJs;
        // only methods annotated with @JavascriptInterface are visible to them.
        mWebView.addJavascriptInterface(new HtmlJs(this,mWebView), "HtmlJs");
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Set before the first loadUrl so link taps on the initial page already go through
        // MyWebViewClient.
        mWebView.setWebViewClient(new MyWebViewClient(this));
        mWebView.loadUrl("https://www.shop-site.example/app");
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            // WebChromeClient never calls these two; they are plain helpers here
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(Uri.parse(url));
            }

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(request.getUrl());
            }

            //直接启动外部浏览器
            private boolean handleUri(Uri uri) {
                Log.i("FadeMove", "Uri =" + uri);
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        uri);
                startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                // confirm() releases the page's blocked alert() call, and returning true
                // suppresses the default dialog, so the toast is the only thing shown.
                result.confirm();
                return true;
            }
        });
        // Read on the UI thread and captured by the thread below, which requires this local to be
        // effectively final.
        String user=FileData.openText(this,"user.txt");
        // Runs the HTTP request off the UI thread, where Android rejects network access with
        // NetworkOnMainThreadException.
        new Thread(){
            @Override
            public void run() {
                MyRequest myRequest=new MyRequest();
                String string=myRequest.get("http://www.shop-site.example/app/app.php?u="+user);
                Log.d("FadeMove", string);
            }
        }.start();
        startService();

    }

    /**
     * Counts back presses made while the WebView has no history left; goBack resets it to 0. The
     * first such press gives 1 and shows a toast, the second gives 2 and falls through to the
     * default handling that closes the activity. Nothing else resets it, so after one toast a
     * later press at the start exits at once.
     */
    int Backs;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                Backs = 0;
            } else {

                if (++Backs > 1) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    Toast.makeText(getApplicationContext(), "Pulse para salir de nuevo.", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The call inside passes an Intent, so it resolves to Context.startService(Intent), not back
     * to this no-argument method.
     */
    public void startService() {

        Intent startIntent = new Intent(MainActivity.this,AlarmService.class);
        startService(startIntent);
    }
    //使用第三方浏览器打开
    SharedPreferences sp;
    /**
     * Shows a chooser of apps that can view the URL, or a toast when resolveActivity finds none.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            //有第三方浏览器
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));

        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}

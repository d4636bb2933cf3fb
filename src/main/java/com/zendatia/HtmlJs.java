/*
 * Bridge object whose annotated methods the page's JavaScript calls to hand over, store or clear
 * the user string kept in user.txt through FileData. Accepted values are also cached in value for
 * getValue. Methods that drive the page post a javascript: URL through runOnUiThread, because
 * these calls arrive on a WebView background thread while loadUrl must run on the UI thread.
 */
package com.zendatia;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class HtmlJs {
    private MainActivity activity;
    private WebView webView;
    public HtmlJs(MainActivity activity,WebView webView){
        this.activity=activity;
        this.webView=webView;
    }
    /**
     * Starts empty and holds the last user string accepted by getValueById or dengLu; tuiChu
     * clears only the file, not this field.
     */
    private  String value ="";
    public String getValue(){
        return this.value;
    }
    @JavascriptInterface
    public void getValueById(String value) {
        Log.d("FadeMove", "GetValue函数");
        Toast.makeText(this.activity, value, Toast.LENGTH_SHORT).show();
        FileData.saveText(this.activity, "user.txt", value);
        this.value=value;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("FadeMove", "提交表单");
                webView.loadUrl("javascript:tiJiao()");
            }
        });
    }
    @JavascriptInterface
    public void dengLu(String value) {
        // Both "NO" and an empty string are treated as a failed login; a null argument throws at
        // equals.
        if (value.equals("NO")==false&&value.equals("")==false) {
            FileData.saveText(this.activity, "user.txt", value);
            this.value=value;
        }else{
            Toast.makeText(this.activity, "Por favor, vuelva a iniciar sesión!", Toast.LENGTH_SHORT).show();
        }
    }
    @JavascriptInterface
    public void GetUser() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("FadeMove", "GetUser按钮");
                webView.loadUrl("javascript:yanZheng()");
            }
        });
    }
    @JavascriptInterface
    public void tuiChu() {
        Toast.makeText(this.activity, "Logout!", Toast.LENGTH_SHORT).show();
        FileData.saveText(this.activity, "user.txt", "");
    }
}

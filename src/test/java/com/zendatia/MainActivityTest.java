package com.zendatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // loopback stand-in for the shop site, reached through the JVM's HTTP proxy settings
    private HttpServer server;
    private MainActivity activity;
    private WebView webView;
    private HtmlJs js;

    @Before
    public void startSite() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopSite() {
        server.stop(0);
    }

    // the site answers with the URL it was asked for, which the app logs under FadeMove
    private void assertReported(String user) throws InterruptedException {
        String reply = "http://www.shop-site.example/app/app.php?u=" + user;
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("FadeMove").stream().noneMatch(l -> l.msg.equals(reply)); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("FadeMove").stream().anyMatch(l -> l.msg.equals(reply)));
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.mWebView);
        js = (HtmlJs) shadowOf(webView).getJavascriptInterface("HtmlJs");
    }

    private String savedUser() {
        return FileData.openText(activity, "user.txt");
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launchLoadsShopAndReportsSavedUser() throws InterruptedException {
        FileData.saveText(RuntimeEnvironment.getApplication(), "user.txt", "ana");
        launch();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://www.shop-site.example/app", shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(shadow.getWebViewClient() instanceof MyWebViewClient);
        assertEquals(AlarmService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertReported("ana");
    }

    @Test
    public void pageValueIsToastedSavedAndSubmitted() {
        launch();
        js.getValueById("ana");
        assertEquals("ana", ShadowToast.getTextOfLatestToast());
        assertEquals("ana", savedUser());
        assertEquals("ana", js.getValue());
        assertEquals("javascript:tiJiao()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginSavesUserAndRefusesNoOrEmpty() {
        launch();
        js.dengLu("bob");
        assertEquals("bob", savedUser());
        for (String refused : new String[] {"NO", ""}) {
            ShadowToast.reset();
            js.dengLu(refused);
            assertEquals("Por favor, vuelva a iniciar sesión!", ShadowToast.getTextOfLatestToast());
            assertEquals("bob", savedUser());
        }
    }

    @Test
    public void getUserAsksPageToCheck() {
        launch();
        js.GetUser();
        assertEquals("javascript:yanZheng()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void logoutEmptiesSavedUser() {
        launch();
        js.dengLu("bob");
        js.tuiChu();
        assertEquals("Logout!", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedUser());
    }

    @Test
    public void pageAlertIsToastedAndConfirmed() {
        launch();
        boolean[] confirmed = {false};
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "u", "hola", new JsResult(r -> confirmed[0] = r.getResult())));
        assertEquals("hola", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(confirmed[0]);
    }

    @Test
    public void backGoesBackInPageElseSecondPressLeaves() {
        launch();
        shadowOf(webView).setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        pressBack();
        assertEquals("Pulse para salir de nuevo.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmServiceReportsAndComesBackInAMinute() throws InterruptedException {
        FileData.saveText(RuntimeEnvironment.getApplication(), "user.txt", "eva");
        long start = System.currentTimeMillis();
        AlarmService service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(service.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= start + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertTrue(shadowOf(alarm.operation).isService());
        assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertReported("eva");
    }

    @Test
    public void openBrowserShowsChooserOnlyWhenABrowserResolves() {
        launch();
        String url = "http://www.shop-site.example/app/x";
        MainActivity.openBrowser(activity, url);
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        MainActivity.openBrowser(activity, url);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("请选择浏览器", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertEquals(url, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void linksStayInWebViewAndCookiesShowWhenLoaded() {
        launch();
        String url = "http://www.shop-site.example/app/x";
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        CookieManager.getInstance().setCookie(url, "sid=1");
        client.onPageFinished(webView, url);
        assertEquals("sid=1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFileAndUnreachableSiteGiveEmptyText() {
        assertEquals("", FileData.openText(RuntimeEnvironment.getApplication(), "none.txt"));
        server.stop(0);
        assertEquals("", new MyRequest().get("http://www.shop-site.example/app/app.php?u="));
    }
}

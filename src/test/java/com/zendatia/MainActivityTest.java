package com.zendatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // loopback stand-in for the shop site, reached through the JVM's HTTP proxy settings
    private HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void startSite() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = ("reply " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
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

    private void assertReported(String user) throws Exception {
        assertEquals("http://www.shop-site.example/app/app.php?u=" + user, requests.poll(10, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("FadeMove").stream().noneMatch(l -> l.msg.equals("reply u=" + user)); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("FadeMove").stream().anyMatch(l -> l.msg.equals("reply u=" + user)));
    }

    @Test
    public void launchLoadsShopAndReportsSavedUser() throws Exception {
        FileData.saveText(RuntimeEnvironment.getApplication(), "user.txt", "ana");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.mWebView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://www.shop-site.example/app", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(shadow.getJavascriptInterface("HtmlJs") instanceof HtmlJs);
        assertReported("ana");
    }
}

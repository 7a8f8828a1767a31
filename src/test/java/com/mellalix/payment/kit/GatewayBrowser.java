package com.mellalix.payment.kit;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the browser for PWEProcessPaymentActivity, whose page Robolectric does not run: posts the
 * loaded form to the gateway stand-in, tells the WebViewClient the https page started and hands the
 * page's answer to the "PwePayStatus" bridge.
 */
final class GatewayBrowser {

    /**
     * The action must be in double quotes. Fields must be single-quoted name/value pairs separated
     * by whitespace.
     */
    private static final Pattern ACTION = Pattern.compile("<form action=\"([^\"]+)\"");
    private static final Pattern FIELD = Pattern.compile("name\\s*='([^']*)'\\s+value='([^']*)'");

    private GatewayBrowser() {
    }

    /** Submits the form and delivers the gateway's answer to the activity; returns the answer. */
    static String pay(PWEProcessPaymentActivity activity) throws Exception {
        String action = formAction(activity);
        String answer = submit(activity);
        respond(activity, action, answer);
        return answer;
    }

    static String formAction(PWEProcessPaymentActivity activity) {
        Matcher m = ACTION.matcher(page(activity));
        // The find() result is not checked. A page without a form makes group(1) throw
        // IllegalStateException.
        m.find();
        return m.group(1);
    }

    /** Posts the loaded form, its https host mapped to the stand-in, and returns the answer body. */
    static String submit(PWEProcessPaymentActivity activity) throws Exception {
        StringBuilder body = new StringBuilder();
        Matcher m = FIELD.matcher(page(activity));
        while (m.find()) {
            // Values are un-escaped from HTML and then URL-encoded. Names are sent as they are.
            body.append(body.length() == 0 ? "" : "&").append(m.group(1)).append('=')
                    .append(URLEncoder.encode(unescape(m.group(2)), "UTF-8"));
        }
        URL url = new URL(formAction(activity).replaceFirst("^https://[^/]+", StandIns.gateway.baseUrl()));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // getInputStream throws for a status of 400 or above, so an error answer fails the
        // payment.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
        }
        return answer.toString("UTF-8");
    }

    /** The page at pageUrl starts and calls PwePayStatus.onResponse(answer). */
    static void respond(PWEProcessPaymentActivity activity, String pageUrl, String answer) {
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        // The client sees the page start before the bridge gets the answer, in the order a real
        // load would give.
        shadow.getWebViewClient().onPageStarted(webView, pageUrl, null);
        ((PWEProcessPaymentActivity.PWEPaymentStatus) shadow.getJavascriptInterface("PwePayStatus")).onResponse(answer);
        // Runs the UI work the bridge posted before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webView(PWEProcessPaymentActivity activity) {
        return (WebView) activity.findViewById(R.id.webview_process_payment);
    }

    private static String page(PWEProcessPaymentActivity activity) {
        // Only content loaded with loadData is seen here.
        return shadowOf(webView(activity)).getLastLoadData().data;
    }

    private static String unescape(String value) {
        // &amp; goes last, so "&amp;lt;" becomes "&lt;", not "<".
        return value.replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }
}

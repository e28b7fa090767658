package app.devicelink;

import android.os.Handler;
import android.os.Looper;

import app.welralio.android.WelraLioMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Telegram sign-in for the device-link re-authentication (OAuth code flow with PKCE). It holds the
 * attempt waiting for the browser's answer and exchanges the answer's code for an ID token. Each
 * attempt has its own generation; an answer for an older one is dropped.
 */
public final class TelegramLogin {
    public final Object activity;
    /** Main-thread handler the results are delivered on. */
    public final Object handler;
    /** Runs a Function0 off the main thread (the host's background executor). */
    public final Function1 background;
    /** Generation of the latest attempt (an AtomicLong). */
    public final Object pollGeneration = new AtomicLong();
    /** The token exchange's open connection, if any (an AtomicReference of HttpURLConnection). */
    public final Object connectionHolder = new AtomicReference<HttpURLConnection>();
    /** The attempt waiting for the browser's answer. */
    public Lease pendingCreate;
    public boolean cancelled;

    public TelegramLogin(WelraLioMainActivity activity, Function1 background) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        this.background = background;
    }

    /** Ends the attempt with a failure, if it is still the one waited for. */
    public final void fail(Lease lease, Throwable reason) {
        complete(lease, ActivityRunnable2.INSTANCE);
    }

    /** Hands the outcome to the attempt's callback once, if the attempt is still current. */
    public final void complete(Lease lease, ActivityActionTask outcome) {
        if (pendingCreate != lease || ((AtomicLong) pollGeneration).get() != lease.generation) {
            return;
        }
        pendingCreate = null;
        lease.callback.invoke(outcome);
    }

    /**
     * Exchanges the authorization code for the ID token (blocking). The connection is kept in
     * connectionHolder so that a newer attempt can cut it.
     */
    public final String fetchValue(Lease lease, String code) throws Exception {
        String body = "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8")
                + "&redirect_uri=" + URLEncoder.encode("https://appYOUR_APP_ID-login.tg.dev/tglogin", "UTF-8")
                + "&client_id=" + URLEncoder.encode(lease.clientId, "UTF-8")
                + "&code_verifier=" + URLEncoder.encode(lease.verifier, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL("https://oauth.telegram.org/token").openConnection();
        AtomicReference holder = (AtomicReference) connectionHolder;
        holder.set(connection);
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IllegalStateException("Telegram token exchange failed: HTTP " + status);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            String idToken = new JSONObject(bytes.toString("UTF-8")).optString("id_token", "");
            if (idToken.isEmpty()) {
                throw new IllegalStateException("Telegram token exchange returned no ID token");
            }
            return idToken;
        } finally {
            holder.compareAndSet(connection, null);
            connection.disconnect();
        }
    }
}

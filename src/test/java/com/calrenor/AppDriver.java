package com.calrenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.GetUserRole;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubdevice.SoftwareKeyStore;
import stubserver.ReplacementServer;

/**
 * Drives the app as a person would under Robolectric: the replacement server runs on a loopback port, the app's
 * "url" setting points at it, activities are started as the app starts them, and waits let its requests finish.
 */
public final class AppDriver {

    private static ReplacementServer server;

    private AppDriver() {
    }

    /**
     * Starts the replacement server once per JVM, with the device's key store stand-in, and points the app's "url"
     * setting at it.
     */
    public static ReplacementServer server() {
        if (server == null) {
            server = ReplacementServer.start(0);
            SoftwareKeyStore.install();
        }
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit()
                .putString("url", server.baseUrl().replaceAll("/$", "")).commit();
        return server;
    }

    /** What the replacement server answered. */
    public static final class Answer {
        public final int status;
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * A request straight to the replacement server (its API or its /_test hooks), as another party would send it:
     * path without the leading '/', body null for none, headers as name, value pairs.
     */
    public static Answer call(String method, String path, String body, String... headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL((server == null ? server() : server).baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            for (int i = 0; i < headers.length; i += 2) {
                c.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new Answer(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Signs in as Login does: the password grant through TokenManager (which keeps the tokens), then the account
     * details, profile and role, and the user name Login saves.
     */
    public static void signIn(String email, String password) {
        signIn(email, password, null);
    }

    /** The same with the SMS code of an account that signs in with a second factor (null when it has none). */
    public static void signIn(String email, String password, String otp) {
        Context context = RuntimeEnvironment.getApplication();
        // Once the screen has loaded, as a person would.
        waitUntil(() -> shadowOf(Looper.getMainLooper()).isIdle() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        AuthenticationResponse[] answer = new AuthenticationResponse[1];
        LoginAuthentication login = new LoginAuthentication(context, AppPreferences.getStringSetting("url", ""), email, password, "password");
        login.setOtp(otp);
        TokenManager.getInstance().send(login);
        TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                answer[0] = response;
            }
        });
        waitUntil(() -> answer[0] != null);
        AppSettings2.loadSettings(context);
        AppPreferences.saveAccountDetails(new GetAccountDetail().send(), context);
        AppPreferences.saveUserProfile((ProfileResponse) new Profile().send(), context);
        AppPreferences.saveUserRole(new GetUserRole().send(), context);
        AppSettings2.userName = AppSettings2.userEmail = email;
        AppSettings2.saveSettings(context);
    }

    /** Lets the requests in flight answer (for at most five seconds) before Robolectric takes the windows down. */
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !(shadowOf(Looper.getMainLooper()).isIdle()
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0)) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds (the app's requests run on background threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts an activity the way Android would and returns it once created, started and resumed. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity that {@code from} starts next, then starts it and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        return launch(expected, next[0]);
    }

    /** Steps that run while the replacement server hands out short-lived tokens. */
    public interface Steps<T> {
        T run() throws IOException;
    }

    /**
     * Runs the steps while the replacement server issues access tokens (and, when asked, refresh tokens) that last four
     * seconds, puts the usual lifetimes back, then waits until those tokens have run out. Returns what the steps return.
     */
    public static <T> T withShortTokens(boolean refreshToo, Steps<T> steps) {
        ReplacementServer server = server();
        server.store.accessSeconds = 4;
        if (refreshToo) server.store.refreshSeconds = 4;
        T result;
        try {
            result = steps.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            server.store.accessSeconds = 3600;
            server.store.refreshSeconds = 30L * 24 * 3600;
        }
        long end = System.currentTimeMillis() + 4100;
        waitUntil(() -> System.currentTimeMillis() > end);
        return result;
    }
}

package com.evveza.androidmatkaa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in (stubs/server) with fresh seed data before each test, and stops it
 * after. Also signs a seeded user in, as MainActivity does, and waits for Volley's and Glide's
 * answers on the main looper.
 */
public class Backend extends ExternalResource {

    private Process server;

    @Override
    protected void before() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/Backend.java")
                .redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        do {
            line = output.readLine();
        } while (line != null && !line.startsWith("Backend listening"));
        assertTrue("backend did not start", line != null);
    }

    @Override
    protected void after() {
        server.destroy();
        try {
            server.waitFor();
        } catch (InterruptedException ignored) {
        }
    }

    /** Posts a form to the backend, as the app does, and returns its JSON answer. */
    static JSONObject post(String endpoint, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(constant.prefix + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs in and stores the session as MainActivity does; returns the session. */
    static String signIn(Context context, String mobile, String password) throws Exception {
        JSONObject answer = post("login.php", "mobile", mobile, "password", password);
        context.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).edit()
                .putString("session", answer.getString("session"))
                .putString("mobile", mobile)
                .putString("is_admin", answer.getString("is_admin"))
                .commit();
        return answer.getString("session");
    }

    /** Runs the main looper until the condition holds: answers arrive from real threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lays the list out on a phone-sized screen and returns how many rows it shows. */
    static int rowCount(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

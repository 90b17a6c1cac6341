/*
 * Shared test support: the app's SNetworkPrefs preferences, writing a signed-in user into them,
 * and the polling wait every test relies on. until is the only bridge between the test thread and
 * server answers: it idles the main looper so callbacks posted by network threads run, then checks
 * the condition. post builds a form-encoded POST on its own so tests can query or sign up through
 * the same endpoints the app uses. jpeg makes small photos for users and messages.
 */
package com.bradetro.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Test support: the app's preferences, signing a stand-in user in, and waiting for the server's answers. */
final class Flow {
    private Flow() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; the server and the network run on real threads. */
    static void until(BooleanSupplier condition) {
        // Fails after 15 seconds; each pass idles the main looper so posted callbacks run before
        // the check, then sleeps 10 ms to let server threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves the stand-in user as the signed-in user, as a successful login does. */
    static void signIn(int userId) {
        // The same three keys a login writes: username, user id as a string, and IsNew false.
        prefs().edit().putString("MyUserName", StandInServer.usernameOf(userId)).putString("MyUserId", String.valueOf(userId))
                .putBoolean("IsNew", false).commit();
    }

    /** A test's own call of the stand-in's API, as the app's requests make it. */
    static JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Takes arguments as key, value pairs: ("user", "u1", "nlimit", "0") gives
            // user=u1&nlimit=0, with values URL-encoded; an odd count throws
            // ArrayIndexOutOfBoundsException.
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://messenger.example/app/" + endpoint + ".php").openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs a new mobile number up through the stand-in, as the sign-in screens do, and saves it as a new user. */
    static void signUp(String mobile) throws Exception {
        post("sendcode", "mobile", mobile);
        // Logs in with the code StandInServer issued for that number after sendcode.
        JSONObject login = post("login", "mobile", mobile, "code", StandInServer.codeFor(mobile));
        prefs().edit().putString("MyUserName", login.getString("username")).putString("MyUserId", login.getString("userid"))
                .putBoolean("IsNew", login.getBoolean("isnew")).commit();
    }

    static <T extends Activity> T open(Class<T> activity, String user2) {
        Intent intent = new Intent(app(), activity);
        // The user2 extra is added only when given, so activities can be opened without one.
        if (user2 != null) intent.putExtra("user2", user2);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** A small JPEG of one colour, for profile photos and chat images. */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Colour 0 becomes red, so jpeg(0) is a red square.
        bitmap.eraseColor(color == 0 ? Color.RED : color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

package com.dratatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.dratatec.volley.AppController;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Steps that several test classes take: start the app, read its screen and toasts, sign up and log in, ask the shop server stand-in. */
final class Steps {
    static final long T = 15000;
    static final String PWD = "secret123";

    private Steps() {}

    /** The app's start, from the launcher activity (with {@code intent}'s extras) to the home screen. */
    static NavigationDrawer start(Intent intent) throws Exception {
        return Pump.next(Robolectric.buildActivity(FirstActivity.class, intent).setup().get(), 20000);
    }

    /** A later run (English and US dollars saved; logged in as {@code email}, password PWD, if given) up to the home screen's hot deals. */
    static NavigationDrawer laterRun(String email) throws Exception {
        SharedPreferences.Editor ed = RuntimeEnvironment.getApplication().getSharedPreferences("login_preference", 0).edit()
                .putString("language", "en").putString("currency", "$").putString("currency_code", "USD");
        if (email != null) ed.putString("email", email).putString("password", PWD);
        ed.commit();
        NavigationDrawer home = Pump.next(Robolectric.buildActivity(FirstActivity.class).setup().get(), 30000);
        assertTrue(Pump.until(() -> deals(home).getChildCount() > 0, T));
        return home;
    }

    static ViewGroup deals(Activity home) {
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.list_hot_deals)).getChildAt(0);
    }

    static List<String> screen(Activity a) {
        return Pump.texts(a.getWindow().getDecorView());
    }

    static void see(Activity a, String text) {
        if (!Pump.until(() -> screen(a).contains(text), T)) fail(text + " not in " + screen(a) + ", toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The text of the latest toast, when it is ErrorParser's. */
    static String error() {
        Toast toast = ShadowToast.getLatestToast();
        TextView msg = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_error_msg);
        return msg == null ? null : msg.getText().toString();
    }

    /** Posts a form to the shop server stand-in and returns its answer. */
    static JSONObject post(String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://store.example/kancart/index.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Watches the app's requests: returns the scheme (http or https) that each {@code method} last went over, and fails the
     * methods named in {@code down} as a lost connection would (a time-out, which the client doesn't retry).
     */
    static Map<String, String> network(String... down) {
        Map<String, String> schemes = new ConcurrentHashMap<>();
        ((DefaultHttpClient) AppController.getInstance().client.getHttpClient()).addRequestInterceptor((request, context) -> {
            if (!(request instanceof HttpEntityEnclosingRequest)) return;
            String form = EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity());
            String method = URLDecoder.decode(form.replaceAll(".*\\bmethod=([^&]*).*", "$1"), "UTF-8");
            schemes.put(method, ((HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).getSchemeName());
            if (Arrays.asList(down).contains(method)) throw new SocketTimeoutException("no network");
        });
        return schemes;
    }

    /** Registers a customer with SignUp's request; returns the e-mail (password PWD). */
    static String register(String first) throws Exception {
        String email = first.toLowerCase() + System.nanoTime() + "@mail.example";
        assertEquals("success", post("method", "KanCart.User.Register", "email", email, "pwd", PWD, "firstname", first, "lastname", "Tester")
                .getString("result"));
        return email;
    }

    /** Logs in on the Login screen that {@code from} started. */
    static Login login(Activity from, String email) throws Exception {
        Login login = Pump.next(from, T);
        ((EditText) login.findViewById(R.id.edittext_email)).setText(email);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(PWD);
        login.findViewById(R.id.button_login).performClick();
        assertTrue(Pump.until(login::isFinishing, T));
        return login;
    }

    /** {@code a} rebuilt as after a process restore: its state saved, {@code a} destroyed and a new one made from that state. */
    static <T extends Activity> T restore(T a) {
        return ReflectionHelpers.<ActivityController<T>>getField(shadowOf(a), "controller").recreate().get();
    }
}

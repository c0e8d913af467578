package com.dratatec;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shop server stand-in's session rules that every logged-in job rests on. */
public class ShopServerTest {
    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    static JSONObject post(String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/kancart/index.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    @Test
    public void loginSessionIsHonouredAndAWrongPasswordFails() throws Exception {
        JSONObject wrong = post("method", "KanCart.User.Login", "uname", "demo@shop.example", "pwd", "nope");
        assertEquals("fail", wrong.getString("result"));
        assertEquals(false, wrong.getJSONObject("info").getString("err_msg").isEmpty());

        String session = post("method", "KanCart.User.Login", "uname", "demo@shop.example", "pwd", "demo1234")
                .getJSONObject("info").getString("sessionkey");
        JSONObject user = post("method", "KanCart.User.Get", "session", session);
        assertEquals("success", user.getString("result"));
        assertEquals("demo@shop.example", user.getJSONObject("info").getJSONArray("Customer").getJSONObject(0).getString("email"));
        assertEquals("fail", post("method", "KanCart.User.Get", "session", session + "x").getString("result"));
    }
}

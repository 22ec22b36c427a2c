package com.garvotor.epasswork;

import android.content.Context;
import android.os.Looper;

import com.garvotor.epassbase.sp.SPUtils;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part for the tests: settings pointing at a MockWebServer on loopback, a JWT whose
 * payload is base64url text as tokens carry it, and callbacks recorded as text once the main
 * looper has run them.
 */
public abstract class ServerTest {

    static final String JWT = "eyJhbGciOiJIUzI1NiJ9."
            + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString("{\"userid\":\"u1\",\"appid\":\"app1\",\"name\":\"??>\"}".getBytes(StandardCharsets.UTF_8))
            + ".sig";

    @Rule
    public MockWebServer server = new MockWebServer();

    Context context;
    final List<String> results = new ArrayList<>();

    @Before
    public void store() {
        context = RuntimeEnvironment.getApplication();
        SPUtils.put(context, "bambooclound_base_url", server.url("/").toString());
        SPUtils.put(context, "bambooclound_app_id", "app1");
    }

    void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Runs the main looper until a callback has arrived, for at most five seconds. */
    String awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.isEmpty() ? null : results.get(0);
    }
}

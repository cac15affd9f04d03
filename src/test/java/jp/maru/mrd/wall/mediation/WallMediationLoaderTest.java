/*
 * Runs the wall mediation loader against a small HTTP server on the loopback address. The server
 * takes its port from BASE_URL in config.properties and answers each media code with a fixed
 * settings text. A test creates a loader for one code, starts loading and polls showWall until the
 * settings have arrived. It then reads the activities each call started from Robolectric's shadow
 * of the calling activity. The empty case has no settings to poll for, so it waits on a latch the
 * server releases after answering.
 */
package jp.maru.mrd.wall.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.maru.mrd.astawall.MrdAstaWallActivity;

/** Runs the loader against a settings server on this machine, at the BASE_URL of the test
 * config.properties. */
@RunWith(RobolectricTestRunner.class)
public class WallMediationLoaderTest {
    private static final String HTML = "<p>apps</p>";
    /**
     * Each line is a wall name and a weight, optionally followed by a parameter. In "weighted",
     * ast has weight 3 and applipromotion has weight 1 and carries the HTML. In "nogamefeat", the
     * gamefeat line must be dropped despite its weight of 100.
     */
    private static final Map<String, String> ANSWERS = Map.of(
            "weighted", "ast,3\napplipromotion,1," + HTML + "\n",
            "nogamefeat", "gamefeat,100,gf\nast,1\n",
            "empty", "");
    /**
     * Released by the server thread once the "empty" answer is written, because that answer never
     * makes showWall succeed.
     */
    private static final CountDownLatch emptyAnswered = new CountDownLatch(1);
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Properties config = new Properties();
        try (InputStream in = Config.class.getResourceAsStream("config.properties")) {
            config.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(config.getProperty("BASE_URL")).getPort()), 0);
        server.createContext("/mediation/", (HttpExchange exchange) -> {
            // For the path "/mediation/weighted", the split gives "", "mediation", "weighted", so
            // index 2 is the media code.
            String code = exchange.getRequestURI().getPath().split("/")[2];
            byte[] body = ANSWERS.get(code).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows; a length of 0 would select
            // chunked encoding.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            if (code.equals("empty")) emptyAnswered.countDown();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void showsTheWallsByWeight() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WallMediationLoader loader = new WallMediationLoader("weighted");
        // Before any settings have loaded, showWall has nothing to show and returns false.
        assertFalse(loader.showWall(activity));
        assertTrue(loader.startLoading(activity));
        awaitSettings(loader, activity);

        ShadowActivity shadow = shadowOf(activity);
        int asta = 0;
        Intent web = null;
        for (int i = 0; i < 400; i++) {
            assertTrue(loader.showWall(activity));
            Intent started = shadow.getNextStartedActivity();
            String name = started.getComponent().getClassName();
            if (name.equals(MrdAstaWallActivity.class.getName())) {
                assertEquals("weighted", started.getStringExtra("id"));
                asta++;
            } else {
                assertEquals(WallWebViewActivity.class.getName(), name);
                web = started;
            }
        }
        // At 3:1, ast is expected about 300 times in 400. The bound of 241 to 359 leaves room for
        // random draws without letting an even split pass.
        assertTrue("ast chosen " + asta + " of 400 at weight 3:1", asta > 240 && asta < 360);

        // The last non-ast intent is replayed into a real WallWebViewActivity to check that the
        // HTML from the settings line reaches its WebView.
        WallWebViewActivity wall = Robolectric.buildActivity(WallWebViewActivity.class, web).setup().get();
        ViewGroup content = wall.findViewById(android.R.id.content);
        assertEquals(HTML, shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void dropsGamefeatWithoutItsSdk() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WallMediationLoader loader = new WallMediationLoader("nogamefeat");
        loader.startLoading(activity);
        awaitSettings(loader, activity);
        for (int i = 0; i < 20; i++) {
            assertTrue(loader.showWall(activity));
            assertEquals(MrdAstaWallActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void showsNothingWhenNoSettingsCame() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WallMediationLoader loader = new WallMediationLoader("empty");
        loader.startLoading(activity);
        assertTrue(emptyAnswered.await(10, TimeUnit.SECONDS));
        // The latch only proves the answer was sent, so the pause gives the loader's background
        // thread time to handle the empty text before showWall is checked.
        Thread.sleep(300);
        assertFalse(loader.showWall(activity));
    }

    /** Waits until the background load has published settings, and clears what that started. */
    private static void awaitSettings(WallMediationLoader loader, Activity activity) throws InterruptedException {
        // Polls for up to about 10 s (100 tries of 100 ms). The call that finally succeeds has
        // already started a wall.
        for (int i = 0; i < 100 && !loader.showWall(activity); i++) {
            Thread.sleep(100);
        }
        // Drains every activity started while waiting, so the caller's counts start from an empty
        // queue.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }
}

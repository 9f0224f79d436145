// The app's host here: runs it under Robolectric against the stubs/ news server and a Moquette
// MQTT broker, both on this machine. Used by the start command (StartApp) and the tests.
package com.garmeria.mananews.start;

import android.app.Application;
import android.content.Intent;

import com.garmeria.mananews.API.NetworkState;
import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.activities.SplashActivity;
import com.garmeria.mananews.language.AppLanguage;
import com.garmeria.mananews.utils.PrefUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import newsserver.NewsServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the local news server and MQTT broker once and keeps them in static fields, so later
 * start() calls in the same JVM reuse them and only reset the app's static state and preferences.
 * splash() builds SplashActivity and polls through idleUntil() until Robolectric records the
 * activity it starts next, and launch() builds MainActivity from that intent. start() has to come
 * first, because splash() and launch() neither start the servers nor write their addresses into
 * the preferences.
 */
public class AppHost {

    public static NewsServer server;
    public static String brokerUrl;
    private static Server broker;

    /**
     * Starts the server and the broker once, resets the app's static state and points the app's
     * settings at them.
     */
    public static Application start() throws Exception {
        // Server and broker are both started inside this check, so a null server means neither is
        // running yet.
        if (server == null) {
            server = NewsServer.start(0);
            int port;
            // The socket is opened on port 0 only to learn a free port, and it is closed before
            // Moquette binds that same port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("websocket_port", "disabled");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("allow_anonymous", "true");
            config.setProperty("telemetry_enabled", "false");
            broker = new Server();
            broker.startServer(config);
            brokerUrl = "tcp://127.0.0.1:" + port;
        }
        // These resets run on every call, not only the first, so each run begins from the same
        // language, network mode and no MainActivity instance.
        AppLanguage.language = "fa";
        NetworkState.mode = 0;
        MainActivity.instance = null;

        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both addresses are stored before any activity is
        // built.
        PrefUtil.getPreferences(app).edit()
                .putString("server_url", server.url())
                .putString("broker_url", brokerUrl)
                .commit();
        return app;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each round, so one that is already true skips the loop;
        // 500 rounds of 20 ms sleep give the ten seconds. Running out of time throws nothing, so
        // the caller finds the condition still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Starts SplashActivity with the given intent and returns the intent it starts next.
     */
    public static Intent splash(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Intent[] next = new Intent[1];
        // getNextStartedActivity() removes the intent it returns, so the lambda keeps it in the
        // one-element array; if none appears within ten seconds, null is returned.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Follows the app from SplashActivity to MainActivity, as Android would.
     */
    public static MainActivity launch(Intent intent) throws InterruptedException {
        Intent next = splash(intent);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}

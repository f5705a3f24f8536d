package logici.omagency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import logici.omagency.activity.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.FuelServer;

/** Drives the app as its user would: from SplashActivity, against the server stand-in. */
public final class Steps {
    private Steps() {
    }

    /** Starts the stand-in (once a JVM) with its seed data. */
    public static void server() {
        FuelServer.start();
        FuelServer.reset();
    }

    /** Lets the main looper run until the condition holds (Volley answers arrive there). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for the screen");
    }

    /** The activity that {@code from} started last, created and resumed, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app as the launcher does and returns the screen that it opens. */
    public static <T extends Activity> T launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        T screen = next(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        assertNotNull(screen);
        return screen;
    }

    /** Launches the app, logs in, and returns the home screen that the login opens. */
    public static <T extends Activity> T login(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginpref", 0).edit().clear().commit();
        Activity login = launch();
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        click(login, R.id.login);
        Activity[] home = new Activity[1];
        await(() -> (home[0] = next(login)) != null);
        @SuppressWarnings("unchecked") T t = (T) home[0];
        return t;
    }

    /** Runs the step and returns the hosts that the app connected to meanwhile. */
    public static Set<String> hostsDuring(Runnable step) {
        Set<String> hosts = new TreeSet<>();
        ProxySelector def = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                hosts.add(uri.getHost());
                return def.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            step.run();
        } finally {
            ProxySelector.setDefault(def);
        }
        return hosts;
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
    }
}

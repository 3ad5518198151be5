package com.garrorel.pcradip;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.db.DatabaseHelper;
import com.un4seen.bass.BASS;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import loopback.LoopbackServer;

/**
 * Plays the part of Android and the network around the app in tests: serves the loopback servers
 * (stubs/), runs the services that the app starts, and runs the main looper while a test waits.
 */
public class Host {

    /**
     * A relative path, so it resolves against the working directory the tests run from.
     */
    public static final File DATA_DIR = new File("stubs/data");

    private static LoopbackServer server;
    /**
     * Keyed by service class name, so there is one controller per class, as Android keeps one
     * instance of a started service.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

    public static LoopbackServer server() throws Exception {
        // Started once and kept for the whole test run; reset only clears its failing flags.
        if (server == null) {
            server = LoopbackServer.start(80, DATA_DIR, 20 * 60 * 1000);
        }
        return server;
    }

    /** Drops what an earlier test's application left in static fields. */
    public static void reset() throws Exception {
        setStatic(RadioList.class, "instance", null);
        // A fresh default bus means subscribers registered during earlier tests no longer receive
        // events.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        BASS.BASS_Free(); // streams an earlier test left open
        services.clear();
        running.clear();
        if (server != null) {
            server.setFailing("station.example", false);
            server.setFailing("station-mirror.example", false);
            server.setFailing("stream.radiolist.example", false);
        }
        // BASSMediaPlayer offers each file of the app's native library folder to BASS as a plugin
        File nativeLibs = new File("target/native-libs");
        nativeLibs.mkdirs();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = nativeLibs.getAbsolutePath();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Loads the list server's catalogue into the database as ListUpdateService does. */
    public static RadioList loadCatalogue() throws Exception {
        // reset runs first, so the RadioList instance an earlier test left is dropped before the
        // catalogue is parsed.
        reset();
        new DatabaseHelper(RuntimeEnvironment.getApplication())
                .parseJsonList(new File(DATA_DIR, "catalogue.json").getAbsolutePath());
        return RadioList.getInstance();
    }

    /** Creates each service the app started (once, as Android does) and hands it the command. */
    @SuppressWarnings("unchecked")
    public static ServiceController<? extends Service> runStartedServices() throws Exception {
        ServiceController<? extends Service> last = null;
        Intent intent;
        // Drains every pending start, including those a service makes while handling its own
        // command.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            last = services.get(name);
            if (last == null) {
                // create() runs only for a class not seen before. Later starts reuse the
                // controller, so onCreate runs once, as on a device.
                last = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, last);
                // listed as running, as Android lists it (Ion checks its context is alive)
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                running.add(info);
                ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                // The whole list is handed over each time, so every service started so far is
                // reported as running.
                shadowOf(manager).setServices(running);
            }
            last.withIntent(intent).startCommand(0, 1);
        }
        // The controller of the last service started, or null when no start was pending.
        return last;
    }

    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        // null when the service has not been started since the last reset.
        return controller == null ? null : cls.cast(controller.get());
    }

    /** Records the given local broadcasts of the playback service from now on. */
    public static List<Intent> recordEvents(String... actions) {
        // CopyOnWriteArrayList, so a test can iterate the list while new broadcasts are added.
        List<Intent> events = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The receiver stays registered until reset drops the LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
        return events;
    }

    /** Runs the main looper (its clock going on with real time) and the started services until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs services each round, since work done by the looper may start new ones.
            runStartedServices();
            // Each round moves the looper clock 20 ms and then sleeps 20 ms. This gives background
            // threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met in the last round
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}

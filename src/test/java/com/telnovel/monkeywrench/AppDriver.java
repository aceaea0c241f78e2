package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import dailyserver.DailyPuzzleServer;

import static org.robolectric.Shadows.shadowOf;

// Drives the app as a user does under Robolectric: the launcher first, then each Activity the
// app starts, opened with the Intent that started it.
public class AppDriver {

    /**
     * Maps each opened Activity to its controller, which resume and close need later.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    public static Activity launch() {
        Intent intent = App.it.getPackageManager().getLaunchIntentForPackage(App.it.getPackageName());
        return start(intent);
    }

    // Opens the next Activity the app asked for, or returns null when it asked for none.
    public static Activity next() {
        // getNextStartedActivity takes the Intent off the queue, so each started Activity is
        // opened only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The Intent must name its component; the class is loaded from that name.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the Activity through create, start and resume until it is visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            // A puzzle list builds its buttons off the main thread; a build left running would end
            // in the next test.
            if (controller.get() instanceof ScreenPuzzle) awaitButtons(controller.get());
            return controller.get();
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // Runs the main looper until the puzzle list's build has put its buttons in place.
    public static void awaitButtons(Activity list) throws InterruptedException {
        ViewGroup buttons = list.findViewById(R.id.PuzzleButtonsLayout);
        // This runs at most 500 rounds of 10 ms. If the buttons still have not come, it returns
        // quietly and leaves the checks to the test.
        for (int i = 0; i < 500 && buttons.getChildCount() == 0; i++) {
            // Sleeping lets the background build run, and idling delivers what it posts to the
            // main thread.
            Thread.sleep(10);
            idle(10);
        }
    }

    // The daily menu, opened as a user does once the funnel is off (finishing the tutorial turns
    // it off): the pack screen, then its daily button.
    public static ScreenDailyPuzzleMenu openDailyMenu() {
        // Both the in-memory flag and the stored pref are cleared so that either one read says the
        // funnel is off.
        App.it.mFunnelActive = false;
        App.prefsEditor.putBoolean("funnelActive", false).commit();
        return (ScreenDailyPuzzleMenu) tapOpen(openPackScreen(), R.id.dpButton);
    }

    // Runs the main looper, letting background downloads finish, until the app starts an
    // Activity; returns its Intent without opening it (null after about 10 s).
    public static Intent awaitStart() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the Intent queued; only the final get takes it.
        for (int i = 0; i < 200 && app.peekNextStartedActivity() == null; i++) {
            idle(50);
            Thread.sleep(50);
        }
        return app.getNextStartedActivity();
    }

    // The daily-puzzle stand-in, served for each test of a class that holds it as a @Rule.
    public static ExternalResource dailyServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                DailyPuzzleServer.start();
            }

            @Override
            protected void after() {
                DailyPuzzleServer.stop();
            }
        };
    }

    // TLS for the tests' house-ad servers (https on port 443), with the key that the build made for
    // their hosts and that this JVM trusts (javax.net.ssl.trustStore, in the pom).
    public static SSLSocketFactory tls() throws Exception {
        // The trust store doubles as the key store, so it must be PKCS12 and open with that same
        // password.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers mean the JVM defaults, which read the same trustStore property.
        context.init(keyManagers.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    // A screen comes to the front again after a popup over it closed: onPause, then onResume.
    public static void resume(Activity activity) {
        // The Activity must have been opened through start, or no controller is found for it.
        controllers.get(activity).pause().resume();
    }

    // The system stops and destroys an Activity that was left: onPause, onStop, onDestroy.
    public static void close(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    // The pack screen that the start hands over to, once the welcome popup that a first start shows
    // over it has been opened.
    public static Activity openPackScreen() {
        launch();
        // 2000 ms gives the launcher screen time to hand over to the pack screen.
        idle(2000);
        Activity pack = next();
        idle(200);
        Intent welcome = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The welcome popup is opened here so that it is not taken for the next screen later.
        if (welcome != null && welcome.getComponent().getClassName().equals(PopupGeneric.class.getName())) {
            next();
        }
        return pack;
    }

    // Taps a view and opens the Activity the tap started (the app's buttons start it after 100 ms).
    public static Activity tapOpen(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        idle(200);
        return next();
    }

    // Taps a pack's button on the pack screen and opens the puzzle list it starts, once its
    // puzzle buttons are built (start waits for them). Whatever else the pack screen started by
    // then (the first-run welcome) is passed over.
    public static Activity openPack(Activity packScreen, int packId) {
        // A pack's button id is its pack id plus 200000.
        packScreen.findViewById(packId + 200000).performClick();
        idle(100);
        Intent intent, puzzles = null;
        // Every started Intent is drained and the last ScreenPuzzle one kept. If there is none,
        // start gets null and throws.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(ScreenPuzzle.class.getName())) puzzles = intent;
        }
        return start(puzzles);
    }

    // The texts of every TextView under a view, in layout order.
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A TextView, Button included, is read as text, and its contents are not walked further.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}

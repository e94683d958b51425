package com.xs.jyxt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in back end on 127.0.0.1 for each test, with prices that move only when a test
 * publishes them, and drives the app's own activities against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer("stubs/server/data");
        server.start(0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the sockets talk; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + cls.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, intent);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Logs in on the launcher screen and returns the main screen that opens. */
    protected SlidingActivity login(String account, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        type(login, R.id.account_name, account);
        type(login, R.id.account_password, password);
        click(login, R.id.login_btn);
        waitFor("login", login::isFinishing);
        SlidingActivity main = next(login, SlidingActivity.class);
        waitFor("market list", () -> ((android.widget.ListView) main.findViewById(R.id.main_ListView)).getChildCount() > 0);
        return main;
    }

    protected SlidingActivity login() {
        return login("demo", "demo123");
    }
}

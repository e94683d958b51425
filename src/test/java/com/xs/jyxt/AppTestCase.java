/*
 * Base class for app tests. Each test gets a fresh StandInServer on the loopback interface and a
 * set of helpers. These helpers pump the Robolectric main looper while the app's socket threads
 * talk to the server, type into and click views, follow started intents to the next activity, and
 * read dialogs, toasts and list rows. login() combines them to reach the main screen with the
 * market list filled and the history connection up, which most tests take as their starting point.
 */
package com.xs.jyxt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import backend.StandInServer;

import com.xs.jyxt.interfaces.SocketEventListener;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xs.json.JSONObject;

/**
 * Starts the stand-in back end on 127.0.0.1 for each test, with prices that move only when a test
 * publishes them, and drives the app's own activities against it.
 * Native graphics measure text as a device does, so a screen's layout can be checked against the
 * window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    protected StandInServer server;
    /** The main screen that login opened, to pause, resume or recreate it. */
    protected ActivityController<SlidingActivity> mainController;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer("stubs/server/data");
        server.start(0);
    }

    @After
    public void stopServer() throws Exception {
        // Stopping after each test frees the server's resources before the next test creates a new
        // one.
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the sockets talk; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds of wall-clock time, because the replies come from real socket threads and
        // not from the paused looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Work posted to the main thread, such as socket callbacks handed over to the UI, runs
            // only when the shadow looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last pass still counts.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep gives the socket threads time to deliver before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Counts the messages of one event that reach a connection. */
    protected static int[] count(Connection connection, String event) {
        // A one-element array lets the anonymous handler increment a value the test can still
        // read. The handler stays registered on the connection for the rest of the test.
        int[] count = {0};
        connection.addSocketEventHandler(new SocketEventListener() {
            public void onOpen() {
            }

            public void onClose(int code, String reason) {
            }

            public void onTextMessage(JSONObject json) {
                if (event.equals(json.optString("event"))) {
                    count[0]++;
                }
            }

            public void onBinaryMessage(byte[] data) {
            }

            public void onRawTextMessage(byte[] data) {
            }
        });
        return count;
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup() moves the activity through create, start and resume, so its views are ready to
        // use.
        return controller.setup().get();
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric removes this intent from the queue, so each started activity can be taken
        // only once.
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
        click(activity, activity.findViewById(id));
    }

    protected static void click(Activity activity, View view) {
        view.performClick();
        // Idling runs whatever the click posted, so the test sees its effects right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the launcher screen and returns the main screen that opens. */
    protected SlidingActivity login(String account, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        type(login, R.id.account_name, account);
        type(login, R.id.account_password, password);
        click(login, R.id.login_btn);
        // The login screen finishes itself only once the server has accepted the account.
        waitFor("login", login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertTrue("no main screen started", intent != null && intent.getComponent().getClassName().equals(SlidingActivity.class.getName()));
        // The controller is kept so that tests can pause, resume or recreate the main screen
        // later.
        mainController = Robolectric.buildActivity(SlidingActivity.class, intent).setup();
        SlidingActivity main = mainController.get();
        waitFor("market list", () -> ((android.widget.ListView) main.findViewById(R.id.main_ListView)).getChildCount() > 0);
        // History tests send requests over this connection, so login waits for it as well as for
        // the market rows.
        waitFor("history login", () -> XApplication.getInstance().getHisConnection().isConnectedToServer());
        return main;
    }

    /** Waits for an alert dialog with this message and presses its OK button. */
    protected static void confirm(String message) {
        waitFor("dialog " + message, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is itself an AlertDialog and may be the latest one shown, so it is
            // excluded; only a real message dialog matches.
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row of a list of the activity, as a finger would. */
    protected static void clickRow(Activity activity, int listId, int position) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        // Idling first lets the list lay out its rows, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();
        // Children are numbered from the first visible row: position 5 with row 3 at the top is
        // child 2. A row that has scrolled out of view has no child, and the click fails.
        assertTrue(list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen of the left menu. */
    protected static void openMenuScreen(SlidingActivity main, int position) {
        click(main, R.id.main_menu);
        clickRow(main, R.id.left_drawer, position);
    }

    /** Checks that the whole view lies within the window, where a finger can reach it. */
    protected static void assertWithinWindow(Activity activity, int id) {
        View view = activity.findViewById(id);
        Rect visible = new Rect();
        // getGlobalVisibleRect is false when nothing of the view shows. Equal heights mean nothing
        // was cut off above or below; width is not checked.
        assertTrue(activity.getResources().getResourceEntryName(id) + " lies outside the window",
                view.getGlobalVisibleRect(visible) && visible.height() == view.getHeight());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void setPref(String key, boolean value) {
        // commit writes synchronously, so the next read of this preference already sees the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    protected SlidingActivity login() {
        return login("demo", "demo123");
    }
}

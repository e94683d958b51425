/*
 * Robolectric tests that drive the logged-in app through its settings, password change,
 * notifications, shake switching, forced logouts and reconnection, against the back end that
 * AppTestCase holds as server. Each test starts from login(), moves between screens by clicking
 * views, and takes each newly started activity with next. Answers from the back end arrive later,
 * so their effects are awaited with waitFor on a toast, a list or a connection state rather than
 * asserted at once. Settings are changed either through the settings screen or straight in the
 * default shared preferences, which that screen edits.
 */
package com.xs.jyxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;


public class SessionTest extends AppTestCase {

    /**
     * Opens the right_list menu with setting_menu and taps its row 0, which these tests take to be
     * the settings entry; next then returns the JYXTPreferenceActivity that the tap started.
     */
    private JYXTPreferenceActivity openSettings(SlidingActivity main) {
        click(main, R.id.setting_menu);
        clickRow(main, R.id.right_list, 0);
        return next(main, JYXTPreferenceActivity.class);
    }

    @Test
    public void settingsAreWhatTheScreensRead() {
        SlidingActivity main = login();
        JYXTPreferenceActivity settings = openSettings(main);
        // The tests click preferences by row number, so they rely on this order: row 4 is the
        // one-step preference, as checked just below, and row 8 opens the password dialog in
        // changePassword.
        String[] keys = {"pref_key_keep_wake", "pref_key_shake_func", "pref_key_shake_value", "pref_key_auto_connect",
                "pref_key_one_step_create", "pref_key_create_count", "pref_key_diff_offset", "pref_key_remmeber_account"};
        for (String key : keys) {
            // The key is the assertion message, so a failure names the missing preference.
            assertTrue(key, settings.findPreference(key) != null);
        }
        CheckBoxPreference oneStep = (CheckBoxPreference) settings.findPreference("pref_key_one_step_create");
        // The test expects a fresh run in which one-step creation is off, so that the row click
        // below turns it on.
        assertFalse(oneStep.isChecked());
        clickRow(settings, android.R.id.list, 4);
        assertTrue(oneStep.isChecked());

        // One-step orders skip the confirm dialog: the order is answered at once.
        clickRow(main, R.id.main_ListView, 0);
        MarketCreateActivity create = next(main, MarketCreateActivity.class);
        click(create, R.id.buyin);
        confirm(create.getString(R.string.bill_commit_success));
    }

    @Test
    public void changePassword() {
        SlidingActivity main = login();
        JYXTPreferenceActivity settings = openSettings(main);
        // Row 8 opens a dialog rather than an activity, so it is taken from ShadowDialog.
        clickRow(settings, android.R.id.list, 8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangePasswordDlg);
        // Each confirm press shows a toast for the first local check that fails (old password
        // empty, then new password empty, then the two new entries differing), so the fields are
        // filled one at a time to reach each message in turn.
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(main.getString(R.string.old_password_empty), lastToast());
        type(dialog, R.id.old_password, "wrong");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(main.getString(R.string.new_password_empty), lastToast());
        type(dialog, R.id.new_password, "n3w");
        type(dialog, R.id.new_password_confirm, "other");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(main.getString(R.string.new_password_is_not_equal), lastToast());

        type(dialog, R.id.new_password_confirm, "n3w");
        // Only now do the local checks pass and the request goes to the back end; its refusal
        // comes back later as the awaited toast, and the dialog stays open for another try.
        dialog.findViewById(R.id.confirm).performClick();
        waitFor("refused", () -> "原密码错误".equals(lastToast()));
        assertTrue(dialog.isShowing());

        // demo123 is taken to be the account's current password; with it the change succeeds and
        // the dialog closes itself.
        type(dialog, R.id.old_password, "demo123");
        type(dialog, R.id.new_password, "n3w");
        type(dialog, R.id.new_password_confirm, "n3w");
        dialog.findViewById(R.id.confirm).performClick();
        waitFor("changed", () -> main.getString(R.string.change_password_success).equals(lastToast()));
        assertFalse(dialog.isShowing());

        // The next login needs the new password.
        XApplication.getInstance().logout();
        login("demo", "n3w");
    }

    /**
     * Sets the text straight on the EditText with that id, without key events.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((android.widget.EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void notificationsAndTheirDetail() {
        SlidingActivity main = login();
        // Menu entry 6 shows the notifications list in main's content.
        openMenuScreen(main, 6);
        ListView list = (ListView) main.findViewById(R.id.listview);
        // The rows appear only once the back end answers, hence the wait; this test's data gives
        // two rows.
        waitFor("notifications", () -> list.getChildCount() == 2);
        assertEquals("交易时间调整", text(list.getChildAt(0), R.id.title));
        assertEquals("2026-12-10 09:00:00", text(list.getChildAt(0), R.id.time));
        assertEquals("交易所公告", text(list.getChildAt(0), R.id.publish));
        // Row 1 opens the detail screen, which must show that notification's title, content and
        // publisher.
        clickRow(main, R.id.listview, 1);
        NotificationDetailActivity detail = next(main, NotificationDetailActivity.class);
        assertEquals("系统升级", text(detail, R.id.nofification_title));
        assertEquals("本周六凌晨系统升级，期间无法登录。", text(detail, R.id.content));
        assertEquals("运营中心", text(detail, R.id.publish));
        click(detail, R.id.back_menu);
        assertTrue(detail.isFinishing());
    }

    /**
     * Sends one accelerometer reading of 30, 5 and 9.8 to every registered listener, then idles
     * the main looper so that work the app posts in response runs before the caller asserts.
     * getDefaultSensor finds an accelerometer only after a test has added one, as
     * shakeSwitchesToTheChosenScreen does first; Robolectric's SensorManager has none until then.
     */
    private static void shake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {30f, 5f, 9.8f}).build());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void shakeSwitchesToTheChosenScreen() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before login, so that the accelerometer exists when the app registers its
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Both settings are written before login, and commit writes them at once, so the main
        // screen has them when the first shake comes: with value "1" the shake shows
        // AccountFragment, as asserted below.
        setPref("pref_key_shake_func", true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_shake_value", "1").commit();
        SlidingActivity main = login();
        shake();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof AccountFragment);

        // On another screen the shake closes it, and the main screen switches when it shows again.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_key_shake_value", "5").commit();
        // Pausing main first lets RiskActivity be the screen in front when the shake comes.
        mainController.pause();
        RiskActivity risk = launch(RiskActivity.class, new Intent());
        shake();
        assertTrue(risk.isFinishing());
        // The switch shows only after main resumes; the idle runs what resuming posted before the
        // fragment is checked.
        mainController.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
    }

    @Test
    public void secondLoginAndResetLogOut() {
        SlidingActivity main = login();
        // The same account logs in again on a second trade connection.
        Connection second = new Connection(XApplication.getInstance().getGetWayDataByKey("tradeproxy"), 1);
        XApplication.getInstance().loginToServer(second);
        // The app answers with the same_uid dialog; confirming it ends main and starts
        // LoginActivity.
        confirm(main.getString(R.string.same_uid));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Closed so that the extra session does not stay open into the next login.
        second.disconnect();

        SlidingActivity again = login();
        // After reset the app shows sys_reset, and confirming it ends the new main screen as well.
        server.reset();
        confirm(again.getString(R.string.sys_reset));
        assertTrue(again.isFinishing());
    }

    @Test
    public void lostConnectionsReconnectWhenAutoConnectIsOn() {
        SlidingActivity main = login();
        // count hands back a one-element array that it keeps updating; a lambda can only use
        // effectively final locals, so the array is what lets the wait below read the changing
        // value. The wait needs exactly one counted 1006 after the drop and the message connection
        // connected again.
        int[] logins = count(XApplication.getInstance().getMsgConnection(), "1006");
        server.drop("/msg");
        waitFor("message connection back", () -> logins[0] == 1 && XApplication.getInstance().getMsgConnection().isConnectedToServer());

        // The drop above ran with auto connect on; with it off, a dropped trade connection is
        // reported with the connectFailed toast and stays down.
        setPref("pref_key_auto_connect", false);
        server.drop("/trade");
        waitFor("failure shown", () -> main.getString(R.string.connectFailed).equals(lastToast()));
        assertFalse(XApplication.getInstance().getTradeConnection().isConnected());
    }
}

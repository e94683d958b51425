/*
 * Drives the login screen, started from the package's launcher intent, against the test server
 * that AppTestCase holds. The tests cover the remembered account filling the form, the version
 * check at start, the order of field checks, remember-account saving, the server choice, and the
 * market list shown after login along with its reaction to ticks. A test that stops the server
 * restarts it before it ends, so later steps and tests find it running.
 */
package com.xs.jyxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /**
     * Reads the default shared preferences and returns null when the key was never written.
     */
    private static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    private LoginActivity launcher() {
        // Asserting the launcher component also checks that LoginActivity is the app's entry
        // point.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.xs.jyxt");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return launch(LoginActivity.class, intent);
    }

    @Test
    public void launcherShowsTheRememberedAccount() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_account", "demo").putBoolean("pref_key_remmeber_account", true).commit();
        LoginActivity login = launcher();
        assertEquals("demo", ((EditText) login.findViewById(R.id.account_name)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.account_password)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.remember_user_account)).isChecked());
        assertEquals(R.id.real_server, ((RadioGroup) login.findViewById(R.id.login_type)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
    }

    @Test
    public void updateCheckOffersOnlyAnotherVersion() throws Exception {
        // With this version the progress dialog closes and the latest alert is still that
        // ProgressDialog, which proves no update prompt was shown.
        server.setVersion("1.0");
        launcher();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("update check", () -> !progress.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // A different version makes a new alert replace the progress dialog, and its message asks
        // whether to update.
        server.setVersion("2.0");
        launcher();
        waitFor("update dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.is_update_to_new_version),
                shadowOf(dialog).getMessage().toString());

        // With the server down the check ends in the update_error toast.
        server.stop();
        ShadowToast.reset();
        launcher();
        waitFor("update error", () -> RuntimeEnvironment.getApplication().getString(R.string.update_error).equals(lastToast()));
        server.start(0);
    }

    @Test
    public void loginRules() throws Exception {
        LoginActivity login = launcher();
        // Both fields are empty, and the account is checked before the password.
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.accountNameCantBeNull), lastToast());

        type(login, R.id.account_name, "demo");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.accountPasswordCantBeNull), lastToast());

        // The account is saved when remember is ticked even though the login then fails, and the
        // screen stays open for another try.
        type(login, R.id.account_password, "wrong");
        ((CheckBox) login.findViewById(R.id.remember_user_account)).setChecked(true);
        click(login, R.id.login_btn);
        waitFor("wrong password", () -> "账号或密码错误".equals(lastToast()));
        assertEquals("demo", pref("user_account"));
        assertFalse(login.isFinishing());

        // The keyboard's enter in the password field presses login, here with the test server chosen.
        ((CheckBox) login.findViewById(R.id.remember_user_account)).setChecked(false);
        ((RadioGroup) login.findViewById(R.id.login_type)).check(R.id.test_server);
        server.stop();
        ShadowToast.reset();
        // With remember unticked, the saved account is cleared to empty text. The login
        // connection's URL becomes the test_server string, which shows that the radio choice
        // selects the URL.
        login.findViewById(R.id.account_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("server down", () -> login.getString(R.string.connect_to_server_failed).equals(lastToast()));
        assertEquals("", pref("user_account"));
        assertEquals(login.getString(R.string.test_server), XApplication.getInstance().getLoginConnection().mWsUrl);
        server.start(0);
    }

    @Test
    public void loginOpensTheMarketList() {
        SlidingActivity main = login();
        ListView list = (ListView) main.findViewById(R.id.main_ListView);
        // The server's market list has four symbols. Row 0 is silver, and row 1 is the copper row
        // that later tests use.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("现货白银", text(row, R.id.item_name));
        // AG: decimal 0, price 3456, pointAsk 3 and pointBid 2 give bid 3454 and ask 3459.
        assertEquals("34", text(row, R.id.ask));
        assertEquals("54", text(row, R.id.ask_suffix));
        assertEquals("34", text(row, R.id.bid));
        assertEquals("59", text(row, R.id.bid_suffix));
        // The point difference is pointAsk minus pointBid, here 3 - 2 = 1.
        assertEquals(main.getString(R.string.point_diff) + "1", text(row, R.id.point_sub));
        assertTrue(text(row, R.id.lowest).startsWith(main.getString(R.string.lowest)));
        assertTrue(text(row, R.id.highest).startsWith(main.getString(R.string.highest)));
    }

    @Test
    public void ticksMoveTheMarketRow() {
        SlidingActivity main = login();
        ListView list = (ListView) main.findViewById(R.id.main_ListView);
        // At 3470 the prices become 3468 and 3473, so ask_suffix reads "68" and rises from 54,
        // which turns it red and shows the trend mark.
        server.publish("AG", 3470);
        waitFor("rising tick", () -> "68".equals(text(list.getChildAt(0), R.id.ask_suffix)));
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.trend).getVisibility());
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.ask)).getCurrentTextColor());
        // The row, reused for copper that hasn't moved, shows no trend.
        View reused = list.getAdapter().getView(1, row, list);
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.trend).getVisibility());
        assertEquals(((TextView) reused.findViewById(R.id.item_name)).getCurrentTextColor(), ((TextView) reused.findViewById(R.id.ask)).getCurrentTextColor());
        // A quote line with too few fields is dropped.
        XApplication.getInstance().getQuoteConnection().onTextMessage("1,AG,3470");

        // At 3460 the price becomes 3458. That is down from 3468, so the row turns green.
        server.publish("AG", 3460);
        waitFor("falling tick", () -> "58".equals(text(list.getChildAt(0), R.id.ask_suffix)));
        assertEquals(Color.GREEN, ((TextView) list.getChildAt(0).findViewById(R.id.ask)).getCurrentTextColor());
    }

    @Test
    public void changedSymbolDetailsReachTheRow() {
        SlidingActivity main = login();
        ListView list = (ListView) main.findViewById(R.id.main_ListView);
        // New point values only reach the row with the next tick for that symbol. Here 30 - 10
        // gives a point difference of 20.
        server.setSpread("CU", 30, 10);
        server.publish("CU", 48001);
        waitFor("new spread", () -> (main.getString(R.string.point_diff) + "20").equals(text(list.getChildAt(1), R.id.point_sub)));
    }
}

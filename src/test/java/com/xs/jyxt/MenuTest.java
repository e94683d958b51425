/*
 * Covers navigation in the main SlidingActivity after login. Each left-drawer row swaps the
 * fragment in content_frame, the right list opens the settings and the logout, back needs a second
 * press, and a recreated activity keeps its content fragment. A logout must drop both connections
 * and the session so that a fresh login works.
 */
package com.xs.jyxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class MenuTest extends AppTestCase {

    /**
     * The current screen is whatever fragment occupies content_frame.
     */
    private static Fragment content(SlidingActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void leftMenuOpensEachScreen() {
        SlidingActivity main = login();
        Class<?>[] screens = {AccountFragment.class, ChiCangDetailFragment.class, TouCunFragment.class,
                XianJiaFragment.class, PingCangFragment.class, NotificationFragment.class, MarketFragment.class};
        // Row (i + 1) % 7 opens screens[i]. Rows 1 to 6 open Account through Notification, and row
        // 0 opens MarketFragment, the last entry in the array.
        for (int i = 0; i < screens.length; i++) {
            click(main, R.id.main_menu);
            assertTrue(main.findViewById(R.id.left_drawer).isShown());
            assertEquals(7, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
            // Choosing a row also closes the drawer, so the menu button must reopen it on each
            // pass.
            clickRow(main, R.id.left_drawer, (i + 1) % screens.length);
            assertEquals(screens[i], content(main).getClass());
            assertFalse(main.findViewById(R.id.left_drawer).isShown());
        }
    }

    @Test
    public void rightMenuOpensTheSettings() {
        SlidingActivity main = login();
        click(main, R.id.setting_menu);
        assertTrue(main.findViewById(R.id.right_list).isShown());
        // The logout entry shows the name of the signed-in account.
        assertEquals(main.getString(R.string.logout) + "demo", text(main, R.id.logout));
        clickRow(main, R.id.right_list, 0);
        assertFalse(main.findViewById(R.id.right_list).isShown());
        next(main, JYXTPreferenceActivity.class);
    }

    @Test
    public void logoutReturnsToLoginAndLoginWorksAgain() {
        // Before any market list has arrived, too.
        XApplication.getInstance().logout();
        SlidingActivity main = login();
        click(main, R.id.setting_menu);
        click(main, R.id.logout);
        // Once the confirm dialog is accepted, the activity finishes and starts LoginActivity.
        // Both connections are closed and the SID is cleared, and the login with a second account
        // checks that nothing stale remains.
        confirm(main.getString(R.string.really_logout));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        XApplication app = XApplication.getInstance();
        assertFalse(app.getTradeConnection().isConnected());
        assertFalse(app.getQuoteConnection().isConnected());
        assertEquals(null, app.getSID());
        login("trader", "trade456");
    }

    @Test
    public void backOnceAsksForASecondPress() {
        SlidingActivity main = login();
        // A single back press only shows a toast and leaves the activity open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_press_to_exit), lastToast());
        assertFalse(main.isFinishing());

        // RiskActivity's back button finishes it directly.
        RiskActivity risk = launch(RiskActivity.class, new Intent());
        click(risk, R.id.back_menu);
        assertTrue(risk.isFinishing());
    }

    @Test
    public void recreatedMainScreenShowsTheSameContent() {
        SlidingActivity main = login();
        // Drawer row 2 opens ChiCangDetailFragment. Both the fragment and the title have to
        // survive the recreate.
        openMenuScreen(main, 2);
        mainController.recreate();
        SlidingActivity again = mainController.get();
        assertEquals(ChiCangDetailFragment.class, content(again).getClass());
        assertEquals(again.getString(R.string.chi_cang_detail), text(again, R.id.main_title));
    }
}

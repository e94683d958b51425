/*
 * Checks the screens built on the seeded account: two open positions (silver bought 2 at 3440, and
 * oil), three closed orders worth 240 in total, and a pending copper limit order. It covers
 * closing through MarketPriceCloseActivity, setting stop levels, the net-position groups with
 * their close, the closed-order total, and the account figures. Profits are computed from the bid
 * or ask of the latest tick, so a test publishes a price and then waits for the rows to follow it.
 * AccountFragment's risk formula is also tested on its own.
 */
package com.xs.jyxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PositionTest extends AppTestCase {
    /**
     * Drawer rows in the order MenuTest checks: 1 Account, 2 ChiCangDetail, 3 TouCun and 5
     * PingCang.
     */
    private static final int POSITIONS = 2, NET = 3, CLOSED = 5, ACCOUNT = 1;

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    private static MarketPriceCloseActivity openClose(SlidingActivity main, int row) {
        clickRow(main, R.id.listview, row);
        return next(main, MarketPriceCloseActivity.class);
    }

    @Test
    public void positionListFollowsTicks() {
        SlidingActivity main = login();
        openMenuScreen(main, POSITIONS);
        ListView list = list(main);
        waitFor("positions", () -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("现货白银", text(row, R.id.name));
        assertEquals(main.getString(R.string.count) + main.getString(R.string.buyin) + "2", text(row, R.id.count));
        assertEquals(main.getString(R.string.create_price) + "3440", text(row, R.id.price));
        assertEquals(main.getString(R.string.newest_sellout_price) + "3454", text(row, R.id.newest_price));
        // (bid 3454 - 3440) x 2 x unit 1
        assertEquals("28.00", text(row, R.id.proceeds));
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.proceeds)).getCurrentTextColor());
        // The take-profit line is hidden while the position has no level set.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.take_profit).getVisibility());

        // At 3430 the bid is 3428, so (3428 - 3440) x 2 = -24.00 and the loss shows green.
        server.publish("AG", 3430);
        waitFor("loss", () -> "-24.00".equals(text(list.getChildAt(0), R.id.proceeds)));
        assertEquals(Color.GREEN, ((TextView) list.getChildAt(0).findViewById(R.id.proceeds)).getCurrentTextColor());
    }

    @Test
    public void closeMovesThePositionToTheClosedOrders() {
        SlidingActivity main = login();
        openMenuScreen(main, POSITIONS);
        waitFor("positions", () -> list(main).getChildCount() == 2);
        // The row tap starts the close screen. next() still picks it up after the switch to the
        // closed orders.
        clickRow(main, R.id.listview, 0);
        // The closed orders are on screen when the close goes through.
        openMenuScreen(main, CLOSED);
        ExpandableListView closed = (ExpandableListView) main.findViewById(R.id.listview);
        waitFor("closed orders", () -> closed.getExpandableListAdapter() != null && closed.getExpandableListAdapter().getGroupCount() == 3);
        MarketPriceCloseActivity close = next(main, MarketPriceCloseActivity.class);
        assertWithinWindow(close, R.id.confirm);
        // The close price is the bid of 3454, split as on the market list, and the dynamic profit
        // matches the position row.
        assertEquals("34", text(close, R.id.close_price));
        assertEquals("54", text(close, R.id.close_price_suffix));
        assertEquals("28.00", text(close, R.id.dyn_profit_value));

        // The count wheel starts at "0" and the offset wheel at "1": each opens on its field's value.
        click(close, R.id.reverse_create);
        View content = OrderTest.latestPopup().getContentView();
        assertEquals(2, ((WheelView) content.findViewById(R.id.quantity1)).getCurrentItem());
        assertEquals(4, ((WheelView) content.findViewById(R.id.quantity2)).getCurrentItem());

        // With one-step on, an empty count fails with a toast before any dialog appears.
        type(close, R.id.reverse_create_count, "");
        setPref("pref_key_one_step_create", true);
        click(close, R.id.confirm);
        assertEquals(close.getString(R.string.countCantBeNull), lastToast());

        type(close, R.id.reverse_create_count, "2");
        click(close, R.id.confirm);
        confirm(close.getString(R.string.bill_commit_success));
        assertTrue(close.isFinishing());
        // The new silver close joins the earlier one: 240 + (3454 - 3440) x 2.
        waitFor("closed orders", () -> closed.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(main.getString(R.string.ping_cang_total_profit) + "268.00", text(main, R.id.total_profit));

        openMenuScreen(main, POSITIONS);
        waitFor("position gone", () -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 1);
        // Only the oil position, the other seeded one, is left.
        assertEquals("原油", text(list(main).getChildAt(0), R.id.name));
    }

    @Test
    public void stopLevelsAreStoredOnThePosition() {
        SlidingActivity main = login();
        openMenuScreen(main, POSITIONS);
        waitFor("positions", () -> list(main).getChildCount() == 2);
        MarketPriceCloseActivity close = openClose(main, 0);
        click(close, R.id.stop_profit_and_loss_menu);
        StopProfitLossActivity stop = next(close, StopProfitLossActivity.class);
        assertWithinWindow(stop, R.id.confirm);
        // Suggested for a buy closing at the bid 3454: take-profit 80 points above, stop-loss 50 below.
        assertEquals(stop.getString(R.string.stop_profit_price) + ">3534", text(stop, R.id.stop_profit));
        assertEquals(stop.getString(R.string.stop_loss_price) + "<3404", text(stop, R.id.stop_loss));
        // A lone "." fails the number check after the confirm dialog. The minus button parses the
        // field as well and reports the same error.
        type(stop, R.id.stop_loss_et, ".");
        click(stop, R.id.confirm);
        confirm(stop.getString(R.string.set_stop_confirm));
        assertEquals(stop.getString(R.string.priceIsNotANumber), lastToast());
        ShadowToast.reset();
        click(stop, R.id.stop_loss_sub);
        assertEquals(stop.getString(R.string.priceIsNotANumber), lastToast());
        type(stop, R.id.stop_loss_et, "");
        // An empty field steps from the suggested bound: 3534 + 1 = 3535 and 3404 - 1 = 3403.
        click(stop, R.id.stop_profit_add);
        assertEquals("3535", text(stop, R.id.stop_profit_et));
        click(stop, R.id.stop_loss_sub);
        assertEquals("3403", text(stop, R.id.stop_loss_et));

        click(stop, R.id.confirm);
        confirm(stop.getString(R.string.set_stop_confirm));
        confirm(stop.getString(R.string.bill_commit_success));
        assertEquals(Activity.RESULT_OK, shadowOf(stop).getResultCode());
        // Returning the stop screen's OK result finishes the close screen too.
        close.onActivityResult(101, Activity.RESULT_OK, null);
        assertTrue(close.isFinishing());
        // The row is rebuilt with profits, which the next tick computes.
        server.publish("AG", 3456);
        waitFor("levels on the row", () -> (main.getString(R.string.stop_profit_price) + ":3535").equals(text(list(main).getChildAt(0), R.id.take_profit)));
        assertEquals(main.getString(R.string.stop_loss_price) + ":3403", text(list(main).getChildAt(0), R.id.stop_lose));
    }

    @Test
    public void netPositionsAndTheirClose() {
        SlidingActivity main = login();
        openMenuScreen(main, NET);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview);
        waitFor("net positions", () -> list.getChildCount() == 2);
        View ag = list.getChildAt(0);
        assertEquals("现货白银", text(ag, R.id.name));
        assertEquals(main.getString(R.string.buyin), text(ag, R.id.bsCode));
        assertEquals("2", text(ag, R.id.jing_tou_cun_value));
        assertEquals("28.00", text(ag, R.id.proceeds));
        assertEquals(main.getString(R.string.sellout), text(list.getChildAt(1), R.id.bsCode));

        // Only one group stays open.
        list.expandGroup(1);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isGroupExpanded(1));
        // Index 1 is the first child of group 0, and it only offers the buy-side close.
        View child = list.getChildAt(1);
        assertEquals("2", text(child, R.id.tc_buy_amount));
        assertEquals("3440", text(child, R.id.tc_buy_price_unit));
        assertEquals("28.00", text(child, R.id.tc_buy_proceed));
        assertEquals(View.INVISIBLE, child.findViewById(R.id.ping_cang_sell_btn).getVisibility());

        click(main, child.findViewById(R.id.ping_cang_buy_btn));
        MarketPriceCloseActivity close = next(main, MarketPriceCloseActivity.class);
        // A close started from a net position offers no stop levels.
        assertEquals(View.INVISIBLE, close.findViewById(R.id.stop_profit_and_loss_menu).getVisibility());
        setPref("pref_key_one_step_create", true);
        click(close, R.id.confirm);
        confirm(close.getString(R.string.bill_commit_success));
        // Only the sell group remains, and one position is left in the app's list.
        waitFor("net position closed", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, XApplication.getInstance().getChiCangList().length());
    }

    @Test
    public void netProfitSumsPositionsOfOneSymbolAndSide() {
        SlidingActivity main = login("trader", "trade456");
        openMenuScreen(main, NET);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview);
        // This account holds two silver buys that merge into one group.
        waitFor("net positions", () -> list.getChildCount() == 1);
        // (3454 - 3450) x 1 + (3454 - 3452) x 3
        assertEquals("10.00", text(list.getChildAt(0), R.id.proceeds));
    }

    @Test
    public void closedOrdersAndTheirTotal() {
        SlidingActivity main = login();
        openMenuScreen(main, CLOSED);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview);
        // One group per seeded close.
        waitFor("closed orders", () -> list.getChildCount() == 3);
        // 30 + 100 + 110 from the seeded closes.
        assertEquals(main.getString(R.string.ping_cang_total_profit) + "240.00", text(main, R.id.total_profit));
        View row = list.getChildAt(0);
        assertEquals("现货白银", text(row, R.id.name));
        assertEquals(main.getString(R.string.ping_cang_in) + "1", text(row, R.id.count));
        assertEquals(main.getString(R.string.chi_cang_jia) + "3400", text(row, R.id.jian_cang));
        assertEquals("30.00", text(row, R.id.proceeds));
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first closed order was opened with a sell.
        assertEquals(main.getString(R.string.sellout2), text(list.getChildAt(1), R.id.create_direct_value));
    }

    @Test
    public void accountRowsFollowTicks() {
        SlidingActivity main = login();
        openMenuScreen(main, ACCOUNT);
        ListView list = list(main);
        // The five rows are currency, balance, used margin, frozen margin and dynamic profit.
        waitFor("account", () -> list.getChildCount() == 5);
        assertEquals("CNY", text(list.getChildAt(0), R.id.value));
        assertEquals("100000.00", text(list.getChildAt(1), R.id.value));
        // Used margin: 10% of 3440 x 2 + 460 x 1 x 10.
        assertEquals("1148.00", text(list.getChildAt(2), R.id.value));
        // Frozen margin: 10% of the pending 47500.
        assertEquals("4750.00", text(list.getChildAt(3), R.id.value));
        assertEquals("100000.00", text(main, R.id.jing_zhi));

        // The dynamic profit follows ticks: AG bid 3444 gives 8, OIL ask 456.55 gives 34.5.
        server.publish("AG", 3446);
        waitFor("dynamic profit", () -> "42.50".equals(text(list.getChildAt(4), R.id.value)));
        // Net value 100000 + 42.5; available 100042.5 - 1148 - 4750; risk type 1: used / net < 1.
        assertEquals("100042.50", text(main, R.id.jing_zhi));
        assertEquals("94144.50", text(main, R.id.ke_yong_bao_zheng_jin));
        assertEquals(main.getString(R.string.no_risk), text(main, R.id.percent));
    }

    @Test
    public void riskRateRules() {
        AccountFragment account = new AccountFragment();
        // Type "1" gives first / second and type "2" gives second / first. A zero divisor or an
        // unknown type yields 0 instead of infinity or an error.
        assertEquals(200 / 1050.0, account.calculateRisk("1", 200, 1050), 1e-9);
        assertEquals(1050 / 200.0, account.calculateRisk("2", 200, 1050), 1e-9);
        assertEquals(0, account.calculateRisk("2", 0, 1050), 0);
        assertEquals(0, account.calculateRisk("1", 200, 0), 0);
        assertEquals(0, account.calculateRisk("3", 200, 1050), 0);
    }
}

/*
 * Exercises the market-order screen, its quantity and offset picker, limit orders, and the list of
 * pending limit orders, all started from the main screen after login. The seeded account holds two
 * positions, read from XApplication's position list, so a count of 3 shows that an order opened a
 * position and a count of 2 shows that it did not. With the one-step preference on, the
 * confirmation question is skipped and only the success dialog remains.
 */
package com.xs.jyxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrderTest extends AppTestCase {

    /**
     * Market rows open the order screen for their symbol: row 0 is silver and row 1 is copper.
     */
    private static MarketCreateActivity openMarketOrder(SlidingActivity main, int row) {
        clickRow(main, R.id.main_ListView, row);
        return next(main, MarketCreateActivity.class);
    }

    /**
     * Package-private so that PositionTest can reuse it for its own picker.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int positions() {
        return XApplication.getInstance().getChiCangList().length();
    }

    @Test
    public void marketOrderOpensAPosition() {
        SlidingActivity main = login();
        MarketCreateActivity create = openMarketOrder(main, 0);
        assertEquals(create.getString(R.string.market_create) + "-现货白银", text(create, R.id.title_text));
        // AG at 3456: ask 3459, bid 3454, spread 1.
        assertEquals("34", text(create, R.id.buyin_price));
        assertEquals("59", text(create, R.id.buyin_price_suffix));
        assertEquals("54", text(create, R.id.sellout_price_suffix));
        assertEquals("1", text(create, R.id.spread));
        // The colour marker is gray until a tick shows a direction.
        assertEquals(Color.GRAY, ((ColorDrawable) create.findViewById(R.id.market_color).getBackground()).getColor());

        // At 3470 the ask becomes 3473, so the suffix reads "73" and the marker turns red for a
        // rise.
        server.publish("AG", 3470);
        waitFor("tick", () -> "73".equals(text(create, R.id.buyin_price_suffix)));
        assertEquals(Color.RED, ((ColorDrawable) create.findViewById(R.id.market_color).getBackground()).getColor());

        // Without one-step there are two dialogs: the order confirmation, then the success
        // message.
        click(create, R.id.buyin);
        confirm(create.getString(R.string.market_create_confirm));
        confirm(create.getString(R.string.bill_commit_success));
        assertTrue(create.isFinishing());
        waitFor("new position", () -> positions() == 3);
    }

    @Test
    public void marketOrderRules() {
        SlidingActivity main = login();
        MarketCreateActivity create = openMarketOrder(main, 0);
        setPref("pref_key_one_step_create", true);
        // The count is checked before the offset.
        type(create, R.id.trade_count_quantity, "");
        click(create, R.id.sellout);
        assertEquals(create.getString(R.string.countCantBeNull), lastToast());

        type(create, R.id.trade_count_quantity, "1");
        type(create, R.id.diff_offset_value, "");
        click(create, R.id.sellout);
        assertEquals(create.getString(R.string.offsetCantBeNull), lastToast());

        type(create, R.id.diff_offset_value, "5");
        // With auto-connect off, the dropped trade connection stays closed. The order is then
        // refused locally, and the position count stays at 2.
        setPref("pref_key_auto_connect", false);
        server.drop("/trade");
        waitFor("trade closed", () -> !XApplication.getInstance().getTradeConnection().isConnected());
        click(create, R.id.sellout);
        assertEquals(create.getString(R.string.network_unavailable), lastToast());
        assertEquals(2, positions());
    }

    @Test
    public void landscapeShowsOnlyTheParameterPanel() {
        MarketCreateActivity create = openMarketOrder(login(), 1);
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration is passed straight to the activity, with no recreate, so the same
        // views must change their visibility in place.
        create.onConfigurationChanged(config);
        assertEquals(View.GONE, create.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.info_panel).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.params_panel).getVisibility());
        assertEquals("现货铜", text(create, R.id.item_name));
    }

    @Test
    public void pickerOpensOnTheFieldValuesAndSendsUnlimitAsZero() {
        SlidingActivity main = login();
        MarketCreateActivity create = openMarketOrder(main, 0);
        type(create, R.id.trade_count_quantity, "3");
        type(create, R.id.diff_offset_value, "5");
        // Each wheel opens one below its field's value: count 3 gives item 2 and offset 5 gives
        // item 4. Item 6 then writes back "7".
        click(create, R.id.trade_count);
        PopupWindow popup = latestPopup();
        WheelView count = (WheelView) popup.getContentView().findViewById(R.id.quantity1);
        WheelView offset = (WheelView) popup.getContentView().findViewById(R.id.quantity2);
        assertEquals(2, count.getCurrentItem());
        assertEquals(4, offset.getCurrentItem());

        count.setCurrentItem(6);
        assertEquals("7", text(create, R.id.trade_count_quantity));
        // A tap on the wheel's last item picks it.
        offset.getChildAt(10).performClick();
        // The last offset item shows the unlimit label in the field but is sent as offset 0.
        assertEquals(create.getString(R.string.unlimit), text(create, R.id.diff_offset_value));

        // With offset 0 the stand-in fills at its own price, however far the price has moved.
        server.publish("AG", 3600);
        setPref("pref_key_one_step_create", true);
        click(create, R.id.buyin);
        confirm(create.getString(R.string.bill_commit_success));
        waitFor("new position", () -> positions() == 3);
    }

    @Test
    public void limitOrderIsStored() {
        SlidingActivity main = login();
        MarketCreateActivity create = openMarketOrder(main, 0);
        // The limit price starts at the ask of 3459, and one add makes it 3460.
        click(create, R.id.xian_jian_create_menu);
        XianJiaCreateActivity limit = next(create, XianJiaCreateActivity.class);
        assertWithinWindow(limit, R.id.confirm);
        EditText price = (EditText) limit.findViewById(R.id.create_bill_price);
        assertEquals("3459", price.getText().toString());
        click(limit, R.id.create_price_add);
        assertEquals("3460", price.getText().toString());
        // AG: take-profit 80 points above a buy, stop-loss 50 below.
        assertEquals(limit.getString(R.string.stop_profit_price) + ">3540", text(limit, R.id.stop_profit_tv));
        assertEquals(limit.getString(R.string.stop_loss_price) + "<3410", text(limit, R.id.stop_loss_tv));
        click(limit, R.id.stop_profit_add);
        // Adding to an empty stop-profit field starts one step past the bound, at 3541.
        assertEquals("3541", text(limit, R.id.stop_profit_et));

        // The direction picker switches to sell and resets the form to the bid.
        click(limit, R.id.trade_direct);
        WheelView direction = (WheelView) latestPopup().getContentView().findViewById(R.id.quantity1);
        // Item 1 on the direction wheel means sell, and the price resets to the bid of 3454.
        direction.setCurrentItem(1);
        assertEquals(limit.getString(R.string.sellout), text(limit, R.id.trade_direct_value));
        assertEquals("3454", price.getText().toString());

        price.setText("");
        setPref("pref_key_one_step_create", true);
        click(limit, R.id.confirm);
        assertEquals(limit.getString(R.string.billPriceCantBeNull), lastToast());

        price.setText("3500");
        click(limit, R.id.confirm);
        confirm(limit.getString(R.string.bill_commit_success));
        assertEquals(Activity.RESULT_OK, shadowOf(limit).getResultCode());
        assertTrue(limit.isFinishing());
        // Handing the limit screen's OK result to the market screen closes it as well, so the user
        // returns to the main screen.
        create.onActivityResult(101, Activity.RESULT_OK, null);
        assertTrue(create.isFinishing());
    }

    @Test
    public void limitOrderListAndDelete() {
        SlidingActivity main = login();
        // Drawer row 4 is the one that opened XianJiaFragment in MenuTest. The seed holds a single
        // pending copper buy.
        openMenuScreen(main, 4);
        ListView list = (ListView) main.findViewById(R.id.listview);
        waitFor("pending orders", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("现货铜", text(row, R.id.name));
        assertEquals(main.getString(R.string.buyin) + " 1", text(row, R.id.count));
        assertEquals(main.getString(R.string.zhi_xian_dang), text(row, R.id.type));
        assertEquals(main.getString(R.string.stop_profit_price) + ":47900", text(row, R.id.take_profit));

        server.publish("CU", 48010);
        // The newest price is printed as a double, so it ends in ".0".
        waitFor("newest price", () -> text(list.getChildAt(0), R.id.newest_price).endsWith("48010.0"));

        // Delete mode swaps the delete menu for the complete menu and shows a delete mark on every
        // row. A row tap then asks before deleting, and complete switches back.
        click(main, R.id.delete_menu);
        assertEquals(View.VISIBLE, main.findViewById(R.id.complte_menu).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
        clickRow(main, R.id.listview, 0);
        confirm(main.getString(R.string.delete_xian_jia_hint));
        waitFor("row deleted", () -> list.getAdapter().getCount() == 0);
        click(main, R.id.complte_menu);
        assertEquals(View.VISIBLE, main.findViewById(R.id.delete_menu).getVisibility());
    }
}

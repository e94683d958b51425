package com.xs.jyxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.jyxt.model.RealTimeRecordModel;
import com.xs.jyxt.model.TackModel;
import com.xs.jyxt.util.TradingDayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;


public class HistoryTest extends AppTestCase {

    /**
     * The chart receives its bars as a JSON array inside a testDraw call; the text between the
     * opening quote and the closing quote and parenthesis is parsed directly.
     */
    private static JSONArray drawnBars(ShadowWebView web) throws Exception {
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:testDraw(\"") && url.endsWith("\")"));
        return new JSONArray(url.substring("javascript:testDraw(\"".length(), url.length() - 2));
    }

    @Test
    public void chartDrawsTheBarsOfEachPeriod() throws Exception {
        SlidingActivity main = login();
        // The counter is attached before the click, so the reply to the first request is counted
        // too.
        int[] bars = count(XApplication.getInstance().getHisConnection(), "2024");
        clickRow(main, R.id.main_ListView, 0);
        MarketCreateActivity create = next(main, MarketCreateActivity.class);
        WebView webView = (WebView) create.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals("file:///android_asset/chart.htm", web.getLastLoadedUrl());
        // The page is reported finished only after the bars arrive, because the shadow WebView
        // never loads chart.htm itself.
        waitFor("one-minute bars", () -> bars[0] == 1);
        // Signalling page completion by hand lets the activity show the web view and draw the bars
        // it already holds.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        JSONArray minutes = drawnBars(web);
        assertEquals(300, minutes.length());
        JSONArray last = minutes.getJSONArray(299);
        // Each bar holds five numbers; the assertions below read index 4 as the close, index 2 as
        // the high and index 3 as the low.
        assertEquals(5, last.length());
        // The newest bar closes at the price the stand-in publishes, within its high and low.
        assertEquals(3456, last.getDouble(4), 0);
        assertTrue(last.getDouble(2) >= last.getDouble(4) && last.getDouble(3) <= last.getDouble(4));

        click(create, R.id.five_minute);
        waitFor("five-minute bars", () -> bars[0] == 2);
        int fives = drawnBars(web).length();
        // 300 one-minute bars grouped in fives give 60 bars, or 61 when the first minute falls in
        // the middle of a group.
        assertTrue("" + fives, fives >= 60 && fives <= 61);
        click(create, R.id.day_line);
        waitFor("day bars", () -> bars[0] == 3);
        assertTrue(drawnBars(web).length() <= 2);
    }

    private static View historyView(MyTackActivity tack) {
        // The second fragment of the activity is the history tab.
        Fragment history = tack.getFragmentManager().getFragments().get(1);
        return history.getView();
    }

    private static void pickDate(View view, int id, Calendar day) {
        view.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is moved to the day first, and its positive button then passes that date to
        // the screen.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void orderHistoryTodayAndBetweenDates() {
        login();
        // The controller is kept so the activity can be recreated at the end of the test.
        ActivityController<MyTackActivity> controller = Robolectric.buildActivity(MyTackActivity.class, new Intent()).setup();
        MyTackActivity tack = controller.get();
        ListView today = (ListView) tack.findViewById(R.id.lv_tack);
        waitFor("today's orders", () -> today.getChildCount() == 1);
        View row = today.getChildAt(0);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(day, text(row, R.id.tv_date));
        assertEquals("现货白银", text(row, R.id.tv_name));
        assertEquals("3400", text(row, R.id.tv_buildprice));
        assertEquals("30.00", text(row, R.id.tv_realprofit));
        // A positive profit of 30 is shown in red.
        assertEquals(tack.getColor(R.color.red), ((TextView) row.findViewById(R.id.tv_realprofit)).getCurrentTextColor());
        assertEquals("30(买涨)", text(row, R.id.tv_point));
        // Today's tab hides the date-range bar, which only the history tab shows.
        assertEquals(View.INVISIBLE, tack.findViewById(R.id.ll_top).getVisibility());

        click(tack, R.id.rb_his);
        View history = historyView(tack);
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_top).getVisibility());
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -5);
        pickDate(history, R.id.tv_start, from);
        pickDate(history, R.id.tv_end, Calendar.getInstance());
        history.findViewById(R.id.tv_search).performClick();
        ListView list = (ListView) history.findViewById(R.id.lv_tack);
        // The adapter count is awaited first, then the drawn children, because the list can lay
        // out rows after the data arrives.
        waitFor("orders between the dates", () -> list.getAdapter().getCount() == 3);
        // Newest first, each trading day under its own date row; the last row has no dotted line.
        String[] names = {"现货白银", "现货铜", "原油"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TackModel) list.getAdapter().getItem(i)).getSymbolName());
        }
        waitFor("three rows shown", () -> list.getChildCount() == 3);
        View oldest = list.getChildAt(2);
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.GONE, oldest.findViewById(R.id.dottenline).getVisibility());
        // Three days, three date rows, whichever rows were drawn last.
        for (int i = 0; i < 3; i++) {
            // View type 0 on every row means each row opens a new trading day with its own date
            // header.
            assertEquals(0, list.getAdapter().getItemViewType(i));
        }

        Calendar later = Calendar.getInstance();
        // A start date three days after the chosen end makes an empty range, which should show the
        // empty view.
        later.add(Calendar.DAY_OF_MONTH, 3);
        pickDate(history, R.id.tv_start, later);
        history.findViewById(R.id.tv_search).performClick();
        waitFor("empty view", () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());

        // A restart brings back the two tabs, with no copies on top.
        MyTackActivity restarted = controller.recreate().get();
        // Exactly two fragments after recreate means the restored tabs were reused and not added a
        // second time.
        assertEquals(2, restarted.getFragmentManager().getFragments().size());
        click(restarted, R.id.back_menu1);
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void ordersOpenedInTheSameSecondEachShowWithTheirStatus() {
        // This account's two orders of today share one opening second, and each must keep its own
        // stop price and status.
        login("trader", "trade456");
        MyTackActivity tack = launch(MyTackActivity.class, new Intent());
        ListView today = (ListView) tack.findViewById(R.id.lv_tack);
        waitFor("today's orders", () -> today.getChildCount() == 2);
        assertEquals("1", text(today.getChildAt(0), R.id.tv_pauseprice));
        assertEquals("止损", text(today.getChildAt(0), R.id.tv_pausetype));
        assertEquals("3", text(today.getChildAt(1), R.id.tv_pauseprice));
        assertEquals("持平", text(today.getChildAt(1), R.id.tv_pausetype));
    }

    @Test
    public void tradingDaysOrderAsNumbers() {
        assertTrue(TradingDayUtil.parse("2026-12-16") > TradingDayUtil.parse("2026-12-09"));
        // Across a month boundary the digits still order correctly: 20261201 is greater than
        // 20261130.
        assertTrue(TradingDayUtil.parse("2026-12-01") > TradingDayUtil.parse("2026-11-30"));
        assertEquals(TradingDayUtil.parse("20261216"), TradingDayUtil.parse("2026-12-16"));
        assertEquals(0, TradingDayUtil.parse(null));
    }

    @Test
    public void realTimeRecordsListFilledMarketOrders() {
        SlidingActivity main = login();
        // The records fragment is switched in directly, without going through the menu, and the
        // idle lets it attach and send its request.
        main.switchContent(new RealTimeRecordFragment());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.mlistview);
        waitFor("records", () -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("现货白银", text(row, R.id.tv_name));
        // Prices are shown with thousands separators.
        assertEquals("3,440", text(row, R.id.tv_buildprice));
        assertEquals("6,880", text(row, R.id.tv_orderprice));
        assertEquals("50（买涨）", text(row, R.id.tv_point));
        assertEquals("100.0kg", text(row, R.id.tv_count));
        assertEquals("原油", text(list.getChildAt(1), R.id.tv_name));
        // A record of a symbol the list lacks shows no name.
        RealTimeRecordModel unknown = (RealTimeRecordModel) list.getAdapter().getItem(0);
        // The model is changed in place, and getView with a null convertView draws a fresh row
        // from it.
        unknown.setSymbolId(99);
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.tv_name));

        click(main, R.id.back_menu);
        assertTrue(main.findViewById(R.id.left_drawer).isShown());
        click(main, R.id.setting_menu);
        assertTrue(main.findViewById(R.id.right_list).isShown());
        // Another screen lets go of the records screen.
        Fragment records = main.getFragmentManager().findFragmentById(R.id.content_frame);
        click(main, R.id.back_menu);
        clickRow(main, R.id.left_drawer, 0);
        // The records fragment is itself a socket handler, and it has to be off the trade
        // connection once another screen replaces it.
        assertFalse(XApplication.getInstance().getTradeConnection().mSocketEventHandlers.contains(records));
    }
}

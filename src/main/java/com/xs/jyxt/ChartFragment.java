/*
 * Shows a price chart for one market item in a WebView that runs a bundled HTML page. The
 * constructor reads the item from the hosting Activity's intent and requests historical bars for
 * the one-minute period. It then starts loading the page while that request is still in flight.
 * The server reply is flattened into a JSON array of five-number rows and kept as text in
 * mQuoteData, which updateChartView passes to the page's testDraw function. The reply and the page
 * load can finish in either order, so both call updateChartView, and it draws only once both are
 * ready.
 */
package com.xs.jyxt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.xs.jyxt.interfaces.OnServerResponse;
import com.xs.jyxt.stream.Operation;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class ChartFragment extends LinearLayout {
    private static final String TAG = "ChartFragment";

    private Activity mActivity;
    private View mParent;
    private WebView mChartView;
    /**
     * Set once the page finishes loading. Together with a non-null mQuoteData it gates every draw.
     */
    private boolean mIsLoadedPage;
    private JSONObject mMarketItem;
    /**
     * JSON text of the latest parsed bars. It is null until the first successful reply, and each
     * later reply replaces it.
     */
    private String mQuoteData;

    /**
     * Period codes sent as the period parameter of requestData. The constructor uses PeriodOneMin.
     */
    public static final String PeriodPerBill = "0";
    public static final String PeriodPerBillIncrease = "1";
    public static final String PeriodOneSec = "2";
    public static final String PeriodTenSec = "3";
    public static final String PeriodOneMin = "4";

    public static final String PeriodFiveMin = "5";
    public static final String PeriodFifteenMin = "6";
    public static final String PeriodThirtyMin = "7";
    public static final String PeriodOneHour = "8";
    public static final String PeriodDayLine = "9";
    public static final String PeriodWeekLine = "10";
    public static final String PeriodMonthLine = "11";
    public static final String PeriodYearLine = "12";

    JSONArray mData;

    public ChartFragment(Context context) {
        super(context);
        // The context must be an Activity whose launching intent carries a marketItem JSON string.
        // The symbolCode of that object goes into every request.
        mActivity = (Activity) context;
        XApplication app = XApplication.getInstance();

        Bundle extras = mActivity.getIntent().getExtras();
        String marketItemString = extras.getString("marketItem");

        try {
            mMarketItem = new JSONObject(marketItemString);

            // This request is sent before the WebView exists. If the reply lands before the page
            // has loaded, updateChartView returns early and onPageFinished draws the data later.
            requestData(PeriodOneMin);

        } catch (JSONException e) {
            // If the marketItem string is bad, no request is made and mMarketItem stays null, but
            // the view is still built.
            app.errorMsg(TAG, e.toString());
        }

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mParent = inflater.inflate(R.layout.fragment_chart, null);
        this.addView(mParent, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // Looked up on this layout, so it finds the WebView inside the fragment_chart view added
        // just above.
        mChartView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mChartView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mChartView.loadUrl("file:///android_asset/chart.htm");
        // Kept hidden until onPageFinished, so the blank page is not shown before the chart script
        // can run.
        mChartView.setVisibility(View.INVISIBLE);
        mChartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mIsLoadedPage = true;
                view.setVisibility(View.VISIBLE);
                updateChartView();
            }
        });
    }

    /**
     * Builds a Query command whose parames are four and-joined key/value conditions: the item's
     * symbolCode, barCount -300, the given period code and an empty tradeMarketId. The reply
     * arrives in the OnServerResponse callback, which rebuilds mData and redraws.
     */
    public void requestData(String updateType) {
        try {
            XApplication app = XApplication.getInstance();

            JSONObject cmd = app.getBaseEventData();
            cmd.put("action", Operation.Query);
            JSONArray children = new JSONArray();
            cmd.put("children", children);

            JSONArray parames = new JSONArray();
            cmd.put("parames", parames);

            JSONObject ob = new JSONObject();
            ob.put("operator", "and");
            ob.put("key", "symbolCode");
            ob.put("value", mMarketItem.optString("symbolCode"));
            parames.put(ob);

            ob = new JSONObject();
            ob.put("operator", "and");
            ob.put("key", "barCount");
            ob.put("value", -300);
            parames.put(ob);

            ob = new JSONObject();
            ob.put("operator", "and");
            ob.put("key", "period");
            ob.put("value", updateType);
            parames.put(ob);
            
            ob = new JSONObject();
            ob.put("operator", "and");
            ob.put("key", "tradeMarketId");
            ob.put("value", "");
            parames.put(ob);

            app.getHisQuoted(cmd, new OnServerResponse() {
                @Override
                public void onResult(int code, JSONObject data) {
                    if (code == 0) {
                        // Each child carries a comma-separated row string. Fields 0, 2, 3, 4 and 5
                        // become one five-number array and field 1 is dropped. For example, the
                        // row 1000,x,1.5,1.6,1.4,1.55 yields [1000.0,1.5,1.6,1.4,1.55].
                        JSONArray prices = data.optJSONObject("data").optJSONArray("children");

                        // A new array is built for each reply, so bars from an earlier request are
                        // never mixed in.
                        mData = new JSONArray();
                        for (int i = 0; i < prices.length(); i++) {
                            JSONObject priceDetails = prices.optJSONObject(i);
                            if (priceDetails == null) {
                                continue;
                            }

                            String[] rows = priceDetails.optString("row").split(",");
                            if (rows.length > 0) {
                                try {
                                    JSONArray item = new JSONArray();
                                    item.put(Double.parseDouble(rows[0]));
                                    item.put(Double.parseDouble(rows[2]));
                                    item.put(Double.parseDouble(rows[3]));
                                    item.put(Double.parseDouble(rows[4]));
                                    item.put(Double.parseDouble(rows[5]));
                                    mData.put(item);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }
                        mQuoteData = mData.toString();
                        updateChartView();
                    } else {
                        Log.e(TAG, "getHisQuoted error: " + code);
                    }
                }
            });
        } catch (Exception e) {
            Log.d("ChartFragment", "requestData : " + e.toString());
        }
    }

    private void updateChartView() {
        // Draws only when the page has loaded and data has arrived. Whichever of the two happens
        // last triggers the draw.
        if (!mIsLoadedPage || mQuoteData == null) {
            return;
        }

        // The JSON text is placed inside a double-quoted JavaScript string argument to testDraw in
        // chart.htm.
        String script = "javascript:testDraw(\"" + mQuoteData + "\")";
        mChartView.loadUrl(script);
    }

    JSONArray testData;

    JSONArray testData1;

}

/*
 * Lets the user set take-profit and stop-loss prices for one held order and submit them as a stop
 * order over the trade connection. The order arrives as JSON in the "marketClose" intent extra and
 * lives in mData, which quote messages then update in place. updateCloseInfo derives the closing
 * price from bid or ask, refreshes profit and recomputes default limits into mModeLimitPrice. The
 * four step buttons use those limits as starting values for empty fields. Confirm leads to
 * commitBillImpl, and the server reply reaches onTextMessage, which finishes the screen with
 * RESULT_OK on success.
 */
package com.xs.jyxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xs.jyxt.common.RptUpdate;
import com.xs.jyxt.common.Utils;
import com.xs.jyxt.stream.Event;
import com.xs.jyxt.stream.MODLimitPrice;
import com.xs.jyxt.stream.OrderType;
import com.xs.jyxt.view.DownTriangleBgView;

import java.util.List;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class StopProfitLossActivity extends BaseActivity {

    private static final String TAG = "StopProfitLossActivity";
    /**
     * Order JSON parsed from the intent; quote handling writes bid, ask and total_profit_value
     * into it, so later reads see the newest quote.
     */
    private JSONObject mData = null;
    /**
     * Closing price last derived by updateCloseInfo: the bid for a buy position, the ask for a
     * sell position.
     */
    private double mPrice;
    private EditText mStopProfitEt, mStopLossEt;
    /**
     * Each pairs one step button with a Runnable that moves a price field by one tick.
     */
    private RptUpdate mStopProfitSubRpt, mStopProfitAddRpt, mStopLossSubRpt, mStopLossAddRpt;
    /**
     * Limits last computed by updateStopLossAndTakeProfit; null until updateCloseInfo first runs,
     * and read by the step buttons when their field is empty.
     */
    private MODLimitPrice mModeLimitPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_profit_loss);

        // The order arrives as a JSON string under "marketClose"; a parse failure is reported
        // through XApplication.errorMsg.
        Bundle b = getIntent().getExtras();
        String data = b.getString("marketClose");
        try {
            mData = new JSONObject(data);
        } catch (JSONException e) {
            XApplication.getInstance().errorMsg("StopProfitLossActivity", e.toString());
        }

        ImageButton backMenu = (ImageButton) findViewById(R.id.back_menu);
        backMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.stop_profit_and_loss) + "-" + mData.optString("symbolName"));

        TextView billInfo = (TextView) findViewById(R.id.bill_info);
        // Bill summary reads "#orderCode / direction quantity / open price"; any bsCode other than
        // "b" is shown as a sell.
        billInfo.setText("#" + mData.optString("orderCode") + " / " + getString(mData.optString("bsCode").compareTo("b") == 0 ? R.string.buyin : R.string.sellout) + mData.optString("quantityHold") + " / "
                + mData.optString("priceOpen"));

        TextView closeInfo = (TextView) findViewById(R.id.close_info);
        // The closing side is the reverse of the position: a sell ("s") closes with a buy,
        // anything else with a sell.
        closeInfo.setText(getString(R.string.close) + getString(mData.optString("bsCode").compareTo("s") == 0 ? R.string.buyin : R.string.sellout));

        RelativeLayout dynProfitParent = (RelativeLayout) findViewById(R.id.dyn_profit_parent);
        // Adds a light blue triangle view, 30 dp wide and full parent height, to the
        // floating-profit layout.
        DownTriangleBgView triangleView = new DownTriangleBgView(this, null, getResources().getColor(R.color.light_blue));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dipToPixel(this, 30), RelativeLayout.LayoutParams.MATCH_PARENT);
        triangleView.setLayoutParams(lp);
        dynProfitParent.addView(triangleView);

        mStopProfitEt = (EditText) findViewById(R.id.stop_profit_et);

        Button stopProfitSub = (Button) findViewById(R.id.stop_profit_sub);
        // Each step moves the field by one price tick of 10^-decimal. An empty field starts from
        // the computed take-profit limit, or from priceCurrent if no limits exist yet. Example:
        // decimal 2 and text "1.25" give 1.25 - 0.01 = 1.24, written back through
        // Utils.formatDouble with 2 decimals.
        mStopProfitSubRpt = new RptUpdate(stopProfitSub, new Runnable() {
            @Override
            public void run() {
                double value;
                String text = mStopProfitEt.getText().toString();
                if (text.length() <= 0) {
                    if (mModeLimitPrice == null) {
                        value = mData.optDouble("priceCurrent");
                    } else {
                        value = mModeLimitPrice.takeProfit;
                    }
                } else {
                    value = Double.parseDouble(text);
                }
                int decimal = mData.optInt("decimal");
                value -= Math.pow(0.1, decimal);
                mStopProfitEt.setText(Utils.formatDouble(value, decimal));
            }
        });

        Button stopProfitAdd = (Button) findViewById(R.id.stop_profit_add);
        // Mirror of the subtract step: adds one tick, starting from the same fallback value when
        // the field is empty.
        mStopProfitAddRpt = new RptUpdate(stopProfitAdd, new Runnable() {
            @Override
            public void run() {
                double value;
                String text = mStopProfitEt.getText().toString();
                if (text.length() <= 0) {
                    if (mModeLimitPrice == null) {
                        value = mData.optDouble("priceCurrent");
                    } else {
                        value = mModeLimitPrice.takeProfit;
                    }
                } else {
                    value = Double.parseDouble(text);
                }
                int decimal = mData.optInt("decimal");
                value += Math.pow(0.1, decimal);
                mStopProfitEt.setText(Utils.formatDouble(value, decimal));
            }
        });

        mStopLossEt = (EditText) findViewById(R.id.stop_loss_et);

        Button stopLossSub = (Button) findViewById(R.id.stop_loss_sub);
        // Stop-loss steps work like the take-profit ones but fall back to mModeLimitPrice.stopLose
        // when the field is empty.
        mStopLossSubRpt = new RptUpdate(stopLossSub, new Runnable() {
            @Override
            public void run() {
                double value;
                String text = mStopLossEt.getText().toString();
                if (text.length() <= 0) {
                    if (mModeLimitPrice == null) {
                        value = mData.optDouble("priceCurrent");
                    } else {
                        value = mModeLimitPrice.stopLose;
                    }
                } else {
                    value = Double.parseDouble(text);
                }
                int decimal = mData.optInt("decimal");
                value -= Math.pow(0.1, decimal);
                mStopLossEt.setText(Utils.formatDouble(value, decimal));
            }
        });

        // Runs before any button can be pressed, so mModeLimitPrice already holds computed limits
        // when an empty field is first stepped.
        updateCloseInfo();

        Button stopLossAdd = (Button) findViewById(R.id.stop_loss_add);
        // Adds one tick to the stop-loss field, with the same empty-field fallback.
        mStopLossAddRpt = new RptUpdate(stopLossAdd, new Runnable() {
            @Override
            public void run() {
                double value;
                String text = mStopLossEt.getText().toString();
                if (text.length() <= 0) {
                    if (mModeLimitPrice == null) {
                        value = mData.optDouble("priceCurrent");
                    } else {
                        value = mModeLimitPrice.stopLose;
                    }
                } else {
                    value = Double.parseDouble(text);
                }
                int decimal = mData.optInt("decimal");
                value += Math.pow(0.1, decimal);
                mStopLossEt.setText(Utils.formatDouble(value, decimal));
            }
        });

        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With pref_key_one_step_create off, its default here, the user must confirm in a
                // dialog before the order is sent; with it on, the order goes out at once.
                // Cancelling the dialog sends nothing.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StopProfitLossActivity.this);
                boolean one_step_create = prefs.getBoolean("pref_key_one_step_create", false);
                if (!one_step_create) {
                    new AlertDialog.Builder(StopProfitLossActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.hint).setMessage(R.string.set_stop_confirm)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    commitBillImpl();
                                }
                            }).setNegativeButton(android.R.string.no, null).show();
                } else {
                    commitBillImpl();
                }
            }
        });

        // Quote pushes refresh this order's prices and trade replies report the submit result; the
        // matching removals are in onDestroy.
        XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
        XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters from both connections so their messages stop reaching this finished
        // activity.
        XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
        XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
    }

    @Override
    public void onOpen() {
    }

    /**
     * Handles every message from both connections. A retCode other than "0" dismisses the progress
     * dialog and shows the server message; otherwise quote events refresh this order and submit
     * replies show the result. Any JSON error is logged and the message dropped.
     */
    @Override
    public void onTextMessage(JSONObject msgObj) {
        try {
            XApplication app = XApplication.getInstance();
            if (msgObj.getString("retCode").compareTo("0") != 0) {
                app.dismissProgressDialog();
                app.showToast(msgObj.getString("message"));
            } else {
                String eventId = msgObj.getString("event");
                if (eventId.compareTo(Event.RealTimeMarket) == 0) {
                    // Walks the cached realtime market list and, for the entry whose symbolCode
                    // matches this order, copies bid and ask into mData.
                    List<JSONObject> realtime_market = app.getRealtimeMarket();
                    for (int i = 0; i < realtime_market.size(); ++i) {
                        JSONObject obj = realtime_market.get(i);
                        String goodsCode = obj.getString("symbolCode");
                        if (goodsCode.compareTo(mData.getString("symbolCode")) == 0) {
                            mData.put("bid", obj.getDouble("bid"));
                            mData.put("ask", obj.getDouble("ask"));
                            // After updateProfitInfo, the hold list is searched by orderCode so
                            // this order's total_profit_value is copied into mData before the
                            // display refresh.
                            app.updateProfitInfo();
                            JSONArray list = app.getChiCangList();
                            for (int k = 0; k < list.length(); ++k) {
                                JSONObject holdItem = list.getJSONObject(k);
                                if (holdItem.optString("orderCode").compareTo(mData.getString("orderCode")) == 0) {
                                    mData.put("total_profit_value", holdItem.optDouble("total_profit_value"));
                                }
                            }
                            updateCloseInfo();
                        }
                    }
                } else if (eventId.compareTo(Event.StopProfitAndLossR) == 0) {
                    // Submit reply: bizRet 0 means success. Only on success does pressing OK set
                    // RESULT_OK and finish; a failure leaves the screen open for another attempt.
                    JSONObject data = msgObj.getJSONObject("data");
                    final int retCode = data.getInt("bizRet");
                    String str;
                    if (retCode == 0) {
                        str = getString(R.string.bill_commit_success);
                    } else {
                        str = getString(R.string.bill_commit_failed);
                    }
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.hint).setMessage(str).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (retCode == 0) {
                                StopProfitLossActivity.this.setResult(Activity.RESULT_OK);
                                StopProfitLossActivity.this.finish();
                            }
                        }
                    }).show();
                    // Closes the progress dialog opened by commitBillImpl.
                    app.dismissProgressDialog();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onClose(int closeCode, String reason) {
    }

    /**
     * Asks XApplication for limit prices at the given price and position side, shows each after
     * its tpStr or slStr text formatted to the order's decimals, and stores them in
     * mModeLimitPrice as the step buttons' fallback.
     */
    void updateStopLossAndTakeProfit(double price) {
        boolean isBuy = mData.optString("bsCode").compareTo("b") == 0;
        MODLimitPrice limitPrice = XApplication.getInstance().getLimitWithSymbol(mData, price, isBuy ? "b" : "s");
        TextView stopProfit = (TextView) findViewById(R.id.stop_profit);
        stopProfit.setText(getString(R.string.stop_profit_price) + limitPrice.tpStr + Utils.formatDouble(limitPrice.takeProfit, mData.optInt("decimal")));
        TextView stopLoss = (TextView) findViewById(R.id.stop_loss);
        stopLoss.setText(getString(R.string.stop_loss_price) + limitPrice.slStr + Utils.formatDouble(limitPrice.stopLose, mData.optInt("decimal")));

        mModeLimitPrice = limitPrice;
    }

    /**
     * Sends only when the trade connection is connected and not reconnecting; otherwise a toast
     * explains why nothing was sent.
     */
    private void commitBillImpl() {
        XApplication app = XApplication.getInstance();
        Connection connection = app.getTradeConnection();
        if (connection.isConnecting()) {
            app.showToast(R.string.reconnecting);
        } else if (!connection.isConnectedToServer()) {
            app.showToast(R.string.network_unavailable);
        } else {
            try {
                // The command wraps one data object with action "1" holding a single child order
                // that carries the stop prices.
                JSONObject cmd = app.getBaseCMD(Event.StopProfitAndLoss);
                JSONObject data = app.getBaseEventData();
                cmd.put("data", data);
                data.put("action", "1");
                JSONArray children = new JSONArray();
                data.put("children", children);
                JSONObject child = new JSONObject();
                children.put(child);
                app.fillTradeItemInfo(child, mData);
                // The whole held quantity is covered, priced at priceCurrent.
                child.put("orderQuantity", mData.getString("quantityHold"));
                // closing order goes the opposite direction of the held position
                child.put("bsCode", mData.optString("bsCode").compareTo("b") == 0 ? "s" : "b");
                child.put("orderPrice", mData.getDouble("priceCurrent"));
                child.put("pointOffset", 0);
                // An empty price field is sent as 0; non-numeric text throws
                // NumberFormatException, which becomes a toast before anything is sent.
                String str = mStopLossEt.getText().toString();
                if (str.length() > 0) {
                    child.put("priceStopLose", Double.parseDouble(str));
                } else {
                    child.put("priceStopLose", 0);
                }
                str = mStopProfitEt.getText().toString();
                if (str.length() > 0) {
                    child.put("priceTakeProfit", Double.parseDouble(str));
                } else {
                    child.put("priceTakeProfit", 0);
                }
                child.put("memo", "");
                child.put("orderType", OrderType.StopOrder);
                // orderCode ties this stop order to the held order.
                child.put("orderCode", mData.getString("orderCode"));
                child.put("orderCodeRe", "");
                child.put("orderSerial", 0);
                child.put("orderTime", Utils.getOrderTime());
                child.put("validDateType", "0");
                child.put("validDate", "");
                child.put("revQuantity", 0);
                child.put("amId", 0);
                child.put("cmDealerId", 0);
                child.put("sendType", "");

                child.put("pwd", "");

                // The progress dialog stays up until onTextMessage receives an error or the
                // StopProfitAndLossR reply.
                app.showProgressDialog(this);
                connection.sendData(cmd);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } catch (NumberFormatException e) {
                app.showToast(R.string.priceIsNotANumber);
            }
        }
    }

    /**
     * Refreshes closing price, floating profit and default limits from the current mData; runs
     * once in onCreate and after each matching quote.
     */
    private void updateCloseInfo() {
        int priceDecimal = mData.optInt("decimal");
        boolean isBuy = mData.optString("bsCode").compareTo("b") == 0;

        String closePriceStr;
        // a buy position closes at the bid, a sell position at the ask
        if (isBuy) {
            mPrice = mData.optDouble("bid");
        } else {
            mPrice = mData.optDouble("ask");
        }
        closePriceStr = Utils.formatDouble(mPrice, priceDecimal);

        TextView closePrice = (TextView) findViewById(R.id.close_price);
        // Splits the formatted price so its last two characters show in a separate view. Example:
        // "1.2345" shows "1.23" and "45"; Math.max keeps a one-character string such as "5" from
        // failing, giving "" and "5".
        closePrice.setText(closePriceStr.substring(0, Math.max(closePriceStr.length() - 2, 0)));
        TextView closePriceSuffix = (TextView) findViewById(R.id.close_price_suffix);
        closePriceSuffix.setText(closePriceStr.substring(Math.max(closePriceStr.length() - 2, 0)));

        XApplication app = XApplication.getInstance();
        app.updateProfitInfo();
        TextView dynProfit = (TextView) findViewById(R.id.dyn_profit_value);
        // Floating profit is shown with two decimals.
        dynProfit.setText(String.format("%.2f", mData.optDouble("total_profit_value")));

        // Recomputes default limits from the new closing price, which also moves the step buttons'
        // fallback values.
        updateStopLossAndTakeProfit(mPrice);
    }
}

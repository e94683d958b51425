/*
 * Holds the app-wide session and market state, and runs the login handshakes over five socket
 * connections. onCreate builds the connections and registers long-lived listeners on the trade and
 * quote connections. Trade replies fill the symbol list and the holdings array, and quote ticks
 * then rewrite prices and bid/ask inside those same JSON objects. loginToServer attaches a
 * temporary listener that takes a connection through the key request, the gateway login and the
 * system login, storing the key, sid and token here for later requests. updateProfitInfo
 * recomputes floating profit from holdings and current prices once per tick batch, and logout
 * disconnects everything and resets the session fields.
 */
package com.xs.jyxt;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.xs.jyxt.interfaces.OnServerResponse;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;
import com.xs.jyxt.stream.MODLimitPrice;
import com.xs.jyxt.stream.Operation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class XApplication extends Application {
    private static final String TAG = "XApplication";

    /**
     * Assigned in onCreate, so getInstance returns null until the Application object has been
     * created; the listeners and login helpers below reach shared state through it.
     */
    private static XApplication mSelf;

    /**
     * Returned by getLoginConnection; no persistent listener is registered on it here, so it only
     * reacts to messages while loginToServer has a handshake listener attached.
     */
    private Connection mWebSocket;

    /**
     * The only connection built as a QuotedConnection; loginToServer completes for it as soon as
     * it opens, with no key or login exchange.
     */
    private Connection mQuotedProxy;
    private Connection mTradeProxy;
    private Connection mHisProxy;
    private Connection mMsgProxy;
    private ProgressDialog mProgressDialog;

    /**
     * Set from the GetKeyR reply; while it is non-null, sendGetKey skips requesting a new key and
     * goes straight to a login step.
     */
    private String mKey;
    /**
     * Set from the gateway login reply; sendGetKey uses its presence to choose between gateway
     * login and system login.
     */
    private String mSID;
    private String mUID;
    /**
     * Optional; getTrUid falls back to mUID while this is null.
     */
    private String mTrUid;
    /**
     * Starts as an empty string rather than null, so request payloads carry "" until an account is
     * set; logout restores "".
     */
    private String mAccountID = "";

    /**
     * In-memory copy of the session token; getToken reloads it from preferences whenever it is
     * null.
     */
    private String mToken;

    private String mAccountName;
    private String mAccountPwd;
    /**
     * The data object of the gateway login reply; sendLoginSystem reads userId from it, so it must
     * be set before the system login is sent.
     */
    private JSONObject mGetWayData;
    /**
     * Holdings array from the ChiCangR reply, later edited in place by HoldBillChange events.
     */
    private JSONArray mChiCangList;
    /**
     * Symbol list built from the GetItemsR reply; it stays null until that reply arrives, which is
     * why the symbol-info and tick handlers check it first.
     */
    private List<JSONObject> mRealtimeMarket;
    private double mTotalProfit;

    private boolean mIsShaking;

    /**
     * Sent as the "encrypt" field of every command envelope built by getBaseCMD.
     */
    public final static String IsEncrypt = "0";

    /**
     * Source of the msgOrder field; post-incremented, so the first command sent carries 0.
     */
    private int mEventOrder = 0;
    /**
     * Profit-cache flag: false means prices have changed since the last profit pass.
     * updateRealtimeMarket clears it and updateProfitInfo sets it.
     */
    private boolean mIsUpdateProfit = false;

    /**
     * Starts true and is only read or written through isLogout and setLogout; logout() itself does
     * not change it.
     */
    private boolean mIsLogout = true;

    /**
     * Floating profit summed per symbolId for sell and buy holdings; updateProfitInfo replaces
     * both maps whole, so readers never see half-built sums.
     */
    private Map<String, Double> sellMap = new HashMap<String, Double>();
    private Map<String, Double> buyMap = new HashMap<String, Double>();

    public static XApplication getInstance() {
        return mSelf;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSelf = this;
        mWebSocket = new Connection();
        // The login, trade and message connections get encryption and decryption set to 1; the
        // history and quote connections keep their defaults.
        mWebSocket.setEncrpt(1);
        mWebSocket.setDecrpt(1);
        mQuotedProxy = new QuotedConnection();

        mTradeProxy = new Connection();
        mTradeProxy.setEncrpt(1);
        mTradeProxy.setDecrpt(1);

        mHisProxy = new Connection();

        mMsgProxy = new Connection();
        mMsgProxy.setEncrpt(1);
        mMsgProxy.setDecrpt(1);

        // Must run after all connections exist, because it registers handlers on the trade and
        // quote connections.
        addEventListen();
    }

    /**
     * Registers the long-lived handlers that keep the market list and holdings current; logout
     * calls it again after disconnecting all connections.
     */
    private void addEventListen() {
        mTradeProxy.addSocketEventHandler(new SocketEventListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onRawTextMessage(byte[] payload) {

            }

            @Override
            public void onTextMessage(JSONObject payload) {
                // Dispatches on the "event" field. Any exception, including a missing data object,
                // is logged by the catch below and the whole message is dropped.
                try {
                    XApplication app = XApplication.getInstance();
                    String eventId = payload.optString("event");
                    if (Event.GetItemsR.compareTo(eventId) == 0) {
                        // Each GetItemsR reply rebuilds the market list from scratch.
                        JSONArray items = payload.optJSONObject("data").optJSONArray("children");
                        initRealtimeMarket(items);
                    } else if (Event.ChiCangR.compareTo(eventId) == 0) {
                        JSONArray items = payload.optJSONObject("data").optJSONArray("children");
                        // A ChiCangR reply replaces the holdings reference outright; the array is
                        // not merged.
                        setChiCangList(items);
                    } else if (Event.HoldBillChange.compareTo(eventId) == 0) {
                        // Merges each changed holding into the current holdings by orderCode. A
                        // quantityHold of 0 removes the match, any other value replaces it, and an
                        // update with no match is appended. Example: holdings [A, B], an update
                        // for B with quantityHold 0 leaves [A]; an update for new order C with
                        // quantityHold 5 gives [A, C].
                        JSONArray array = payload.getJSONObject("data").getJSONArray("children");
                        JSONArray chiCang = getChiCangList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject update = array.getJSONObject(i);
                            // Copies the display name from the market list onto the update so that
                            // a replaced entry keeps symbolName. The lookup needs the market list
                            // loaded and the symbol present; otherwise the exception ends the
                            // handler through the catch.
                            String name = app.getRealMarketItemInfo(update.optString("symbolId")).optString("symbolName");
                            update.put("symbolName", name);
                            boolean isUpdate = false;
                            for (int j = 0; j < chiCang.length(); j++) {
                                JSONObject ob = chiCang.getJSONObject(j);
                                if (update.getString("orderCode").compareTo(ob.getString("orderCode")) == 0) {
                                    if (update.getInt("quantityHold") == 0) {
                                        chiCang.remove(j);
                                    } else {
                                        chiCang.put(j, update);
                                    }
                                    isUpdate = true;
                                    // Stopping right after the match matters because remove(j)
                                    // shifts later indices.
                                    break;
                                }
                            }
                            if (!isUpdate) {
                                chiCang.put(update);
                            }
                        }
                    } else if (Event.AcChange.compareTo(eventId) == 0) {

                    } else if (Event.CloseBillChange.compareTo(eventId) == 0) {

                    } else if (eventId.compareTo(Event.SymbolInfo) == 0) {
                        // Symbol details are applied only once GetItemsR has built the list, since
                        // updateItemsInfo matches incoming items against it.
                        if (mRealtimeMarket != null) {
                            //币种列表
                            JSONArray array = payload.getJSONObject("data").getJSONArray("children");
                            updateItemsInfo(array);
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "tradeConn: " + e.toString());
                }
            }

            @Override
            public void onClose(int code, String reason) {

            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }
        });
        mQuotedProxy.addSocketEventHandler(new SocketEventListener() {

            @Override
            public void onTextMessage(JSONObject response) {
                try {
                    if (response.getString("event").compareTo(Event.RealTimeMarket) == 0) {
                        // Ticks that arrive before the market list exists are dropped, not queued.
                        if (mRealtimeMarket != null) {
                            JSONArray data = response.getJSONObject("data").getJSONArray("children");
                            updateRealtimeMarket(data);
                        }
                    }
                } catch (JSONException e) {
                    errorMsg(TAG, "mWebSocket " + e.toString());
                }


            }

            @Override
            public void onRawTextMessage(byte[] payload) {

            }

            @Override
            public void onOpen() {

            }

            @Override
            public void onClose(int code, String reason) {

            }

            @Override
            public void onBinaryMessage(byte[] payload) {

            }
        });
    }

    /**
     * mRealtimeMarket is assigned before the loop, so if an item lacks priceLowest or priceHighest
     * the catch leaves a partial list holding the items read up to that point.
     */
    protected void initRealtimeMarket(JSONArray array) {
        try {
            mRealtimeMarket = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                // Seeds dailyLow and dailyHight, the same keys that tick updates later overwrite.
                ob.put("dailyLow", ob.getDouble("priceLowest"));
                ob.put("dailyHight", ob.getDouble("priceHighest"));
                mRealtimeMarket.add(ob);
            }
        } catch (Exception e) {
            debugMsg(TAG, e.toString());
        }
    }

    /**
     * For each incoming symbol, overwrites the static trading parameters of every market entry
     * with the same symbolCode; there is no break, so duplicate entries are all updated. The catch
     * sits outside both loops, so one missing key stops the rest of the batch.
     */
    private void updateItemsInfo(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject ob = data.getJSONObject(i);
                String goodsCode = ob.getString("symbolCode");
                for (int j = 0; j < mRealtimeMarket.size(); j++) {
                    JSONObject realItem = mRealtimeMarket.get(j);
                    if (goodsCode.compareTo(realItem.getString("symbolCode")) == 0) {
                        realItem.put("priceCurrent", ob.getDouble("priceCurrent"));
                        realItem.put("symbolCode", ob.getString("symbolCode"));
                        realItem.put("pointBid", ob.getInt("pointBid"));
                        realItem.put("beginTradeTime", ob.getString("beginTradeTime"));
                        realItem.put("symbolId", ob.getInt("symbolId"));
                        realItem.put("date", ob.getString("date"));
                        realItem.put("priceOpen", ob.getDouble("priceOpen"));
                        realItem.put("quantityStep", ob.getInt("quantityStep"));
                        realItem.put("moveRate", ob.getDouble("moveRate"));
                        realItem.put("endTradeTime", ob.getString("endTradeTime"));
                        realItem.put("maxPointOffset", ob.getInt("maxPointOffset"));
                        realItem.put("minTradeQuantity", ob.getInt("minTradeQuantity"));
                        realItem.put("pointLimit", ob.getInt("pointLimit"));
                        realItem.put("pointStopLose", ob.getInt("pointStopLose"));

                        realItem.put("pointTakeProfit", ob.getInt("pointTakeProfit"));
                        realItem.put("bid", ob.getDouble("bid"));
                        realItem.put("accId", ob.getInt("accId"));
                        realItem.put("tradeMarketId", ob.getInt("tradeMarketId"));
                        realItem.put("tradeMarketName", ob.getString("tradeMarketName"));
                        realItem.put("decimal", ob.getInt("decimal"));
                        realItem.put("priceClose", ob.getDouble("priceClose"));
                        realItem.put("unit", ob.getInt("unit"));
                        realItem.put("priceHighest", ob.getDouble("priceHighest"));
                        realItem.put("priceLowest", ob.getDouble("priceLowest"));
                        realItem.put("pointAsk", ob.getInt("pointAsk"));
                        realItem.put("isTrade", ob.getString("isTrade"));
                        realItem.put("quantityHoldMax", ob.getInt("quantityHoldMax"));
                        realItem.put("symbolName", ob.getString("symbolName"));
                        realItem.put("ask", ob.getDouble("ask"));
                        realItem.put("maxTradeQuantity", ob.getInt("maxTradeQuantity"));
                        realItem.put("symbolType", ob.getString("symbolType"));
                        realItem.put("symbolCurrency", ob.getString("symbolCurrency"));
                        realItem.put("quantityMax", ob.getInt("quantityMax"));
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "updateItemsInfo: " + e.toString());
        }
    }

    /**
     * Applies a tick batch: each symbol updates only the first market entry with a matching
     * symbolCode (see the break), then ask and bid are rebuilt from the new current price.
     */
    public void updateRealtimeMarket(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject ob = data.getJSONObject(i);
                String goodsCode = ob.getString("symbolCode");
                for (int j = 0; j < mRealtimeMarket.size(); j++) {
                    JSONObject realItem = mRealtimeMarket.get(j);
                    if (goodsCode.compareTo(realItem.getString("symbolCode")) == 0) {
                        // Trend is computed before priceCurrent is overwritten.
                        // Double.compare(old, new) gives 1 when the price fell, -1 when it rose
                        // and 0 when it did not change.
                        realItem.put("trend", Double.compare(realItem.getDouble("priceCurrent"), ob.getDouble("priceCurrent")));
                        realItem.put("priceCurrent", ob.getString("priceCurrent"));
                        realItem.put("priceLowest", ob.getString("priceLowest"));
                        realItem.put("priceHighest", ob.getString("priceHighest"));
                        realItem.put("bidVolume", ob.getString("bidVolume"));
                        realItem.put("askVolume", ob.getString("askVolume"));
                        realItem.put("dailyLow", ob.getString("dailyLow"));
                        realItem.put("priceClose", ob.getString("priceClose"));
                        realItem.put("lastTime", ob.getString("lastTime"));
                        realItem.put("amount", ob.getString("amount"));
                        realItem.put("upOrDown", ob.getString("upOrDown"));
                        realItem.put("dailyHight", ob.getString("dailyHight"));
                        realItem.put("volume", ob.getString("volume"));

                        double cur = ob.getDouble("priceCurrent");
                        int askPoint = realItem.getInt("pointAsk");
                        int bidPoint = realItem.getInt("pointBid");
                        int decimal = realItem.optInt("decimal");

                        // Spreads are in points of the last decimal place. Example: priceCurrent
                        // 1.2345, decimal 4 (ratio 10000), pointAsk 3, pointBid 2: ask = (12345 +
                        // 3) / 10000 = 1.2348 and bid = (12345 - 2) / 10000 = 1.2343.
                        double ratio = Math.pow(10, decimal);
                        double ask = (cur * ratio + askPoint) / ratio;
                        double bid = (cur * ratio - bidPoint) / ratio;
                        // min/max keep the stored ask at or above the bid even when the point
                        // values are negative.
                        double s = Math.min(ask, bid);
                        double r = Math.max(ask, bid);
                        realItem.put("ask", r);
                        realItem.put("bid", s);
                        break;
                    }
                }
            }
            // Reached only when the whole batch succeeded; it marks the profit cache stale so the
            // next updateProfitInfo recomputes.
            mIsUpdateProfit = false;
        } catch (Exception e) {
            debugMsg(TAG, e.toString());
        }
    }

    public Connection getLoginConnection() {
        return mWebSocket;
    }

    public Connection getQuoteConnection() {
        return mQuotedProxy;
    }

    public Connection getTradeConnection() {
        return mTradeProxy;
    }

    public Connection getHisConnection() {
        return mHisProxy;
    }

    public Connection getMsgConnection() {
        return mMsgProxy;
    }

    /**
     * Every call takes a new msgOrder number, so build one envelope per message sent.
     */
    public JSONObject getBaseCMD(String eventId) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("event", eventId);
        data.put("msgOrder", getEventOrder());
        data.put("encrypt", IsEncrypt);
        return data;
    }

    /**
     * Common request body. trUid falls back to the uid, and condition is left empty, unlike the
     * "userId=" condition that the item requests use.
     */
    public JSONObject getBaseEventData() throws JSONException {
        JSONObject eventData = new JSONObject();
        eventData.put("sid", getSID());
        eventData.put("uid", getUID());
        eventData.put("trUid", getTrUid());
        eventData.put("condition", "");
        eventData.put("accountID", getAccountID());
        return eventData;
    }

    /**
     * symbolCode is required: getString throws if it is missing. seatsCode defaults to "", and the
     * other fields are copied with opt.
     */
    public void fillTradeItemInfo(JSONObject data, JSONObject tradeItem) throws JSONException {
        data.put("symbolId", tradeItem.opt("symbolId"));
        data.put("pointAsk", tradeItem.opt("pointAsk"));
        data.put("pointBid", tradeItem.opt("pointBid"));
        data.put("accId", tradeItem.opt("accId"));
        data.put("seatsCode", tradeItem.optString("seatsCode", ""));
        data.put("symbolCode", tradeItem.getString("symbolCode"));
    }

    public int getEventOrder() {
        // Returns the current value, then advances it.
        return mEventOrder++;
    }

    public void showProgressDialog(Context context) {
        // Only one dialog exists at a time; a call while one is showing is ignored, even with a
        // different context.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true);
            mProgressDialog.setCancelable(true);
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int textId) {
        Toast.makeText(getApplicationContext(), getResources().getString(textId), Toast.LENGTH_SHORT).show();
    }

    public void storeToken(String token) {
        setToken(token);
        SharedPreferences pref = getSharedPreferences("JYXT", MODE_PRIVATE);
        // Persists the token under "token" in the "JYXT" preferences; getToken reads it back from
        // there. commit writes synchronously.
        pref.edit().putString("token", token).commit();
    }

    public void setGetWayData(JSONObject data) {
        mGetWayData = data;
    }

    public String getGetWayDataByKey(String key) {
        // Needs the gateway reply to have been stored first; before that mGetWayData is null.
        return mGetWayData.optString(key);
    }

    public void setChiCangList(JSONArray data) {
        mChiCangList = data;
    }

    /**
     * Recomputes floating profit only when ticks have arrived since the last pass. A buy holding
     * is valued at the bid and a sell at the ask. Example: buy, priceOpen 1.2000, quantityHold 2,
     * unit 1000, bid 1.2050 gives (0.0050) * 1 * 2 * 1000 = 10; sell, priceOpen 1.2100, ask 1.2050
     * gives (-0.0050) * -1 * 2 * 1000 = 10. Both the holdings list and the market list must
     * already be set.
     */
    public void updateProfitInfo() {
        try {
            if (!mIsUpdateProfit) {
                double totalProfit = 0.0;
                JSONArray array = mChiCangList;
                List<JSONObject> realMarket = getRealtimeMarket();
                Map<String, Double> tmpBuyMap = new HashMap<String, Double>();
                Map<String, Double> tmpSellMap = new HashMap<String, Double>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject ob = array.getJSONObject(i);
                    for (int j = 0; j < realMarket.size(); j++) {
                        JSONObject item = realMarket.get(j);
                        String symbolId = ob.getString("symbolId");
                        if (symbolId.compareTo(item.getString("symbolId")) == 0) {
                            // Only bsCode "b" counts as buy; any other value, including a missing
                            // one, is treated as sell.
                            boolean isBuyIn = ob.optString("bsCode").compareTo("b") == 0;
                            double markPrice;
                            if (isBuyIn) {
                                markPrice = item.optDouble("bid");
                            } else {
                                markPrice = item.optDouble("ask");
                            }
                            int dir = isBuyIn ? 1 : -1;
                            double proceedsValue = ((markPrice - ob.optDouble("priceOpen")) * dir * ob.optInt("quantityHold") * item.optInt("unit"));
                            // Writes each holding's profit back into the shared holdings object,
                            // so list views can show it directly.
                            ob.put("total_profit_value", proceedsValue);
                            totalProfit += proceedsValue;

                            if (ob.optString("bsCode").compareTo("b") == 0) {
                                if (tmpBuyMap.containsKey(symbolId)) {
                                    tmpBuyMap.put(symbolId, tmpBuyMap.get(symbolId) + proceedsValue);
                                } else {
                                    tmpBuyMap.put(symbolId, proceedsValue);
                                }
                            } else {
                                if (tmpSellMap.containsKey(symbolId)) {
                                    tmpSellMap.put(symbolId, tmpSellMap.get(symbolId) + proceedsValue);
                                } else {
                                    tmpSellMap.put(symbolId, proceedsValue);
                                }
                            }
                        }
                    }
                }
                // Results are published only after a full pass. If a JSONException interrupts the
                // loop, the old totals stay and the flag stays false, so the next call tries
                // again.
                mTotalProfit = totalProfit;
                buyMap = tmpBuyMap;
                sellMap = tmpSellMap;
                mIsUpdateProfit = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    public JSONArray getChiCangList() {
        // Returns the live array that HoldBillChange events edit in place.
        return mChiCangList;
    }

    public List<JSONObject> getRealtimeMarket() {
        // Returns the live list; tick updates rewrite these same objects.
        return mRealtimeMarket;
    }

    /**
     * fastjson copies of the market list, taken now: later ticks do not reach them.
     */
    public List<com.alibaba.fastjson.JSONObject> getSymbolList() {
        List<com.alibaba.fastjson.JSONObject> list = new ArrayList<com.alibaba.fastjson.JSONObject>();
        if (mRealtimeMarket != null) {
            for (JSONObject ob : mRealtimeMarket) {
                list.add(com.alibaba.fastjson.JSONObject.parseObject(ob.toString()));
            }
        }
        return list;
    }

    public double getTotalProfit() {
        return mTotalProfit;
    }

    /**
     * Symbols with no buy holdings, or no profit pass yet, give 0.
     */
    public double getBuyProfitBySymbolId(String symbolId) {
        Double value = buyMap.get(symbolId);
        return value == null ? 0 : value;
    }

    public double getSellProfitBySymbolId(String symbolId) {
        Double value = sellMap.get(symbolId);
        return value == null ? 0 : value;
    }

    public void debugMsg(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void errorMsg(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void startActivity(Context ctx, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(ctx, cls);
        ctx.startActivity(intent);
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void setSID(String strId) {
        mSID = strId;
    }

    public String getSID() {
        return mSID;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        // After logout mToken is null, so the stored token is reloaded; it gives "" if none was
        // ever stored.
        if (mToken == null) {
            SharedPreferences pref = getSharedPreferences("JYXT", MODE_PRIVATE);
            mToken = pref.getString("token", "");
        }
        return mToken;
    }

    public void setUID(String uid) {
        mUID = uid;
    }

    public String getUID() {
        return mUID;
    }

    public void setTrUid(String trUid) {
        mTrUid = trUid;
    }

    public String getTrUid() {
        return mTrUid != null ? mTrUid : mUID;
    }

    public void setAccountID(String id) {
        mAccountID = id;
    }

    public String getAccountID() {
        return mAccountID;
    }

    public String getCondition() {
        // Example: with UID "u1" this gives "userId=u1"; sendGetItems and sendGetRecentPrice send
        // it as their condition.
        return "userId=" + getUID();
    }

    /**
     * Must be called before loginToServer, because sendLoginData and sendLoginSystem read these
     * fields.
     */
    public void setLoginData(String name, String pwd) {
        mAccountName = name;
        mAccountPwd = pwd;
    }

    public String getLoginName() {
        return mAccountName;
    }

    /**
     * Picks the next handshake step from stored state. With no key it requests one, sending GetKey
     * with empty data; with a key but no sid it sends the gateway login; with both it goes
     * straight to the system login, so a reconnect reuses the session.
     */
    public void sendGetKey(Connection server) {
        XApplication app = XApplication.getInstance();
        if (app.getKey() != null) {
            if (app.getSID() == null) {
                app.sendLoginData(server);
            } else {
                app.sendLoginSystem(server);
            }
        } else {
            try {
                JSONObject data = app.getBaseCMD(Event.GetKey);
                data.put("data", new JSONObject());
                server.sendData(data);
            } catch (Exception e) {
                app.debugMsg(TAG, e.toString());
            }
        }
    }

    public void loginToServer(Connection server) {
        // Uses a callback that ignores the result.
        loginToServer(server, new OnServerResponse() {
            @Override
            public void onResult(int err, JSONObject data) {

            }
        });
    }

    public void loginToServer(Connection server, OnServerResponse cb) {
        loginToServer(server, cb, true);
    }

    /**
     * Runs the handshake on one connection and reports through cb. A quote connection finishes on
     * open with err 0 and null data; any other connection goes through the key, gateway and system
     * steps. The listener removes itself on success, error reply or close.
     */
    public void loginToServer(Connection server, OnServerResponse cb, boolean isLoginAccount) {
        JSONObject data = new JSONObject();
        SocketEventListener listener = new SocketEventListener() {
            @Override
            public void onOpen() {
                // Removes the listener before reporting, so this one-time handshake listener does
                // not react to later traffic.
                if (server instanceof QuotedConnection) {
                    server.removeSocketEventHandler(this);
                    server.setConnectedToServer(true);
                    cb.onResult(0, null);
                } else {
                    sendGetKey(server);
                }

            }

            @Override
            public void onRawTextMessage(byte[] payload) {

            }

            @Override
            public void onTextMessage(JSONObject response) {
                XApplication app = XApplication.this;
                try {
                    String ret = response.getString("retCode");
                    String eventId = response.getString("event");
                    // Any retCode other than "0" ends the handshake. The callback receives the
                    // parsed code and the connection is marked not connected.
                    if (ret.compareTo("0") != 0) {
                        if (ret.compareTo("13") == 0) {
                            // After retCode "13" the stored key is cleared, so the next sendGetKey
                            // asks for a new key.
                            app.setKey(null);
                        }
                        app.dismissProgressDialog();
                        app.showToast(response.optString("message"));
                        server.removeSocketEventHandler(this);
                        server.setConnectedToServer(false);
                        cb.onResult(Integer.parseInt(ret), null);
                    } else if (eventId.compareTo(Event.GetKeyR) == 0) {
                        // The key is stored, recorded in the result object and followed at once by
                        // the gateway login.
                        String key = response.getJSONObject("data").getString("key");
                        data.put("key", key);
                        app.setKey(key);
                        app.sendLoginData(server);
                    } else if (eventId.compareTo(Event.LoginGetwayR) == 0) {
                        JSONObject gatewayData = response.getJSONObject("data");
                        String sid = gatewayData.getString("sid");
                        gatewayData.put("sid", sid);
                        app.setSID(sid);

                        app.setGetWayData(gatewayData);
                        // With isLoginAccount false the handshake stops after the gateway step and
                        // hands back the gateway data; the two-argument overload always passes
                        // true.
                        if (isLoginAccount) {
                            app.sendLoginSystem(server);
                        } else {
                            server.removeSocketEventHandler(this);
                            server.setConnectedToServer(true);
                            cb.onResult(0, gatewayData);
                        }
                    } else if (eventId.compareTo(Event.LoginSystemR) == 0) {
                        // The token is kept in memory only; storeToken is the method that persists
                        // it. The result object has a key entry only when this handshake fetched
                        // the key itself.
                        String token = response.getJSONObject("data").getString("token");
                        data.put("token", token);
                        app.setToken(token);
                        server.removeSocketEventHandler(this);
                        server.setConnectedToServer(true);
                        cb.onResult(0, data);
                    }
                } catch (JSONException e) {
                    app.errorMsg(TAG, e.toString());
                }
            }

            @Override
            public void onClose(int code, String reason) {
                XApplication app = XApplication.getInstance();
                app.dismissProgressDialog();
                server.removeSocketEventHandler(this);
                // A close during the handshake reports -1024 and detaches the listener; unlike an
                // error reply, it does not touch the connected flag.
                cb.onResult(-1024, null);
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }
        };
        // The listener is attached before connecting so the open event is not missed; on an
        // already-open connection onOpen is called directly.
        server.addSocketEventHandler(listener);
        if (server.isConnected()) {
            listener.onOpen();
        } else {
            server.connect();
        }
    }

    /**
     * Sends the gateway login with the stored account name and password, and sets the UID to the
     * account name at send time, before any reply.
     */
    public void sendLoginData(Connection server) {
        XApplication app = XApplication.getInstance();
        try {
            JSONObject data = app.getBaseCMD(Event.LoginGetway);
            JSONObject eventData = new JSONObject();
            eventData.put("uid", mAccountName);
            eventData.put("pwd", mAccountPwd);
            eventData.put("userType", 1);
            eventData.put("vcode", "");
            data.put("data", eventData);
            app.setUID(mAccountName);
            server.sendData(data);
        } catch (JSONException e) {
            XApplication.getInstance().errorMsg(TAG, e.toString());
        }
    }

    /**
     * Needs the sid and the gateway userId from the gateway reply, so it can only follow a
     * successful gateway login or an earlier session.
     */
    public void sendLoginSystem(Connection server) {
        XApplication app = XApplication.getInstance();
        try {
            JSONObject data = app.getBaseCMD(Event.LoginSystem);
            JSONObject eventData = new JSONObject();
            eventData.put("sid", app.getSID());
            eventData.put("uid", app.getUID());
            eventData.put("userId", app.getGetWayDataByKey("userId"));
            eventData.put("pwd", mAccountPwd);
            data.put("data", eventData);
            server.sendData(data);
        } catch (JSONException e) {
            XApplication.getInstance().errorMsg(TAG, e.toString());
        }
    }

    /**
     * Always sent over the trade connection; its GetItemsR reply is what addEventListen uses to
     * build the market list.
     */
    public void sendGetItems() {
        XApplication app = XApplication.getInstance();
        try {
            JSONObject data = app.getBaseCMD(Event.GetItems);
            JSONObject eventData = new JSONObject();
            eventData.put("uid", app.getUID());
            eventData.put("trUid", app.getTrUid());
            eventData.put("sid", app.getSID());
            eventData.put("accountID", app.getAccountID());
            eventData.put("action", Operation.Query);
            eventData.put("condition", app.getCondition());
            eventData.put("children", new JSONArray());
            data.put("data", eventData);
            mTradeProxy.sendData(data);
        } catch (JSONException e) {
            XApplication.getInstance().errorMsg(TAG, e.toString());
        }
    }

    /**
     * Uses the same query body as sendGetItems; only the event id differs.
     */
    public void sendGetRecentPrice() {
        XApplication app = XApplication.getInstance();
        try {
            JSONObject data = app.getBaseCMD(Event.GetRecentPrice);
            JSONObject eventData = new JSONObject();
            eventData.put("uid", app.getUID());
            eventData.put("trUid", app.getTrUid());
            eventData.put("sid", app.getSID());
            eventData.put("accountID", app.getAccountID());
            eventData.put("action", Operation.Query);
            eventData.put("condition", app.getCondition());
            eventData.put("children", new JSONArray());
            data.put("data", eventData);
            mTradeProxy.sendData(data);
        } catch (JSONException e) {
            XApplication.getInstance().errorMsg(TAG, "sendGetRecentPrice" + e.toString());
        }
    }

    /**
     * Asks the trade connection for the order records (3203); they come back as event 3204.
     */
    public void refreshRealTimeData() {
        try {
            JSONObject data = getBaseCMD("3203");
            JSONObject eventData = getBaseEventData();
            eventData.put("action", Operation.Query);
            data.put("data", eventData);
            mTradeProxy.sendData(data);
        } catch (JSONException e) {
            errorMsg(TAG, "refreshRealTimeData" + e.toString());
        }
    }

    public boolean isShaking() {
        return mIsShaking;
    }

    public void setShaking(boolean mIsShaking) {
        this.mIsShaking = mIsShaking;
    }

    /**
     * Sends one history request. The one-time listener is attached before sending and passes the
     * first text message of any kind on the history connection to cb with err 0, then removes
     * itself.
     */
    private void getHisQuotedAfterConnected(JSONObject req, final OnServerResponse cb) {
        try {
            final JSONObject data = XApplication.this.getBaseCMD(Event.HisQuoted);
            data.put("data", req);

            final SocketEventListener listener = new SocketEventListener() {

                @Override
                public void onTextMessage(JSONObject payload) {
                    cb.onResult(0, payload);
                    mHisProxy.removeSocketEventHandler(this);
                }

                @Override
                public void onClose(int code, String reason) {

                }

                @Override
                public void onOpen() {

                }

                @Override
                public void onBinaryMessage(byte[] payload) {

                }

                @Override
                public void onRawTextMessage(byte[] payload) {

                }
            };
            mHisProxy.addSocketEventHandler(listener);
            mHisProxy.sendData(data);
        } catch (Exception e) {
            XApplication.getInstance().debugMsg(TAG, e.toString());
        }
    }

    /**
     * Logs the history connection in first when it is not connected. If that login fails, cb is
     * not called.
     */
    public void getHisQuoted(final JSONObject req, final OnServerResponse cb) {
        if (!mHisProxy.isConnected()) {
            loginToServer(mHisProxy, new OnServerResponse() {

                @Override
                public void onResult(int err, JSONObject data) {
                    if (err == 0) {
                        getHisQuotedAfterConnected(req, cb);
                    }
                }
            });
        } else {
            getHisQuotedAfterConnected(req, cb);
        }
    }

    /**
     * Builds default limit levels from the symbol's point settings. Example: buy at 1.2000 with
     * decimal 4, pointStopLose 50, pointTakeProfit 100 gives stopLose (12000 - 50) / 10000 =
     * 1.1950 and takeProfit 1.2100; a sell flips the sign, giving 1.2050 and 1.1900.
     */
    public MODLimitPrice getLimitWithSymbol(JSONObject info, double price, String bsCode) {
        MODLimitPrice mod = new MODLimitPrice();
        double ratio = Math.pow(10, info.optInt("decimal"));
        int flag = bsCode.compareTo("b") == 0 ? 1 : -1;
        mod.limitPrice = price;
        mod.stopLose = ((mod.limitPrice * ratio - info.optInt("pointStopLose") * flag) / ratio);
        mod.takeProfit = ((mod.limitPrice * ratio + info.optInt("pointTakeProfit") * flag) / ratio);
        // The comparison signs follow the side: for a buy, stop-loss must be below and take-profit
        // above the price; for a sell, the reverse.
        if (flag == 1) {
            mod.slStr = "<";
            mod.tpStr = ">";
        } else {
            mod.tpStr = "<";
            mod.slStr = ">";
        }
        return mod;
    }

    /**
     * Compares ids as strings through optString, so a numeric symbolId matches its decimal text.
     * Returns null when nothing matches; the market list must already exist.
     */
    public JSONObject getRealMarketItemInfo(String symbolId) {
        JSONObject res = null;
        for (int i = 0; i < mRealtimeMarket.size(); i++) {
            res = mRealtimeMarket.get(i);
            String id = res.optString("symbolId");
            if (id.compareTo(symbolId) == 0) {
                return res;
            }
        }
        return null;
    }

    public void logout() {
        // Disconnects all five connections, then registers the persistent handlers again.
        getLoginConnection().disconnect();
        getTradeConnection().disconnect();
        getHisConnection().disconnect();
        getQuoteConnection().disconnect();
        getMsgConnection().disconnect();
        addEventListen();

        if (mRealtimeMarket != null) {
            // The list is cleared in place, so anyone holding the reference from getRealtimeMarket
            // sees it empty.
            mRealtimeMarket.clear();
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mKey = null;
        mSID = null;
        mUID = null;
        mTrUid = null;
        mAccountID = "";
        // Clears only the in-memory token; the persisted one stays, so getToken loads it again.
        mToken = null;
        mAccountName = null;
        mAccountPwd = null;
        mGetWayData = null;
        mChiCangList = null;
        mTotalProfit = 0;

        sellMap.clear();
        buyMap.clear();
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or the
     * network list is unavailable.
     */
    public boolean isNetworkConnected() {
        // 获得网络连接服务
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
            // 获取网络连接管理的对象
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                // 判断当前网络是否已经连接
            {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isLogout() {
        return mIsLogout;
    }

    public void setLogout(boolean mIsLogout) {
        this.mIsLogout = mIsLogout;
    }

    /**
     * Sends a bodiless POST on a background thread and hands the response text to the listener on
     * the UI thread. On any of the caught failures the listener gets null.
     */
    public static class AsyncRequest extends AsyncTask<Integer, Integer, Object> {

        private String mAddress;
        private GetStringDataListener mListener;

        public AsyncRequest(String address, GetStringDataListener listener) {
            mAddress = address;
            mListener = listener;
        }

        @Override
        protected Object doInBackground(Integer... params) {
            String result = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(mAddress);
                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream inputStream = httpEntity.getContent();

                // Bytes are decoded as ISO-8859-1, one character per byte, and each line is
                // re-joined with "\n", so the result ends with a newline.
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                StringBuilder sBuilder = new StringBuilder();
                String line = null;

                while ((line = bReader.readLine()) != null)

                {
                    sBuilder.append(line + "\n");
                }

                inputStream.close();
                result = sBuilder.toString();
            } catch (UnsupportedEncodingException e) {

                Log.e("UnsupportedEncodingException", e.toString());

                e.printStackTrace();

                result = null;

            } catch (ClientProtocolException e) {

                Log.e("ClientProtocolException", e.toString());

                e.printStackTrace();

                result = null;

            } catch (IllegalStateException e) {

                Log.e("IllegalStateException", e.toString());

                e.printStackTrace();

                result = null;

            } catch (IOException e) {

                Log.e("IOException", e.toString());

                e.printStackTrace();

                result = null;

            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {

            // A cancelled task delivers nothing; otherwise the listener is always called, even
            // with a null result.
            if (!isCancelled()) {
                mListener.onData((String) result);
            }

        }

    }

    /**
     * Receives the response text from AsyncRequest, or null if the request failed.
     */
    public interface GetStringDataListener {
        public void onData(String data);
    }

}

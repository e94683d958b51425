/*
 * Shows the user's open holdings as a list, merging each holding with the live market row that has
 * the same symbolId. The list is built in onActivityCreated and rebuilt by updateChiCang after
 * successful realtime market, holdings reply or holding change events. Those events can come from
 * either the quote or the trade connection. The fragment registers as a socket listener on both
 * connections when its activity is created and removes itself in onDestroyView. The title text and
 * the two menu buttons live in the hosting activity, which must be a SlidingActivity.
 */
package com.xs.jyxt;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;

import java.util.ArrayList;
import java.util.List;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class ChiCangDetailFragment extends SherlockFragment implements SocketEventListener {
    private static final String TAG = "ChiCangDetailFragment";

    private ItemProceedsAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. updateChiCang clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private ArrayList<JSONObject> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_chi_cang, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These views are looked up in the activity, not in the fragment's own view. The
        // activity's view tree must therefore contain main_title, main_menu, setting_menu and
        // listview.
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.main_title);
        tvTitle.setText(R.string.chi_cang_detail);

        ImageButton imgBtn = (ImageButton) getActivity().findViewById(R.id.main_menu);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlidingActivity act = (SlidingActivity) getActivity();
                act.showLeftMenu();
            }
        });

        ImageButton settingBtn = (ImageButton) getActivity().findViewById(R.id.setting_menu);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlidingActivity act = (SlidingActivity) getActivity();
                act.showRightMenu();
            }
        });
        
        ListView mainList = (ListView) getActivity().findViewById(R.id.listview);
        mList = new ArrayList<JSONObject>();
        
        mAdapter = new ItemProceedsAdapter(getActivity(), mList);
        mainList.setAdapter(mAdapter);
        // The adapter also handles row clicks.
        mainList.setOnItemClickListener(mAdapter);
        // Fills the list once, before any socket event arrives.
        updateChiCang();
        
        XApplication app = XApplication.getInstance();
        // Registered on both connections and removed from both in onDestroyView. These calls must
        // stay paired, or a connection keeps calling a destroyed fragment.
        app.getQuoteConnection().addSocketEventHandler(this);
        app.getTradeConnection().addSocketEventHandler(this);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        XApplication app = XApplication.getInstance();
        app.getTradeConnection().removeSocketEventHandler(this);
        app.getQuoteConnection().removeSocketEventHandler(this);
    }

    /**
     * Calls updateProfitInfo before reading the market and holdings data, which are then merged.
     * Each holding gets one row, filled from the holding itself and from the market item with the
     * same symbolId. A holding with no matching market item stays as an empty object in the list.
     * If several market items share a symbolId, the last one wins.
     */
    private void updateChiCang() {
        try {
            XApplication app = XApplication.getInstance();

            app.updateProfitInfo();
            List<JSONObject> realMarket = app.getRealtimeMarket();

            JSONArray chiCang = app.getChiCangList();
            
            // Cleared before refilling, so rows from an earlier update are never shown alongside
            // new ones.
            mList.clear();
            for(int i=0; i<chiCang.length(); i++) {
                JSONObject ob = chiCang.getJSONObject(i);
                JSONObject row = new JSONObject();
                mList.add(row);
                for (int y = 0; y < realMarket.size(); y++) {
                    JSONObject item = realMarket.get(y);
                    if (ob.getString("symbolId").compareTo(item.getString("symbolId")) == 0) {
                        row.put("symbolId", item.getString("symbolId"));
                        row.put("symbolName", item.getString("symbolName"));
                        row.put("priceCurrent", item.getString("priceCurrent"));
                        row.put("pointAsk", item.getString("pointAsk"));
                        row.put("pointBid", item.getString("pointBid"));
                        row.put("bsCode", ob.getString("bsCode"));
                        row.put("quantityHold", ob.getString("quantityHold"));
                        row.put("priceHold", ob.getString("priceHold"));
                        row.put("priceOpen", ob.getString("priceOpen"));
                        row.put("orderCode", ob.getString("orderCode"));
                        row.put("symbolCode", ob.getString("symbolCode"));
                        row.put("priceTakeProfit", ob.getString("priceTakeProfit"));
                        row.put("priceStopLose", ob.getString("priceStopLose"));
                        row.put("accId", ob.getString("accId"));
                        row.put("pointStopLose", item.getString("pointStopLose"));
                        row.put("pointTakeProfit", item.getString("pointTakeProfit"));
                        row.put("total_profit_value", ob.getDouble("total_profit_value"));
                        row.put("decimal", item.getDouble("decimal"));
                        row.put("ask", item.getDouble("ask"));
                        row.put("bid", item.getDouble("bid"));
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onTextMessage(JSONObject response) {
        try {
            // Only successful replies refresh the list. A non-zero retCode, or any other event, is
            // ignored. Events can come from either connection, because the fragment listens on
            // both.
            if (response.getString("retCode").compareTo("0") == 0) {
                String eventId = response.getString("event");
                if (eventId.compareTo(Event.RealTimeMarket) == 0 || eventId.compareTo(Event.ChiCangR) == 0 || eventId.compareTo(Event.HoldBillChange) == 0) {
                    updateChiCang();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The remaining callbacks are required by SocketEventListener and do nothing here.
     */
    @Override
    public void onBinaryMessage(byte[] payload) {
    }

    @Override
    public void onClose(int code, String reason) {
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
    }
}

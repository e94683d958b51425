/*
 * Keeps a list of JSON entries behind the screen's expandable list. When the activity is ready it
 * asks for the full set over the trade connection. It then fills mList from the TouCunR reply,
 * refreshes prices from RealTimeMarket pushes, and replaces, removes or appends entries from
 * TouCunChange pushes. All three branches match entries by symbolCode and take name and price
 * fields from the application's realtime market data. Every branch ends by calling
 * notifyDataSetChanged so the list redraws.
 */
package com.xs.jyxt;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;
import com.xs.jyxt.stream.Operation;

import java.util.ArrayList;
import java.util.List;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

/**
 * Shows the entries that arrive with event 2028 and keeps them current from 4002 and 4022 pushes.
 * It listens on both the quote and the trade connection. It is added to both in onActivityCreated
 * and removed from both in onDestroyView.
 */
public class TouCunFragment extends SherlockFragment implements SocketEventListener {
    private static final String TAG = "TouCunFragment";
    /**
     * Rows shown by the list. The adapter is built from this list, and each onTextMessage branch
     * changes it and then calls notifyDataSetChanged on mAdapter.
     */
    private ArrayList<JSONObject> mList;
    private TouCunAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tou_cun, null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Refreshes the application's profit figures before any entry arrives; the TouCunR and
        // RealTimeMarket branches call it again after prices change.
        XApplication.getInstance().updateProfitInfo();
        
        // The title and both menu buttons live in the hosting activity's layout, so they are
        // looked up through getActivity(). The click handlers cast the activity to
        // SlidingActivity, so the fragment must be hosted by one.
        TextView mainTitle = (TextView)getActivity().findViewById(R.id.main_title);
        mainTitle.setText(R.string.tou_cun);
        
        ImageButton leftMenu = (ImageButton)getActivity().findViewById(R.id.main_menu);
        leftMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SlidingActivity act = (SlidingActivity)getActivity();
                act.showLeftMenu();
            }
        });
        
        ImageButton rightMenu = (ImageButton)getActivity().findViewById(R.id.setting_menu);
        rightMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SlidingActivity act = (SlidingActivity)getActivity();
                act.showRightMenu();
            }
        });
        
        Drawable rightArrow = getResources().getDrawable(R.drawable.arrows_back_small);
        LightingColorFilter colorFilter = new LightingColorFilter(Color.GRAY, getResources().getColor(R.color.light_blue));
        rightArrow.setColorFilter(colorFilter);
        
        // Declared final so the expand listener below can collapse groups on it.
        final ExpandableListView listView = (ExpandableListView)getActivity().findViewById(R.id.listview);
        // Each onActivityCreated starts with a new empty list, so entries from an earlier view are
        // not carried into the new adapter.
        mList = new ArrayList<JSONObject>();
        mAdapter = new TouCunAdapter(getActivity(), mList);
        listView.setAdapter(mAdapter);
        // keep only one group expanded at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1, so the first expansion passes -1 to collapseGroup; after that it holds
            // the last expanded group. Example: expanding 2 and then 5 collapses 2, while
            // expanding 5 again skips the collapse.
            int previousGroup = -1;
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup) {
                    listView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });
        
        XApplication app = XApplication.getInstance();
        Connection connection = app.getTradeConnection();
        try {
            // Builds the query: a base command for Event.TouCun whose data object carries action
            // Operation.Query. The answer arrives later in onTextMessage as Event.TouCunR.
            JSONObject baseCMD = app.getBaseCMD(Event.TouCun);
            JSONObject baseEventData = app.getBaseEventData();
            baseCMD.put("data", baseEventData);
            baseEventData.put("action", Operation.Query);
            
            connection.sendData(baseCMD);
        } catch(JSONException e) {
            Log.e(TAG, e.toString());
        }
        
        XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
        XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
        XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
    }
    

    /**
     * SocketEventListener requires this callback; this fragment does nothing when a connection
     * opens or closes.
     */
    public void onOpen() {
        
    }

    public void onClose(int code, String reason) {
        
    }

    /**
     * Only replies whose retCode is "0" are handled, and the event field picks the branch. A
     * JSONException, such as a missing key read with getString, getInt or getDouble, ends the
     * handler at that point. List changes made before it stay, but notifyDataSetChanged is not
     * reached.
     */
    public void onTextMessage(JSONObject response) {
        try {
            XApplication app = XApplication.getInstance();
            String ret = response.getString("retCode");

            if (ret.compareTo("0") == 0) {
                String eventId = response.getString("event");
                if (eventId.compareTo(Event.TouCunR) == 0) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray children = data.getJSONArray("children");
                    List<JSONObject> realMarket = XApplication.getInstance().getRealtimeMarket();

                    // Every child is appended whether or not a realtime item matched it; only
                    // children with a matching symbolCode get the name and price fields. mList is
                    // not cleared first, so a second TouCunR reply adds its children after the
                    // entries already there.
                    for (int i = 0; i < children.length(); i++) {
                        JSONObject ob = children.getJSONObject(i);
                        // There is no break, so if several realtime items share a symbolCode, the
                        // last one's values are the ones kept.
                        for(int j = 0; j < realMarket.size(); j++) {
                            JSONObject item = realMarket.get(j);
                            if(ob.getString("symbolCode").compareTo(item.getString("symbolCode")) == 0) {
                                ob.put("symbolName", item.getString("symbolName"));
                                ob.put("ask", item.getDouble("ask"));
                                ob.put("bid", item.getDouble("bid"));
                                ob.put("pointAsk", item.getInt("pointAsk"));
                                ob.put("pointBid", item.getInt("pointBid"));
                                ob.put("decimal", item.getInt("decimal"));
                                ob.put("priceCurrent", item.getDouble("priceCurrent"));
                            }
                        }
                        mList.add(ob);
                    }
                    
                    app.updateProfitInfo();
                    mAdapter.notifyDataSetChanged();
                } else if(eventId.compareTo(Event.RealTimeMarket) == 0) {
                    // Reads the application's realtime market list rather than the push body. It
                    // copies ask, bid and priceCurrent into every mList entry with the same
                    // symbolCode; entries with no match keep their old prices.
                    List<JSONObject> data = XApplication.getInstance().getRealtimeMarket();
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject curData = data.get(i);
                        for (int j = 0; j < mList.size(); j++) {
                            JSONObject item = mList.get(j);
                            String goodsCode = curData.getString("symbolCode");
                            if(goodsCode.compareTo(item.getString("symbolCode")) == 0) {
                                item.put("ask", curData.optString("ask"));
                                item.put("bid", curData.optString("bid"));
                                item.put("priceCurrent", curData.getDouble("priceCurrent"));
                            }
                        }
                    }
                    
                    app.updateProfitInfo();
                    mAdapter.notifyDataSetChanged();
                } else if(eventId.compareTo(Event.TouCunChange) == 0) {
                    // Each changed child first gets its name and prices from
                    // getRealMarketItemInfo, looked up by symbolId. It is then merged into mList
                    // by symbolCode.
                    JSONObject data = response.getJSONObject("data");
                    JSONArray children = data.getJSONArray("children");
                    for(int i = 0; i < children.length(); i++) {
                        JSONObject update = children.getJSONObject(i);
                        JSONObject realItem = app.getRealMarketItemInfo(update.optString("symbolId"));
                        update.put("symbolName", realItem.optString("symbolName"));
                        update.put("ask", realItem.getDouble("ask"));
                        update.put("bid", realItem.getDouble("bid"));
                        update.put("pointAsk", realItem.getInt("pointAsk"));
                        update.put("pointBid", realItem.getInt("pointBid"));
                        update.put("decimal", realItem.getInt("decimal"));
                        update.put("priceCurrent", realItem.getDouble("priceCurrent"));
                        
                        // replace the matching entry, drop it when nothing is held any more, otherwise
                        // append it if something is held
                        boolean isUpdate = false;
                        // The break means only the first entry with the same symbolCode is
                        // replaced or removed.
                        for(int j = 0; j < mList.size(); j++) {
                            JSONObject ob = mList.get(j);
                            if(update.getString("symbolCode").compareTo(ob.getString("symbolCode")) != 0) {
                                continue;
                            }
                            // Example: an update with quantitySell 0 and quantityBuy 0 removes the
                            // matching entry; one with quantityBuy 3 takes the entry's place in
                            // the list.
                            if(update.getInt("quantitySell") == 0 && update.getInt("quantityBuy") ==0) {
                                mList.remove(j);
                            } else {
                                mList.set(j, update);
                            }
                            isUpdate = true;
                            break;
                        }
                        // With no match, an update whose quantities are both zero is dropped and
                        // any other is appended. For example, quantitySell 1 adds a new row at the
                        // end.
                        if(!isUpdate && !(update.getInt("quantitySell") == 0 && update.getInt("quantityBuy") == 0)) {
                            mList.add(update);
                        }

                    }
                    // Unlike the other two branches, this one does not call updateProfitInfo.
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch(JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Binary and raw frames are ignored by this fragment.
     */
    public void onBinaryMessage(byte[] data) {
        
    }

    public void onRawTextMessage(byte[] payload) {
        
    }

}

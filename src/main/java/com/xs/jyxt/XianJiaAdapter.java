/*
 * Renders a list of JSON order entries and, in delete mode, sends a cancel request over the trade
 * connection when a row is tapped. getView, getCount and getItem all read the list passed to the
 * constructor, so callers change that list and then call notifyDataSetChanged. onItemDelete does
 * this by orderCode when a row should go. showDeleteMenu turns the per-row delete icon and
 * tap-to-cancel on or off. A shared preference decides whether a confirmation dialog comes first.
 */
package com.xs.jyxt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xs.jyxt.common.Utils;
import com.xs.jyxt.stream.Event;

import java.util.List;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class XianJiaAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener {
    private static final String TAG = "XianJiaAdapter";
    private List<JSONObject> mList;
    private Context mContext;
    private boolean mIsShowDelete;
    
    public XianJiaAdapter(Context context, List<JSONObject> list) {
        // Resource id 0 is passed because getView inflates its own layout. getCount and getItem
        // are overridden to read mList instead of the ArrayAdapter's own storage.
        super(context, 0);
        mContext = context;
        mList = list;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // A recycled row is reused as it is. Every text and visibility below is set on each call,
        // so nothing from a previous row stays visible.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.list_item_xian_jia, parent, false);
        }
        
        JSONObject item = mList.get(position);

        View deleteView = v.findViewById(R.id.delete);
        deleteView.setVisibility(mIsShowDelete ? View.VISIBLE : View.GONE);
        
        TextView name = (TextView)v.findViewById(R.id.name);
        String nameStr = item.optString("symbolName").trim();
        name.setText(nameStr);

        TextView count = (TextView)v.findViewById(R.id.count);
        // bsCode "b" shows the buy label, and any other value, or none, shows the sell label. It
        // is followed by quantityOrder, which is 0 when missing.
        count.setText(getContext().getString(item.optString("bsCode").compareTo("b") == 0 ? R.string.buyin : R.string.sellout) + " " + item.optInt("quantityOrder"));
        
        TextView price = (TextView)v.findViewById(R.id.price);
        price.setText(getContext().getString(R.string.gua_dan) + item.optString("orderPrice").trim());

        // Defaults to 0, so a row without priceCurrent shows the newest label followed by 0.0.
        double markPrice = item.optDouble("priceCurrent", 0);
        TextView newestPrice = (TextView)v.findViewById(R.id.newest_price);
        newestPrice.setText(getContext().getString(R.string.newest) + markPrice);

        TextView takeProfit = (TextView)v.findViewById(R.id.take_profit);
        double priceTakeProfit = item.optDouble("priceTakeProfit");
        // A zero price hides the label with INVISIBLE, which keeps its space so the row layout
        // does not shift. Otherwise the price is formatted to the entry's decimal places.
        if(priceTakeProfit == 0){
            takeProfit.setVisibility(View.INVISIBLE);
        } else {
            takeProfit.setVisibility(View.VISIBLE);
            takeProfit.setText(getContext().getString(R.string.stop_profit_price) + ":" + Utils.formatDouble(priceTakeProfit, item.optInt("decimal")));
        }

        TextView stopLost = (TextView)v.findViewById(R.id.stop_lose);
        double priceStopLose = item.optDouble("priceStopLose");
        // Same rule as the take-profit label: zero hides it, and any other value is formatted to
        // the entry's decimal places.
        if(priceStopLose == 0){
            stopLost.setVisibility(View.INVISIBLE);
        } else {
            stopLost.setVisibility(View.VISIBLE);
            stopLost.setText(getContext().getString(R.string.stop_loss_price) + ":" + Utils.formatDouble(priceStopLose, item.optInt("decimal")));
        }
        
        TextView time = (TextView)v.findViewById(R.id.order_time);
        String timeStr = item.optString("openDate");
        // Drops everything up to and including the first '-'. When there is no '-', indexOf
        // returns -1 and the whole string is shown.
        time.setText(timeStr.substring(timeStr.indexOf('-') + 1));
        
        TextView type = (TextView)v.findViewById(R.id.type);
        int limitType = item.optInt("limitType");
        // limitType 1 picks the zhi_xian_dang label; any other value, including a missing one read
        // as 0, picks ting_sun_dang.
        type.setText(getContext().getString((limitType == 1) ? R.string.zhi_xian_dang : R.string.ting_sun_dang));
        type.setTextColor(Color.GRAY);
        
        return v;
    }
    
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows.
        return (mList == null) ? 0 : mList.size();
    }

    public JSONObject getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable when rows are removed.
        return position;
    }

    /**
     * Taps do nothing unless delete mode is on. If pref_key_one_step_create is unset or false, the
     * user must confirm first; if it is true, the cancel is sent at once.
     */
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if(mIsShowDelete) {
            // The order is taken now, so a list that changes while the dialog is open can't swap
            // it.
            final String orderCode = mList.get(position).optString("orderCode");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean isOneStepCreate = prefs.getBoolean("pref_key_one_step_create", false);
            if(!isOneStepCreate) {
                new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.hint).setMessage(R.string.delete_xian_jia_hint)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        commitBillImpl(orderCode);
                    }}).setNegativeButton(android.R.string.no, null).show();
            } else {
                commitBillImpl(orderCode);
            }
        }
    }

    /**
     * Sends event 3009 with action 1 for the order identified by orderCode alone. The other order
     * fields carry fixed values. The row is not removed here; onItemDelete does that by orderCode.
     */
    private void commitBillImpl(String orderCode) {
        XApplication app = XApplication.getInstance();
        Connection connection = app.getTradeConnection();
        try {
            JSONObject baseCMD = app.getBaseCMD(Event.DeleteXianJia);
            JSONObject baseEventData = app.getBaseEventData();
            baseCMD.put("data", baseEventData);
            baseEventData.put("action", "1");
            JSONArray array = new JSONArray();
            baseEventData.put("children", array);
            JSONObject order = new JSONObject();
            array.put(order);
            order.put("orderCode", orderCode);
            order.put("orderQuantity", 1);
            order.put("bsCode", "");
            order.put("orderPrice", 0);
            order.put("pointOffset", 0);
            order.put("priceStopLose", 0);
            order.put("priceTakeProfit", 0);
            order.put("memo", "");
            order.put("orderType", "");
            order.put("orderCodeRe", "");
            order.put("orderSerial", 0);
            // orderTime is the only value here worked out for each request; it comes from
            // Utils.getOrderTime.
            order.put("orderTime", Utils.getOrderTime());
            order.put("validDateType", "0");
            order.put("validDate", "");
            order.put("revQuantity", 0);
            order.put("amId", 0);
            order.put("cmDealerId", 0);
            order.put("sendType", "");
            order.put("pwd", "");
            
            connection.sendData(baseCMD);
        } catch(JSONException e) {
            Log.e(TAG, e.toString());
        }
    }
    
    public void showDeleteMenu(boolean isShow) {
        // Redraws every row so each delete icon follows the new flag.
        mIsShowDelete = isShow;
        notifyDataSetChanged();
    }
    
    public void onItemDelete(String orderCode) {
        // Removes only the first entry whose orderCode matches; an entry without orderCode
        // compares as the empty string. notifyDataSetChanged runs even when nothing matched.
        for(int i = 0; i < mList.size(); i++) {
            JSONObject item = mList.get(i);
            if(item.optString("orderCode", "").compareTo(orderCode) == 0) {
                mList.remove(i);
                break;
            }
        }
        notifyDataSetChanged();

    }
}

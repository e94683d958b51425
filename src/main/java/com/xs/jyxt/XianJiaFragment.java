/*
 * Drives a list of price orders. onActivityCreated wires the header buttons, backs the ListView
 * with mList through XianJiaAdapter, sends a Query request on the trade connection and registers
 * for socket events on both connections. onTextMessage then changes mList in place. XianJiaR
 * replies append rows, filling in name and price from the application's realtime market cache.
 * RealTimeMarket pushes refresh priceCurrent on matching rows, and DeleteXianJiaR removes rows by
 * orderCode. onDestroyView unregisters from both connections.
 */
package com.xs.jyxt;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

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
 * 现价交易
 *
 */
public class XianJiaFragment extends SherlockFragment implements SocketEventListener {
	
	private static final String TAG = "XianJiaFragment";
	
	private ArrayList<JSONObject> mList;
	private XianJiaAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_xian_jia, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity, so this id must exist in the activity's view hierarchy
		// at this point; a null result makes setOnClickListener throw.
		ImageButton mainMenu = (ImageButton)getActivity().findViewById(R.id.main_menu);
		mainMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast assumes the host is a SlidingActivity; any other host throws
				// ClassCastException.
				SlidingActivity act = (SlidingActivity)getActivity();
				act.showLeftMenu();
			}
			
		});
		
		
		ImageButton deleteMenu = (ImageButton)getActivity().findViewById(R.id.delete_menu);
		deleteMenu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Delete and complete swap visibility, so only one of the two is shown at a time
				// while the adapter's delete mode is on or off.
				mAdapter.showDeleteMenu(true);
				v.setVisibility(View.GONE);
				Button completeMenu = (Button)getActivity().findViewById(R.id.complte_menu);
				completeMenu.setVisibility(View.VISIBLE);
				
			}
			
		});
		
		Button completeMenu = (Button)getActivity().findViewById(R.id.complte_menu);
		completeMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mAdapter.showDeleteMenu(false);
				v.setVisibility(View.GONE);
				ImageButton deleteMenu = (ImageButton)getActivity().findViewById(R.id.delete_menu);
				deleteMenu.setVisibility(View.VISIBLE);
			}
		});
		
		
		ListView listView = (ListView)getActivity().findViewById(R.id.listview);
		// The same list instance is shared with the adapter, so later in-place changes show after
		// notifyDataSetChanged.
		mList = new ArrayList<JSONObject>();
		mAdapter = new XianJiaAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mAdapter);
		
		
		XApplication app = XApplication.getInstance();
		Connection connection = app.getTradeConnection();
		try {
			JSONObject json = app.getBaseCMD(Event.XianJia);
			JSONObject data = app.getBaseEventData();
			json.put("data", data);
			data.put("action", Operation.Query);
			// A JSONException while building the request is only logged, leaving the list empty.
			connection.sendData(json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		
		
		// Registered only after mList and mAdapter exist, because onTextMessage dereferences both.
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Mirrors the registration in onActivityCreated, so a re-created view is not registered
		// twice and destroyed views get no updates.
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}
	

	@Override
	public void onOpen() {
		
	}

	@Override
	public void onClose(int code, String reason) {
		
	}

	@Override
	public void onTextMessage(JSONObject result) {
		try {
			// Messages whose retCode is not "0" are ignored silently; compareTo equal to 0 is
			// plain string equality.
			if(result.getString("retCode").compareTo("0") == 0){
				String eventId = result.getString("event");
				if(eventId.compareTo(Event.RealTimeMarket) == 0){
					JSONArray array = result.getJSONObject("data").getJSONArray("children");
					// Every row with a matching symbolCode is updated, so several orders on one
					// symbol all get the new price; 2 pushed symbols against 5 rows means 10
					// comparisons.
					for(int i = 0 ; i < array.length() ; i++){
						String goodsCode = array.getJSONObject(i).getString("symbolCode");
						for(int j = 0 ; j < mList.size() ; j++){
							JSONObject thisData = mList.get(j);
							if(goodsCode.compareTo(thisData.getString("symbolCode")) == 0){
								JSONObject curData = array.getJSONObject(i);
								thisData.put("priceCurrent", curData.optString("priceCurrent"));
							}
						}
					}
					mAdapter.notifyDataSetChanged();
				}else if(eventId.compareTo(Event.XianJiaR) == 0){
					JSONArray array = result.getJSONObject("data").getJSONArray("children");
					// Rows are appended, not replaced, so a repeated reply adds duplicates. If a
					// cache entry lacks symbolName, getString throws: the rest of the reply is
					// skipped, but rows added before that stay.
					List<JSONObject> realMarket = XApplication.getInstance().getRealtimeMarket();
					for(int i = 0 ; i < array.length() ; i++){
						JSONObject ob = array.getJSONObject(i);
						for(int j = 0 ; j < realMarket.size() ; j++){
							JSONObject item = realMarket.get(j);
							if(ob.getString("symbolCode").compareTo(item.getString("symbolCode")) == 0){
								ob.put("symbolName", item.getString("symbolName"));
								ob.put("priceCurrent", item.getString("priceCurrent"));
							}
						}
						mList.add(ob);
					}
					
					mAdapter.notifyDataSetChanged();
				}else if(eventId.compareTo(Event.DeleteXianJiaR) == 0){
					// Rows are removed only when bizRet is "0"; each child's orderCode is passed
					// to the adapter.
					if(result.getJSONObject("data").getString("bizRet").compareTo("0")==0){
						JSONArray array = result.getJSONObject("data").getJSONArray("children");
						for(int i = 0 ; i < array.length() ; i++){
							JSONObject item = array.getJSONObject(i);
							mAdapter.onItemDelete(item.getString("orderCode"));
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onBinaryMessage(byte[] data) {
		
	}

	@Override
	public void onRawTextMessage(byte[] data) {
		
	}
}

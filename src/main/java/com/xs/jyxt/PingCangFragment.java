/*
 * Shows closed positions from the trade connection, together with a total profit.
 * onActivityCreated binds the host's title and menu buttons, creates a PingCangAdapter over mList,
 * sends a PingCang query and listens for socket events until onDestroyView. A PingCangR reply
 * appends rows and names each one by its symbolCode from the realtime market list. A
 * CloseBillChange push replaces the row with a matching orderCode or appends a new one. After
 * either message, updateTotalProfit sums mList and the adapter is refreshed.
 */
package com.xs.jyxt;

import android.graphics.Color;
import android.graphics.ColorFilter;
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

public class PingCangFragment extends SherlockFragment implements SocketEventListener{
	private PingCangAdapter mAdapter;
	private ArrayList<JSONObject> mList;
	/**
	 * Found in onActivityCreated before the query is sent; every reply handler writes the total
	 * into it.
	 */
	private TextView mTotalProfit;

	private static final String TAG="PingCangFragment";
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    } 
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
        return inflater.inflate(R.layout.activity_ping_cang, null);  
    }  
  
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
  
        TextView mainTitle=(TextView)getActivity().findViewById(R.id.main_title);
        mainTitle.setText(R.string.ping_cang_dang);

        mTotalProfit=(TextView)getActivity().findViewById(R.id.total_profit);
        
		ImageButton mainMenu=(ImageButton)getActivity().findViewById(R.id.main_menu);
		mainMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SlidingActivity act=(SlidingActivity)PingCangFragment.this.getActivity();
				act.showLeftMenu();
			}
		});
		
		ImageButton settingMenu=(ImageButton)getActivity().findViewById(R.id.setting_menu);
        settingMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SlidingActivity act=(SlidingActivity)PingCangFragment.this.getActivity();
				act.showRightMenu();
			}
        	
        });
        
		Drawable drawable=getResources().getDrawable(R.drawable.arrows_back_small);
		ColorFilter cf=new LightingColorFilter(Color.GRAY,getResources().getColor(R.color.light_blue));
		drawable.setColorFilter(cf);
    	final ExpandableListView listView=(ExpandableListView)getActivity().findViewById(R.id.listview);
    	mList=new ArrayList<JSONObject>();
    	mAdapter=new PingCangAdapter(getActivity(),mList);

		listView.setAdapter(mAdapter);
		
		// Keep only one group expanded at a time
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			// Starts at -1, meaning no group has been expanded yet. Expanding group 2 and then
			// group 5 collapses group 2 and sets this to 5.
			int previousGroup=-1;
			@Override
			public void onGroupExpand(int groupPosition) {
				// Expanding the group that is already stored skips the collapse, so that group
				// stays open.
				if(groupPosition!=previousGroup)
					listView.collapseGroup(previousGroup);
				previousGroup=groupPosition;
				
			}
			
		});
		
		XApplication app=XApplication.getInstance();
        Connection connection=app.getTradeConnection();
        
        try {
        	// Unlike the notification query, only the action is set; no paging or filter fields
        	// are sent.
        	JSONObject data=app.getBaseCMD(Event.PingCang);
			
			JSONObject eventData=app.getBaseEventData();
			data.put("data", eventData);
			
			eventData.put("action", Operation.Query);
			
			connection.sendData(data);
			
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}
        
        XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);	
    }  
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
	}

	@Override
	public void onClose(int code, String reason) {		
	}

	@Override
	public void onOpen() {		
	}
	
	/**
	 * Sums profitClose over every row, so rows with 10.5 and -3.2 show "7.30" in red. It is
	 * recomputed from the whole list after each message instead of being adjusted.
	 */
	private void updateTotalProfit(){
		double profit=0;
		for(int i=0;i<mList.size();i++)
			profit+=mList.get(i).optDouble("profitClose");
		
		mTotalProfit.setText(getString(R.string.ping_cang_total_profit)+String.format("%.2f", profit));
		mTotalProfit.setTextColor(profit<0?Color.GREEN:(profit>0?Color.RED:Color.GRAY));
	}

	@Override
	public void onRawTextMessage(byte[] payload) {		
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try {
			XApplication app=XApplication.getInstance();
			if(response.getString("retCode").compareTo("0")==0){
				String eventId=response.getString("event"); 
				if(eventId.compareTo(Event.PingCangR)==0){
					JSONArray array=response.getJSONObject("data").getJSONArray("children");
					// Each row is compared with every realtime market entry, and the last match
					// sets symbolName. With no match the name stays unset and the group row shows
					// it blank. A missing symbolCode makes getString throw, which leaves earlier
					// rows added but the adapter not refreshed.
					List<JSONObject> realMarket=app.getRealtimeMarket();
					for(int i=0;i<array.length();i++){
						JSONObject ob=array.getJSONObject(i);
						for(int j=0;j<realMarket.size();j++){
							JSONObject item=realMarket.get(j);
							if(ob.getString("symbolCode").compareTo(item.getString("symbolCode"))==0){
								ob.put("symbolName", item.getString("symbolName"));
							}
						}
						mList.add(ob);
					}
					updateTotalProfit();
					mAdapter.notifyDataSetChanged();
					
				}else if(eventId.compareTo(Event.CloseBillChange)==0){
					JSONArray array=response.getJSONObject("data").getJSONArray("children");
					for(int i=0;i<array.length();i++){
						JSONObject ob=array.getJSONObject(i);
						// Change pushes look up the market entry by symbolId, while query replies
						// match on symbolCode.
						JSONObject item=app.getRealMarketItemInfo(ob.optString("symbolId"));
						
						ob.put("symbolName",item.optString("symbolName"));
						
						boolean isUpdate=false;
						for(int j=0;j<mList.size();j++){
							JSONObject item2=mList.get(j);
							// orderCode identifies a row. The first match is replaced in place, so
							// a changed order keeps its position, and the search stops there.
							if(ob.getString("orderCode").compareTo(item2.getString("orderCode"))==0){
								mList.set(j, ob);
								isUpdate=true;
								break;
							}
						}
						
						// An order seen for the first time is appended at the end.
						if(!isUpdate)
							mList.add(ob);
					}
					updateTotalProfit();
					mAdapter.notifyDataSetChanged();					
				}
			}
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}
	}
	
	
}

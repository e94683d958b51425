/*
 * Lists notifications fetched over the message connection. onActivityCreated binds the host's
 * title and side-menu buttons, creates an adapter over the empty mList, sends a GetNotification
 * query, and registers this fragment as a socket listener. Replies with event GetNotificationR and
 * retCode "0" are appended to mList, and the adapter is refreshed. The listener is removed in
 * onDestroyView, so replies that arrive after the view is gone are not handled here.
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
import com.xs.jyxt.stream.Operation;

import java.util.ArrayList;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class NotificationFragment extends SherlockFragment implements SocketEventListener {
	private static final String TAG="NotificationFragment";
	private static final String MaxRows="20";
	private NotificationAdapter mAdapter;
	/**
	 * The adapter holds this same list, so appending to it and then calling notifyDataSetChanged
	 * is the only way new rows reach the screen.
	 */
	private ArrayList<JSONObject> mList;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    } 
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
        return inflater.inflate(R.layout.activity_notification, null);  
    }  
  
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
        
        // getActivity().findViewById searches the whole window, which covers the host's title bar
        // and this fragment's inflated list; it only works after the activity has been created.
        TextView mainTitle=(TextView)getActivity().findViewById(R.id.main_title);
        mainTitle.setText(R.string.notification);
        
		ImageButton mainMenu=(ImageButton)getActivity().findViewById(R.id.main_menu);
		mainMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The cast requires the host to be a SlidingActivity; any other host throws
				// ClassCastException when the button is clicked.
				SlidingActivity act=(SlidingActivity)NotificationFragment.this.getActivity();
				act.showLeftMenu();
			}
		});
		
		ImageButton settingMenu=(ImageButton)getActivity().findViewById(R.id.setting_menu);
        settingMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SlidingActivity act=(SlidingActivity)NotificationFragment.this.getActivity();
				act.showRightMenu();
			}
        	
        });
        
        ListView  listView=(ListView)getActivity().findViewById(R.id.listview);
    	mList=new ArrayList<JSONObject>();
    	mAdapter=new NotificationAdapter(getActivity(),mList);
    	
		listView.setAdapter(mAdapter); 
		// The adapter also handles row clicks, so opening a notification is decided inside
		// NotificationAdapter.
		listView.setOnItemClickListener(mAdapter);
		
		XApplication app=XApplication.getInstance();
        Connection connection=app.getMsgConnection();
        
        try {
        	// The request combines the base command for GetNotification, version "1.0", and event
        	// data with action Query and empty parames, pageCtrl and children, so no filter or
        	// paging is requested.
        	JSONObject data=app.getBaseCMD(Event.GetNotification);
			
			data.put("ver","1.0");
			
			JSONObject eventData=app.getBaseEventData();
			data.put("data", eventData);
			
			eventData.put("action", Operation.Query);
			eventData.put("parames", new JSONArray());
			eventData.put("pageCtrl", new JSONObject());
			eventData.put("children", new JSONArray());
			
			connection.sendData(data);
			
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}
        
        // This registration is paired with the removal in onDestroyView; each pass through
        // onActivityCreated adds one registration.
        XApplication.getInstance().getMsgConnection().addSocketEventHandler(this);	
    }  
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		
		XApplication.getInstance().getMsgConnection().removeSocketEventHandler(this);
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

	@Override
	public void onRawTextMessage(byte[] payload) {		
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try {
			// getString throws JSONException when retCode or event is missing, and the catch below
			// logs it. Any other event on the shared connection is ignored. Rows are appended and
			// never replaced, so a repeated reply lists its entries twice.
			if(response.getString("retCode").compareTo("0")==0&&response.getString("event").compareTo(Event.GetNotificationR)==0){
				JSONArray array=response.getJSONObject("data").getJSONArray("children");
				
				for(int i=0;i<array.length();i++){
					JSONObject ob=array.getJSONObject(i);
					mList.add(ob);
				}
				
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}
	}
	
	
}

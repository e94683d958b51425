/*
 * Shows one notification that arrives as a JSON string in the "item" intent extra. onCreate parses
 * that string once, fills the title, content, date and publisher views from it, and makes the back
 * button finish the activity. A parse failure is reported through XApplication's errorMsg, and the
 * views keep their layout defaults.
 */
package com.xs.jyxt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import xs.json.JSONException;
import xs.json.JSONObject;

public class NotificationDetailActivity extends BaseActivity {
	private JSONObject mData;
	
	private static final String TAG="NotificationDetailActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notification_detail);
		
		ImageButton backMenu=(ImageButton)findViewById(R.id.back_menu);
        backMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NotificationDetailActivity.this.finish();
			}
        	
        });
        // getExtras() returns null when the intent has no extras, and this line then throws, so
        // whoever starts this screen must always supply the "item" string.
        String itemString=getIntent().getExtras().getString("item");
        
        try {
			mData=new JSONObject(itemString);
			TextView title=(TextView)findViewById(R.id.nofification_title);
			// optString yields text instead of throwing for a missing key, so an absent field
			// leaves its view blank; title, date and publish are trimmed, but content keeps its
			// whitespace.
			String titleStr=mData.optString("title").trim();
			title.setText(titleStr);
			
			TextView content=(TextView)findViewById(R.id.content);
			content.setText(mData.optString("content"));
			
			TextView time=(TextView)findViewById(R.id.time);
			time.setText(mData.optString("date").trim());
			
			TextView publish=(TextView)findViewById(R.id.publish);
			publish.setText(mData.optString("publish").trim());
		} catch (JSONException e) {
			XApplication.getInstance().errorMsg(TAG, e.toString());
		}
        
	}
	

	/**
	 * Connection callbacks inherited from BaseActivity are left empty because this screen does not
	 * react to socket state.
	 */
	@Override
	public void onClose(int code, String reason) {
		
	}

	@Override
	public void onOpen() {
		
	}
}

/*
 * Lists notification records from a caller-supplied list. Each row shows the title, content, date
 * and publisher. Clicking a row opens NotificationDetailActivity with that record's JSON under
 * "item". The superclass gets resource 0 because getView inflates list_item_notification itself,
 * and getCount, getItem and onItemClick read the given list directly.
 */
package com.xs.jyxt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xs.json.JSONObject;

public class NotificationAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener {
	
	private Context mContext = null;
	private List<JSONObject> mList = null;
	private static final String TAG = "NotificationAdapter";
	public NotificationAdapter(Context context, List<JSONObject> data) {
		super(context, 0);
		mContext = context;
		mList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.list_item_notification, parent, false);
			
			// Rotate the arrow icon by 180 degrees around its center
			ImageView iv = (ImageView)view.findViewById(R.id.arrow_iv);
			// The rotation is set only when a view is inflated, because recycled views keep their
			// image matrix. MATRIX scale type is required for setImageMatrix to take effect.
			Matrix matrix = new Matrix();
			iv.setScaleType(ImageView.ScaleType.MATRIX);
			// Rotating about half of the drawable's minimum size turns the arrow in place.
			// arrow_iv must already have a drawable.
			matrix.postRotate(180, iv.getDrawable().getMinimumWidth()/2, iv.getDrawable().getMinimumHeight()/2);
			iv.setImageMatrix(matrix);
		}
		
		JSONObject item = mList.get(position);
		TextView tv = (TextView)view.findViewById(R.id.title);
		String text = item.optString("title").trim();
		tv.setText(text);
		
		tv = (TextView)view.findViewById(R.id.content);
		// The content is shown untrimmed, unlike the title, date and publisher.
		tv.setText(item.optString("content"));
		
		tv = (TextView)view.findViewById(R.id.time);
		tv.setText(item.optString("date").trim());
		
		tv = (TextView)view.findViewById(R.id.publish);
		tv.setText(item.optString("publish").trim());
		
		return view;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			
			Intent intent = new Intent();
			intent.setClass(getContext(), NotificationDetailActivity.class);
			// Errors such as a stale position are only logged.
			intent.putExtra("item", mList.get(position).toString());
			getContext().startActivity(intent);
		}
		catch(Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

}

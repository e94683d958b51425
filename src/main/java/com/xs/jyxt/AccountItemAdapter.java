/*
 * Shows JSON objects as list rows. getView fills a list_item_account row with the object's name
 * and value text, and reuses a recycled row when the list offers one. getCount, getItem and
 * getItemId all read mList directly; ArrayAdapter's own storage is never used.
 */
package com.xs.jyxt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import xs.json.JSONObject;

/**
 * Account rows of a name and a value, over a caller-owned list kept by reference.
 */
public class AccountItemAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext = null;
	private List<JSONObject> mList = null;

	public AccountItemAdapter(Context context, List<JSONObject> data) {
		// The base adapter is given no objects, so its own list stays empty and every count and
		// item comes from mList. After changing that list, the caller has to call
		// notifyDataSetChanged for the rows to redraw.
		super(context, 0);
		mContext = context;
		mList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a new row is inflated, because a recycled row already has this layout. Passing
		// parent with attach false takes the layout params from the list without adding the row
		// twice.
		if(view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.list_item_account, parent, false);
		}

		JSONObject item = mList.get(position);
		TextView tv = (TextView)view.findViewById(R.id.name);
		// optString does not throw on a missing key, so an object without a name shows blank text
		// instead of failing the whole list.
		tv.setText(item.optString("name"));

		tv = (TextView)view.findViewById(R.id.value);
		tv.setText(item.optString("value"));

		return view;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never asks getView or getItem for a row.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes whenever rows are inserted or removed
		// above it.
		return position;
	}
}

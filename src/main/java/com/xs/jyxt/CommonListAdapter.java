/*
 * Shows CommonData entries, each an icon resource and a title, as list_item_common rows. getView
 * recycles rows, and the count and items come from the caller's list rather than from
 * ArrayAdapter's storage.
 */
package com.xs.jyxt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Menu rows of an icon and a title, over a caller-owned list.
 */
public class CommonListAdapter extends ArrayAdapter<CommonListAdapter.CommonData> {

	private Context mContext = null;
	private List<CommonData> mList = null;

	/**
	 * One row's content. The fields are public and mutable, and a change shows only when the list
	 * next redraws.
	 */
	public static class CommonData {
		/**
		 * A drawable resource id, handed to setImageResource as it is.
		 */
		public int icon;
		public String title;

		public CommonData(int icon, String title) {
			this.icon = icon;
			this.title = title;
		}
	}

	public CommonListAdapter(Context context, List<CommonData> data) {
		// No objects go to the base class, so its own list stays empty and the overridden methods
		// below answer from mList alone.
		super(context, 0);
		mContext = context;
		mList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row already holds the icon and name views, so inflation happens only for a
		// new row.
		if(view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.list_item_common, parent, false);
		}

		CommonData item = mList.get(position);
		ImageView iv = (ImageView)view.findViewById(R.id.icon);
		iv.setImageResource(item.icon);

		TextView tv = (TextView)view.findViewById(R.id.name);
		tv.setText(item.title);

		return view;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are never asked for an index.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CommonData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and are not stable across inserts or removals.
		return position;
	}
}

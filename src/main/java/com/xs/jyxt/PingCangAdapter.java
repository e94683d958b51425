/*
 * Feeds an ExpandableListView of closed positions from a list of JSON objects, with one group per
 * object and exactly one child per group. The group row summarises the entry: symbol name, hold
 * and close prices, close time, quantity and a colour-coded profit. Its arrow image is rotated to
 * show whether the group is expanded. The child row shows the opening and closing times, the two
 * trade directions and the two charges of the same object. The list is held by reference, so its
 * owner changes it and then calls notifyDataSetChanged.
 */
package com.xs.jyxt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xs.json.JSONObject;

public class PingCangAdapter extends BaseExpandableListAdapter {

	private static final String TAG="PingCangAdapter";
	private Context mContext;
	private List<JSONObject> mList;
	
	public PingCangAdapter(Context context,List<JSONObject> list){
		mContext=context;
		mList=list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each group has a single child, so the child is the group's own object and childPosition
		// is ignored.
		return mList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_ping_cang_child, parent,false);
		}
		
		JSONObject item=mList.get(groupPosition);
		
		TextView jianCangTime=(TextView)view.findViewById(R.id.create_time_value);
		// Replacing the space with a newline splits a "date time" value into two lines in the
		// narrow cell.
		jianCangTime.setText(item.optString("openDate").trim().replace(' ', '\n'));
		
		TextView pingCangTime=(TextView)view.findViewById(R.id.close_time_value);
		pingCangTime.setText(item.optString("closeDate").trim().replace(' ', '\n'));
		
		// When bsCode is "b", the opening direction shows sellout2 and the closing direction
		// buyin2. Any other value, including a missing one, swaps them, so the two labels are
		// always opposite.
		boolean bsCodeIsB=item.optString("bsCode").compareTo("b")==0;
		
		TextView jianCangDirect=(TextView)view.findViewById(R.id.create_direct_value);
		jianCangDirect.setText(bsCodeIsB?mContext.getString(R.string.sellout2):mContext.getString(R.string.buyin2));
		
		TextView pingCangDirect=(TextView)view.findViewById(R.id.close_direct_value);
		pingCangDirect.setText(bsCodeIsB?mContext.getString(R.string.buyin2):mContext.getString(R.string.sellout2));
		
		TextView jianCangCost=(TextView)view.findViewById(R.id.create_cost_value);
		// Charges are rounded to two decimals, so 3.456 shows as "3.46".
		jianCangCost.setText(String.format("%.2f", item.optDouble("chargeOpen")));
		
		TextView pingCangCost=(TextView)view.findViewById(R.id.close_cost_value);
		pingCangCost.setText(String.format("%.2f", item.optDouble("chargeClose")));
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups; the other methods assume the list is non-null.
		return (mList == null)? 0: mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_ping_cang, parent,false);
		}

		ImageView imageView=(ImageView)view.findViewById(R.id.arrow_iv);
		Matrix matrix=new Matrix();
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// A fresh Matrix is built on every call, so rotations do not pile up on recycled rows. It
		// turns the arrow 270 degrees when expanded and 180 degrees when collapsed, about the
		// drawable's centre. The ImageView must have a drawable set.
		matrix.postRotate(isExpanded?270:180, imageView.getDrawable().getMinimumWidth()/2, imageView.getDrawable().getMinimumHeight()/2);
		
		imageView.setImageMatrix(matrix);
		
		JSONObject item=mList.get(groupPosition);
		
		TextView name=(TextView)view.findViewById(R.id.name);
		String nameStr=item.optString("symbolName").trim();
		name.setText(nameStr);
		
		TextView jianCang=(TextView)view.findViewById(R.id.jian_cang);
		// priceHold is read with optInt and shows as a whole number, while priceClose is shown as
		// its raw text.
		jianCang.setText(mContext.getString(R.string.chi_cang_jia)+item.optInt("priceHold"));
		
		TextView pingCang=(TextView)view.findViewById(R.id.ping_cang);
		pingCang.setText(mContext.getString(R.string.ping_cang)+item.optString("priceClose").trim());
		
		TextView pingCangTime=(TextView)view.findViewById(R.id.ping_cang_time);
		pingCangTime.setText(mContext.getString(R.string.ping_cang_time)+item.optString("closeDate").trim());
		
		TextView pingCangCount=(TextView)view.findViewById(R.id.count);
		pingCangCount.setText(mContext.getString(item.optString("bsCode").compareTo("b")==0?R.string.ping_cang_in:R.string.ping_cang_out)+item.optString("quantityClose").trim());
		
		TextView proceeds=(TextView)view.findViewById(R.id.proceeds);
		// A default of 0 makes a missing profit show as "0.00" in gray.
		double profit=item.optDouble("profitClose",0);
		
		proceeds.setText(String.format("%.2f", profit));
		
		// Negative profit is green, positive is red and zero is gray; -12.5 shows as "-12.50" in
		// green.
		proceeds.setTextColor(profit<0?Color.GREEN:(profit>0?Color.RED:Color.GRAY));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Refreshing on collapse and on expand makes getGroupView run again, so the arrow rotation
	 * follows the new state.
	 */
	@Override
	public final void onGroupCollapsed(int groupPosition ) {
		this.notifyDataSetChanged();
	}

	@Override
	public final void onGroupExpanded(int groupPosition ) {
		this.notifyDataSetChanged();
	}
}

/*
 * Shows position records from a caller-supplied list as item_list_realtime rows, caching each
 * row's text views in a Holder kept in the view tag. For each record, getView looks up the symbol
 * name by symbolId in the application's symbol list and formats the amount and open price with
 * thousands separators. It also adds the stop-loss value with a label and derives a quantity with
 * a unit from the symbol code. Clicks do nothing.
 */
package com.xs.jyxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xs.jyxt.R;
import com.xs.jyxt.XApplication;
import com.xs.jyxt.model.RealTimeRecordModel;

import java.text.DecimalFormat;
import java.util.List;

public class RealTimeRecordAdapter extends ArrayAdapter<RealTimeRecordModel> implements AdapterView.OnItemClickListener {
	private Context mContext;
	private List<RealTimeRecordModel> mList;
	private final static String TAG = "RealTimeRecordAdapter";
	DecimalFormat df ;
	public RealTimeRecordAdapter(Context context, List<RealTimeRecordModel> listData) {
		super(context, 0);
		this.mContext = context;
		this.mList = listData;
		df = new DecimalFormat("#,###");  
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A Holder is built once per inflated row and read back from the tag on reuse, so
		// findViewById runs only for new rows.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_realtime, parent, false);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_buildprice = (TextView) convertView.findViewById(R.id.tv_buildprice);
			holder.tv_orderprice = (TextView) convertView.findViewById(R.id.tv_orderprice);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_point =(TextView)convertView.findViewById(R.id.tv_point);
			convertView.setTag(holder);
		}
		else{
			holder = (Holder) convertView.getTag();
		}
		RealTimeRecordModel item = mList.get(position);
		JSONObject symbolItem=null;
		// This scans the whole symbol list without stopping early, so the last entry with a
		// matching symbolId wins. A record whose symbolId is absent shows no name.
		for(int i=0;i<XApplication.getInstance().getSymbolList().size();i++){
			JSONObject jsonObject=XApplication.getInstance().getSymbolList().get(i);
			String symbolId=jsonObject.getString("symbolId")==null?"":jsonObject.getString("symbolId");
			if(symbolId.equals(String.valueOf(item.getSymbolId()))){
				symbolItem=jsonObject;
			}
		}
		holder.tv_name.setText((symbolItem==null||symbolItem.getString("symbolName")==null?"":symbolItem.getString("symbolName")).trim());
		double amount=item.getAmount();
		double buildPrice=item.getPriceOpen();
		// The "#,###" pattern prints no decimals and adds thousands separators, so 12345.6 becomes
		// "12,346".
		holder.tv_orderprice.setText(df.format(amount));
		holder.tv_buildprice.setText(df.format(buildPrice));
		holder.tv_point.setText(item.getPointStopLose()+(item.getBsCode().equals("b")?"（买涨）":"（买跌）")); 
		// Quantity is the amount divided by the open price, times 50, cut (not rounded) after two
		// decimals. Amount 1000 and open price 3000 give 16.666… and show as 16.66, while 200.0
		// stays 200.0.
		String sCount=amount/item.getPriceOpen()*50+"";
		holder.tv_count.setText(sCount.substring(0,Math.min(sCount.lastIndexOf('.')+3,sCount.length()))+getUnit(item.getSymbolCode()));//设置单位：T、kg
		return convertView;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public RealTimeRecordModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	 
	}
	
	class Holder {
		TextView tv_name;
		TextView tv_buildprice;
		TextView tv_orderprice;
		TextView tv_count;
		TextView tv_point;
	}
	/**
	 * 
	 * 方法描述：根据symbolCode获取单位：T、kg
	 * @return String
	 */
	private String getUnit(String symbolCode){
		// The checks run in this order and the first substring match wins, so a code containing
		// both CU and AG gets t. A code with no match gets an empty unit.
		if(symbolCode.indexOf("CU") > -1){
			return "t"; 
		}
		if(symbolCode.indexOf("AG") > -1){
			return "kg"; 
		}
		if(symbolCode.indexOf("OIL") > -1){
			return "t"; 
		}
		if(symbolCode.indexOf("AL") > -1){
			return "t"; 
		}
		return "";
	}
}

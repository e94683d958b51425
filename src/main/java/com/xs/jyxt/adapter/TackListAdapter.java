/*
 * Lists closed trade records from a caller-supplied list and inserts a date heading where the
 * trading day changes. getItemViewType marks the first row, and any row whose parsed trading day
 * is lower than the previous row's, as a date row. getViewTypeCount reports two layouts, so the
 * ListView only recycles a view into a row of the same type. getView fills in prices, quantity,
 * sign-coloured profit, times, points and a close status, and it hides the separator line on the
 * last row.
 */
package com.xs.jyxt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xs.jyxt.R;
import com.xs.jyxt.util.TradingDayUtil;
import com.xs.jyxt.model.TackModel;

import java.text.DecimalFormat;
import java.util.List;

public class TackListAdapter extends ArrayAdapter<TackModel> implements AdapterView.OnItemClickListener {
	private Context mContext;
	private List<TackModel> mList;

	private final static String TAG = "TackListAdapter";

	// 定义两种ViewType
	private final int TYPE_TIME = 0;
	private final int TYPE_DATA = 1;

	public TackListAdapter(Context context, List<TackModel> listData) {
		super(context, 0);
		this.mContext = context;
		this.mList = listData;
	}

	// 首条记录或交易日早于上一个日期标签时显示日期行，否则为数据行
	@Override
	public int getItemViewType(int position) {
		// The answer compares the row with the one before it, so it doesn't depend on the rows
		// that were rendered before.
		TackModel item = mList.get(position);
		String currTag = item.getTradingDay();
		if (position != 0) {
			// An equal or later day continues the current group. If the previous row parses to 20
			// and this one to 19, this row starts a new heading, but 20 after 20 does not.
			if (TradingDayUtil.parse(currTag) >= TradingDayUtil.parse(mList.get(position - 1).getTradingDay())) {
				return TYPE_DATA;
			} else {
				return TYPE_TIME;
			}
		} else {
			return TYPE_TIME;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The view type decides which layout is inflated, and the Holder then looks up the
			// same ids in either layout.
			if (getItemViewType(position) == TYPE_TIME) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_task2, parent, false);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_task, parent, false);
			}
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_buildprice = (TextView) convertView.findViewById(R.id.tv_buildprice);
			holder.tv_orderprice = (TextView) convertView.findViewById(R.id.tv_orderprice);
			holder.tv_pauseprice = (TextView) convertView.findViewById(R.id.tv_pauseprice);
			holder.tv_pausetype = (TextView) convertView.findViewById(R.id.tv_pausetype);
			holder.tv_realprofit = (TextView) convertView.findViewById(R.id.tv_realprofit);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_starttime = (TextView) convertView.findViewById(R.id.tv_starttime);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.tv_pausetime = (TextView) convertView.findViewById(R.id.tv_pausetime);
			holder.dottenline = convertView.findViewById(R.id.dottenline);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TackModel item = mList.get(position);
		String currTag = item.getTradingDay();
		// Only date rows touch tv_date.
		if (getItemViewType(position) == TYPE_TIME) {
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.tv_date.setText(currTag);
		}
		// If a step below throws one of the caught exceptions, filling stops there, and the
		// remaining views keep whatever the recycled row showed before.
		try {
			holder.tv_name.setText(item.getSymbolName());
			// Each of these three views shows only the text before the first '.', so "3500.00"
			// becomes "3500".
			holder.tv_buildprice.setText(item.getHoldPrice().substring(0, item.getHoldPrice().indexOf(".")));
			holder.tv_orderprice.setText(item.getOrderQuantity().substring(0, item.getOrderQuantity().indexOf(".")));
			holder.tv_pauseprice.setText(item.getClosedQuantity().substring(0, item.getClosedQuantity().indexOf(".")));
			holder.tv_realprofit.setText(item.getProfitAct());
			double profitAct = 0;
			// If the profit text does not parse, profitAct stays 0 and the text takes the name's
			// plain colour.
			try {
				profitAct = Double.parseDouble(item.getProfitAct());

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A positive profit is coloured red and a negative one green.
			if (profitAct > 0) {
				holder.tv_realprofit.setTextColor(mContext.getResources().getColor(R.color.red));
			} else if (profitAct < 0) {
				holder.tv_realprofit.setTextColor(mContext.getResources().getColor(R.color.green));
			} else {
				holder.tv_realprofit.setTextColor(holder.tv_name.getTextColors());
			}

			// 数量 = 下单金额 / 持仓价 * 50
			String sCount = Double.parseDouble(item.getOrderQuantity()) / Double.parseDouble(item.getHoldPrice()) * 50 + "";
			// The quotient is cut after two decimals rather than rounded, so 16.666… shows as
			// 16.66. The unit comes from getUnit.
			holder.tv_count.setText(sCount.substring(0, Math.min(sCount.lastIndexOf('.') + 3, sCount.length())) + getUnit(item.getSymbolCode()));// 设置单位：T、kg

			holder.tv_starttime.setText(item.getOrderTime());
			DecimalFormat df = new DecimalFormat("#,###");
			// Price points get thousands separators and no decimals, so "1234.7" shows as "1,235".
			// A bracketed label follows, chosen by whether bsCode equals "b".
			holder.tv_point
					.setText(df.format(Double.parseDouble(item.getPricePoints())) + "(" + (item.getBsCode().equals("b") ? "买涨" : "买跌") + ")");
			holder.tv_pausetime.setText(item.getDealTime());
			// 最后一条无 虚线
			if ((position + 1 == getCount())) {
				holder.dottenline.setVisibility(View.GONE);
			} else {
				// The line is made visible again explicitly, because a view recycled from the last
				// row arrives with it hidden.
				holder.dottenline.setVisibility(View.VISIBLE);
			}
			String taskStatus = "";
			// The close status comes from the sign of profitClose. A NaN value matches no branch
			// and leaves the status empty.
			double profitClose = Double.parseDouble(item.getProfitClose());
			if (profitClose > 0) {
				taskStatus = "止盈";
			} else if (profitClose == 0) {
				taskStatus = "持平";
			} else if (profitClose < 0) {
				taskStatus = "止损";
			}
			holder.tv_pausetype.setText(taskStatus);
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public TackModel getItem(int position) {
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
		TextView tv_date;
		TextView tv_name;
		TextView tv_buildprice;
		TextView tv_orderprice;
		TextView tv_pauseprice;
		TextView tv_pausetype;
		TextView tv_realprofit;
		TextView tv_count;
		TextView tv_starttime;
		TextView tv_point;
		TextView tv_pausetime;
		View dottenline;
	}

	/**
	 * 
	 * 方法描述：根据symbolCode获取单位：T、kg
	 * 
	 * @return String
	 */
	private String getUnit(String symbolCode) {
		// The tests run in order and the first substring match wins, so a code containing both AL
		// and AG gets kg. A code with no match gets an empty unit.
		if (symbolCode.indexOf("CU") > -1) {
			return "t";
		}
		if (symbolCode.indexOf("AG") > -1) {
			return "kg";
		}
		if (symbolCode.indexOf("OIL") > -1) {
			return "t";
		}
		if (symbolCode.indexOf("AL") > -1) {
			return "t";
		}
		return "";
	}

}

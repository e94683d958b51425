/*
 * Shows the logged-in trading account's figures and keeps them current. On activity creation it
 * sends an account query over the trade connection and listens to both the quote and trade
 * connections. The GetAccountR reply stores the first account object in mData and appends five
 * name/value rows to mList: currency, balance, used margin, frozen margin and dynamic profit. Each
 * later RealTimeMarket message refreshes the total profit, rewrites the last row and recomputes
 * the header through updateAccountInfo and calculateRisk. Both handlers are removed in
 * onDestroyView.
 */
package com.xs.jyxt;

import android.graphics.Color;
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

public class AccountFragment extends SherlockFragment implements SocketEventListener {
	private static final String TAG = "AccountFragment";
	private TextView mBaoZhengjin, mJingZhi;
	private AccountItemAdapter mAdapter;
	/**
	 * Backs the list adapter. Each row is a JSONObject with "name" and "value", and the
	 * dynamic-profit row is appended last, which the RealTimeMarket branch relies on.
	 */
	private ArrayList<JSONObject> mList;
	private TextView mPercent;

	/**
	 * Holds the first child of the GetAccountR reply. It stays null until that reply arrives, so
	 * updateAccountInfo and the RealTimeMarket branch do nothing before it.
	 */
	private JSONObject mData;

	public AccountFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the widgets are looked up later through
		// getActivity().findViewById rather than through this root.
		return inflater.inflate(R.layout.activity_account, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView)getActivity().findViewById(R.id.main_title)).setText(R.string.accountInfo);
		mPercent = (TextView) getActivity().findViewById(R.id.percent);
		mJingZhi = (TextView) getActivity().findViewById(R.id.jing_zhi);
		mBaoZhengjin = (TextView) getActivity().findViewById(R.id.ke_yong_bao_zheng_jin);

		ImageButton mainMenu = (ImageButton) getActivity().findViewById(R.id.main_menu);

		mainMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingActivity act = (SlidingActivity) getActivity();
				act.showLeftMenu();
			}
		});

		ImageButton settingMenu = (ImageButton) getActivity().findViewById(R.id.setting_menu);

		settingMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingActivity act = (SlidingActivity) getActivity();
				act.showRightMenu();
			}
		});

		ListView listView = (ListView) getActivity().findViewById(R.id.listview);

		// The row list and mData are reset each time the activity is created, so rows are rebuilt
		// only from the next GetAccountR reply.
		mList = new ArrayList<JSONObject>();
		mData = null;
		mAdapter = new AccountItemAdapter(getActivity(), mList);

		listView.setAdapter(mAdapter);

		XApplication app = XApplication.getInstance();
		Connection connection = app.getTradeConnection();

		try {
			// The command carries a data object whose action is Query; the answer comes back as
			// GetAccountR in onTextMessage.
			JSONObject json = app.getBaseCMD(Event.GetAccount);
			JSONObject data = app.getBaseEventData();
			json.put("data", data);
			data.put("action", Operation.Query);

			connection.sendData(json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		// Listens on both the quote and trade connections. Removal happens in onDestroyView, when
		// the view is destroyed.
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose(int code, String reason) {
	}

	public void updateAccountInfo() {
		if (mData != null) {
			String riskType = mData.optString("riskType");
			double dynPF = XApplication.getInstance().getTotalProfit();
			double balance = mData.optDouble("amMarginRemain");
			double usedMargin = mData.optDouble("amMarginUsed");
			double freezeMargin = mData.optDouble("amMarginFreezed");

			// Available margin is the remaining margin plus floating profit minus used and frozen
			// margin. Example: remain 1000, profit 50, used 300, frozen 100 gives 1000 + 50 - 400
			// = 650.
			double actMargin = balance + dynPF - (freezeMargin + usedMargin);
			// Adding the margins back makes net value equal remain plus profit; with the numbers
			// above, 400 + 650 = 1050.
			double netValue = freezeMargin + usedMargin + actMargin;
			double riskRate = calculateRisk(riskType, usedMargin, netValue);

			mBaoZhengjin.setText(String.format("%.2f", actMargin));

			mJingZhi.setText(String.format("%.2f", netValue));

			String text;
			// For type "1" the rate is used/net and counts as no risk below 1; for type "2" it is
			// net/used and counts as no risk above 1. Example: type "1", 300/1050 ≈ 0.29 shows the
			// no-risk text in green. Any other type gets rate 0 and shows "0.00%" in white.
			if (riskType.compareTo("1") == 0 && riskRate < 1
					|| riskType.compareTo("2") == 0 && riskRate > 1) {
				text = getString(R.string.no_risk);
				mPercent.setTextColor(Color.GREEN);
			} else {
				text = getString(R.string.risk_rate)
						+ String.format("%.2f%%", 100 * riskRate);
				mPercent.setTextColor(Color.WHITE);
			}

			mPercent.setText(text);
		}
	}

	/**
	 * Returns 0 when the divisor would be zero or when riskType is neither "1" nor "2", so no
	 * division by zero happens.
	 */
	double calculateRisk(String riskType, double usedMargin, double netValue) {
		double riskRate = 0;
		if (riskType.compareTo("2") == 0
				&& usedMargin != 0) {
			riskRate = netValue / usedMargin;
		} else if (riskType.compareTo("1") == 0
				&& netValue != 0) {
			riskRate = usedMargin / netValue;
		}

		return riskRate;
	}

	@Override
	public void onTextMessage(JSONObject json) {
		try {
			XApplication app = XApplication.getInstance();
			// Messages with a nonzero retCode are ignored. A missing retCode, event or expected
			// field raises JSONException, which is only logged.
			if (json.getString("retCode").compareTo("0") == 0) {
				String event = json.getString("event");
				if (event.compareTo(Event.RealTimeMarket) == 0) {
					if (mData != null) {
						app.updateProfitInfo();
						// Takes the last row as the dynamic-profit row, the one the GetAccountR
						// branch appends fifth.
						JSONObject ob = mList.get(mList.size() - 1);
						ob.put("value", String.format("%.2f", app.getTotalProfit()));
						updateAccountInfo();
						mAdapter.notifyDataSetChanged();
					}
				} else if (event.compareTo(Event.GetAccountR) == 0) {
					JSONObject data = json.getJSONObject("data");
					JSONArray array = data.getJSONArray("children");
					// Only the first child account is used. An empty array leaves mData and the
					// rows unchanged, but the header and list are still refreshed. Each reply
					// appends five rows without clearing earlier ones.
					if (array.length() > 0) {
						JSONObject item = array.getJSONObject(0);
						mData = item;
						JSONObject ob = new JSONObject();
						ob.put("name", getString(R.string.currency));
						ob.put("value", item.getString("currencyCode"));
						mList.add(ob);

						ob = new JSONObject();
						ob.put("name", getString(R.string.balance));
						ob.put("value", String.format("%.2f", item.getDouble("amMarginRemain")));
						mList.add(ob);

						ob = new JSONObject();
						ob.put("name", getString(R.string.usedMargin));
						ob.put("value", String.format("%.2f", item.getDouble("amMarginUsed")));
						mList.add(ob);

						ob = new JSONObject();
						ob.put("name", getString(R.string.freezeMargin));
						ob.put("value", String.format("%.2f", item.getDouble("amMarginFreezed")));
						mList.add(ob);

						ob = new JSONObject();
						ob.put("name", getString(R.string.dynProfit));
						ob.put("value", String.format("%.2f", app.getTotalProfit()));
						mList.add(ob);
					}

					updateAccountInfo();
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
	}
}

/*
 * Shows one trading symbol's live buy and sell prices with a chart, and lets the user place a
 * market order at either price. onCreate parses the symbol JSON passed in the intent into mData.
 * It then wires the period selector to the chart, the buy and sell buttons to commitBill, and a
 * picker popup to the count and offset fields, and registers for quote and trade socket events.
 * commitBill asks for confirmation unless a one-step preference is on, and commitBillImpl checks
 * the fields and the connection before sending the order. onTextMessage refreshes mData and the
 * price views on realtime quotes and reports the order result; onDestroy removes both handlers.
 */
package com.xs.jyxt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.xs.jyxt.common.Utils;
import com.xs.jyxt.stream.Event;
import com.xs.jyxt.stream.OrderType;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class MarketCreateActivity extends BaseActivity {
	private ChartFragment chart;
	/**
	 * Last ask and bid read from mData by updateCloseInfo; a buy order sends the ask and a sell
	 * order sends the bid.
	 */
	private double mBuyinPrice;
	private double mSelloutPrice;
	private static final String TAG = "MarketCreateActivity";
	private EditText mTradeCount;
	private EditText mDiffOffset;
	/**
	 * Symbol data parsed from the intent extra and later updated in place by matching realtime
	 * quotes; null until onCreate parses it.
	 */
	private JSONObject mData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_market_create);

		// Runs the orientation layout logic for the starting orientation by passing a
		// configuration that carries only the current orientation.
		Configuration cfg = new Configuration();
		cfg.orientation = getResources().getConfiguration().orientation;
		onConfigurationChanged(cfg);

		RadioGroup updateType = (RadioGroup) findViewById(R.id.update_type);
		updateType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String type;
				switch (checkedId) {
				case R.id.one_minute:
					type = ChartFragment.PeriodOneMin;
					break;
				case R.id.five_minute:
					type = ChartFragment.PeriodFiveMin;
					break;
				case R.id.thirty_minute:
					type = ChartFragment.PeriodThirtyMin;
					break;
				case R.id.day_line:
					type = ChartFragment.PeriodDayLine;
					break;
				// Unknown ids fall back to the one-minute period.
				default:
					type = ChartFragment.PeriodOneMin;
					break;
				}

				requestData(type);
			}
		});

		updateType.check(R.id.one_minute);

		chart = new ChartFragment(this);
		ViewGroup parent = (ViewGroup) findViewById(R.id.chart);
		parent.addView(chart, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT));

		Bundle bundle = getIntent().getExtras();
		String marketItemString = bundle.getString("marketItem");
		try {
			mData = new JSONObject(marketItemString);
		} catch (JSONException e) {
			XApplication.getInstance().errorMsg(TAG, e.toString());
		}

		ImageButton backMenu = (ImageButton) findViewById(R.id.back_menu);
		backMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketCreateActivity.this.finish();
			}
		});

		ImageButton xianJiaCreateMenu = (ImageButton) findViewById(R.id.xian_jian_create_menu);
		xianJiaCreateMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(MarketCreateActivity.this,
							XianJiaCreateActivity.class);

					Bundle bundle = new Bundle();

					// Passes the same symbol JSON on to XianJiaCreateActivity; request code 101 is
					// matched again in onActivityResult.
					bundle.putString("marketItem", mData.toString());
					intent.putExtras(bundle);

					startActivityForResult(intent, 101);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.market_create) + "-"
				+ mData.optString("symbolName"));

		updateCloseInfo();

		View buyinBtn = findViewById(R.id.buyin);
		buyinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitBill("b", mBuyinPrice);
			}
		});

		View selloutBtn = findViewById(R.id.sellout);
		selloutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitBill("s", mSelloutPrice);
			}
		});
		
		// One listener serves both the count and offset rows. It opens a two-wheel popup whose
		// wheels start at the entries matching the current text, and each wheel writes its chosen
		// entry back into its field.
		View.OnClickListener onShowNumuricPicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentNum1Index;
				int currentNum2Index;
				
				String diffString = mDiffOffset.getText().toString();
				if (diffString.compareTo(getString(R.string.unlimit)) == 0) {
					// The unlimited label is the 11th entry of array2, index 10; a number such as
					// "3" maps to index 2, and an empty field maps to index 0.
					currentNum2Index = 10;
				} else if (diffString.length() <= 0) {
					currentNum2Index = 0;
				} else {
					currentNum2Index = Integer.parseInt(diffString) - 1;
				}
				
				// A count of "4" gives wheel index 3.
				currentNum1Index = Integer.parseInt(mTradeCount.getText().toString()) - 1;

				final String[] array1 = new String[] { "1", "2", "3", "4", "5",
						"6", "7", "8", "9", "10" };
				final String[] array2 = new String[] { "1", "2", "3", "4", "5",
						"6", "7", "8", "9", "10",
						getString(R.string.unlimit) };
				PopupWindow wnd = Utils.makePopupWindow(MarketCreateActivity.this,
						currentNum1Index, array1, currentNum2Index, array2,
						new OnWheelChangedListener() {

							@Override
							public void onChanged(WheelView wheel, int oldValue,
									int newValue) {
								mTradeCount.setText(array1[newValue]);
							}
						}, new OnWheelChangedListener() {

							@Override
							public void onChanged(WheelView wheel, int oldValue,
									int newValue) {
								mDiffOffset.setText(array2[newValue]);
							}
						});
				// Anchors the popup to the bottom of the activity's content view.
				wnd.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0); 
			}
		};
		
		findViewById(R.id.trade_count).setOnClickListener(onShowNumuricPicker);
		findViewById(R.id.diff_offset).setOnClickListener(onShowNumuricPicker);

		// The picker listener reads these fields only when clicked, so assigning them after it is
		// created still works; defaults from preferences are count 1 and offset 5.
		mTradeCount = (EditText) findViewById(R.id.trade_count_quantity);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		mTradeCount.setText(prefs.getString(
				"pref_key_create_count", "1"));

		mDiffOffset = (EditText) findViewById(R.id.diff_offset_value);
		mDiffOffset.setText(prefs.getString(
				"pref_key_diff_offset", "5"));

		// Both connections deliver to onTextMessage: quotes arrive on one and order replies on the
		// other.
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}

	private void requestData(String type) {
		chart.requestData(type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful result from the screen opened with code 101 also closes this screen.
		if (requestCode == 101 && resultCode == RESULT_OK)
			finish();
	}

	/**
	 * Reloads ask, bid and trend from mData and redraws the spread, both prices and the colour
	 * strip; it runs at start and after each matching realtime quote.
	 */
	private void updateCloseInfo() {
		int pointAsk = mData.optInt("pointAsk");
		int pointBid = mData.optInt("pointBid");
		mBuyinPrice = mData.optDouble("ask");
		mSelloutPrice = mData.optDouble("bid");

		TextView spread = (TextView) findViewById(R.id.spread);
		// For example, pointAsk 12 and pointBid 9 show a spread of 3, and the order of the two
		// values does not matter.
		spread.setText("" + Math.abs(pointAsk - pointBid));

		// The last two digits of each price are shown in a separate view
		String buyinStr = Utils.formatDouble(mBuyinPrice,
				mData.optInt("decimal"));
		TextView buyin = (TextView) findViewById(R.id.buyin_price);
		// If the ask formats to "1.2345", the main view shows "1.23" and the suffix shows "45";
		// Math.max puts a string shorter than two characters wholly in the suffix.
		buyin.setText(buyinStr.substring(0, Math.max(buyinStr.length() - 2, 0)));
		TextView buyinSuffix = (TextView) findViewById(R.id.buyin_price_suffix);
		buyinSuffix.setText(buyinStr.substring(Math.max(buyinStr.length() - 2,
				0)));

		String selloutStr = Utils.formatDouble(mSelloutPrice,
				mData.optInt("decimal"));
		TextView sellout = (TextView) findViewById(R.id.sellout_price);
		sellout.setText(selloutStr.substring(0,
				Math.max(selloutStr.length() - 2, 0)));
		TextView selloutSuffix = (TextView) findViewById(R.id.sellout_price_suffix);
		selloutSuffix.setText(selloutStr.substring(Math.max(
				selloutStr.length() - 2, 0)));

		int trend = mData.optInt("trend");
		View priceBg = findViewById(R.id.market_color);
		// Trend 0 shows gray, a negative trend red and a positive one green. onTextMessage sets a
		// negative trend when the old price was below the new one.
		priceBg.setBackgroundColor(trend == 0 ? Color.GRAY
				: (trend < 0 ? Color.RED : Color.GREEN));
	}
	
	/**
	 * With the one-step preference on, the order goes out at once; otherwise it is sent only when
	 * OK is pressed in the confirmation dialog.
	 */
	private void commitBill(String bsCode, double price) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isOneStepOperate = prefs.getBoolean(
				"pref_key_one_step_create", false);

		if (isOneStepOperate) {
			commitBillImpl(bsCode, price);
		} else {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.hint)
					.setMessage(R.string.market_create_confirm)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									commitBillImpl(bsCode, price);
								}
							}).setNegativeButton(android.R.string.no, null).show();
		}
	}

	/**
	 * Checks run in order: empty count, empty offset, then connection state. Each failure shows a
	 * toast, and the two field checks also move focus to the field; the request is sent only when
	 * all checks pass.
	 */
	private void commitBillImpl(String bsCode, double price) {
		XApplication app = XApplication.getInstance();
		
		String count = mTradeCount.getText().toString();
		if (count.length() <= 0) {
			app.showToast(getString(R.string.countCantBeNull));
			mTradeCount.requestFocus();
		} else {
			String diff = mDiffOffset.getText().toString();
			if (diff.length() <= 0) {
				app.showToast(getString(R.string.offsetCantBeNull));
				mDiffOffset.requestFocus();
			} else {
				Connection connection = app.getTradeConnection();
				if (connection.isConnecting()) {
					app.showToast(R.string.reconnecting);
				} else if (!connection.isConnectedToServer()) {
					app.showToast(R.string.network_unavailable);
				} else {
					try {
						// The request nests a single child order under data.children.
						// fillTradeItemInfo receives the child and mData first, so the puts below
						// override any key it also sets.
						JSONObject data = app.getBaseCMD(Event.MarketCreate);
						JSONObject eventData = app.getBaseEventData();
						data.put("data", eventData);
						eventData.put("action", "1");
						JSONArray children = new JSONArray();
						eventData.put("children", children);
						JSONObject child = new JSONObject();
						children.put(child);
						app.fillTradeItemInfo(child, mData);
						child.put("orderQuantity", Integer.parseInt(count));
						child.put("bsCode", bsCode);
						child.put("orderPrice", price);
						// The unlimited choice is sent as a point offset of 0.
						if (diff.compareTo(getString(R.string.unlimit)) == 0) {
							diff = "0";
						}
						child.put("pointOffset", Integer.parseInt(diff));
						child.put("priceStopLose", 0);
						child.put("priceTakeProfit", 0);
						child.put("memo", "");
						child.put("orderType", OrderType.MarketOpen);
						child.put("orderCode", "");
						child.put("orderCodeRe", "");
						child.put("orderSerial", 0);
						child.put("orderTime", Utils.getOrderTime());
						child.put("validDateType", "0");
						child.put("validDate", "");
						child.put("revQuantity", 0);
						child.put("amId", 0);
						child.put("cmDealerId", 0);
						child.put("sendType", "");
						child.put("pwd", "");

						// The progress dialog stays up until onTextMessage sees a non-zero retCode
						// or the order reply event.
						app.showProgressDialog(this);
						connection.sendData(data);
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		}
	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try {
			String ret = response.getString("retCode");
			XApplication app = XApplication.getInstance();
			// Any non-zero retCode, from either connection and for any event, closes the progress
			// dialog and shows the server message.
			if (ret.compareTo("0") != 0) {
				app.dismissProgressDialog();
				app.showToast(response.getString("message"));
			} else {
				String eventId = response.getString("event");
				if (eventId.compareTo(Event.RealTimeMarket) == 0) {
					// Only the first quote whose symbolCode matches this screen's symbol is
					// applied.
					List<JSONObject> data = app.getRealtimeMarket();
					for (int i = 0; i < data.size(); i ++) {
						JSONObject curData = data.get(i);
						String goodsCode = curData.getString("symbolCode");
						if (goodsCode.compareTo(mData.getString("symbolCode")) == 0) {
							// Trend must be computed before priceCurrent is overwritten. It compares
							// old against new as numbers, e.g. 1.20 vs 1.25 gives -1.
							mData.put("trend",
									Double.compare(mData.getDouble("priceCurrent"), curData.getDouble("priceCurrent")));
							// Price fields are replaced with the quote's values as strings before
							// updateCloseInfo reads them back.
							mData.put("priceCurrent", curData.optString("priceCurrent"));
							mData.put("ask", curData.optString("ask"));
							mData.put("bid", curData.optString("bid"));
							updateCloseInfo();
							break;
						}
					}
				} else if (eventId.compareTo(Event.MarketCreateR) == 0) {
					// A bizRet of 0 means the order succeeded; any other value shows the failure
					// text.
					final int retCode =
							response.getJSONObject("data").getInt("bizRet");
					
					String s;
					if (retCode == 0) {
						s = getString(R.string.bill_commit_success);
					} else {
						s = getString(R.string.bill_commit_failed);
					}
					
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.hint)
					.setMessage(s)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only a successful order closes the screen when OK is
									// pressed, and a failure leaves it open for another try.
									if (retCode == 0) {
										MarketCreateActivity.this.finish();								
									}
								}
							}).show();
					
					app.dismissProgressDialog();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		View title = findViewById(R.id.title);
		View splitLine = findViewById(R.id.split_line);
		View infoPanel = findViewById(R.id.info_panel);
		View paramsPanel = findViewById(R.id.params_panel);

		// An undefined orientation is treated as landscape, which shows only the parameters panel.
		if (config.orientation == Configuration.ORIENTATION_UNDEFINED
				|| config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			title.setVisibility(View.GONE);
			splitLine.setVisibility(View.GONE);
			infoPanel.setVisibility(View.GONE);
			paramsPanel.setVisibility(View.VISIBLE);

			// Called from onCreate before the market item is parsed
			if (mData != null) {
				TextView name = (TextView) findViewById(R.id.item_name);
				name.setText(mData.optString("symbolName"));
			}
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			title.setVisibility(View.VISIBLE);
			splitLine.setVisibility(View.VISIBLE);
			infoPanel.setVisibility(View.VISIBLE);
			paramsPanel.setVisibility(View.GONE);
		}
	}
}

/*
 * Builds a screen for placing a pending limit or stop order on one symbol, whose JSON arrives in
 * the intent extra "marketItem" and is held in mData. The symbol's quote and "decimal" fields set
 * the reference price, which is the ask for a buy and the bid for a sell. They also set the price
 * step, one unit in the last decimal place, and the stop-limit band shown above the form. Changing
 * direction in the wheel popup calls updateViews, which resets the price field and clears any
 * computed stop suggestion. Nudging the order price fetches new suggested stop levels. Confirming
 * sends a XianJiaCreate command over the trade connection, and onTextMessage refreshes quotes on
 * realtime market events and reports the order result.
 */
package com.xs.jyxt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xs.jyxt.common.RptUpdate;
import com.xs.jyxt.common.Utils;
import com.xs.jyxt.stream.Event;
import com.xs.jyxt.stream.MODLimitPrice;
import com.xs.jyxt.stream.OrderType;
import com.xs.jyxt.stream.ValidDateType;
import com.xs.jyxt.view.DownTriangleBgView;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class XianJiaCreateActivity extends BaseActivity {

	private static final String TAG = "XianJiaCreateActivity";
	/**
	 * Symbol JSON parsed from the intent; onTextMessage overwrites its priceCurrent, ask and bid
	 * in place, so later reads see live quotes.
	 */
	private JSONObject mData = null;
	private TextView mBuyinInfo;
	private EditText mCreateBillPrice;
	private RptUpdate mCreatePriceAddRpt;
	private RptUpdate mCreatePriceSubRpt;
	private EditText mTradeCount;
	private TextView mTradeDirectValue;
	/**
	 * Suggested stop levels from the last updateStopLossAndTakeProfit call; null after
	 * updateViews, and then the stop buttons fall back to priceCurrent.
	 */
	private MODLimitPrice mModeLimitPrice;
	private TextView mStopProfitTV;
	private TextView mStopLossTV;
	private EditText mStopProfitEt;
	private EditText mStopLossEt;
	private RptUpdate mStopProfitSubRpt;
	private RptUpdate mStopProfitAddRpt;
	private RptUpdate mStopLossSubRpt;
	private RptUpdate mStopLossAddRpt;
	/**
	 * Reference quote written only by updateCloseInfo; it seeds an empty price field and decides
	 * between limit and stop order on commit.
	 */
	private double mTradePrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xian_jia_create);

		Bundle bundle = getIntent().getExtras();
		String itemMarket = bundle.getString("marketItem");
		try {
			mData = new JSONObject(itemMarket);
		} catch (JSONException e) {
			XApplication.getInstance().errorMsg(TAG, e.toString());
		}

		ImageButton backMenu = (ImageButton) findViewById(R.id.back_menu);
		backMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title_text);
		// mData must already be parsed here, since the title and every later default read from it.
		title.setText(getString(R.string.xian_jia_create) + "-" + mData.optString("symbolName"));

		/**
		 * this code try to implement a parent RelativeLayout which add a triangle into it.
		 */
		RelativeLayout dynProfitParent = (RelativeLayout) findViewById(R.id.dyn_profit_parent);
		// The triangle view is added on top of the existing children of dyn_profit_parent, 30 dp
		// wide and full height.
		DownTriangleBgView triangleView = new DownTriangleBgView(this, null, getResources().getColor(R.color.light_blue));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dipToPixel(this, 30), RelativeLayout.LayoutParams.MATCH_PARENT);
		triangleView.setLayoutParams(lp);
		dynProfitParent.addView(triangleView);

		mStopProfitTV = (TextView) findViewById(R.id.stop_profit_tv);
		mStopLossTV = (TextView) findViewById(R.id.stop_loss_tv);
		mBuyinInfo = (TextView) findViewById(R.id.buyin_info);
		mCreateBillPrice = (EditText) findViewById(R.id.create_bill_price);
		// Initial text only; updateViews at the end of onCreate replaces it with the ask or bid.
		mCreateBillPrice.setText(mData.optString("priceCurrent", "0.0").trim());

		Button createPriceSub = (Button) findViewById(R.id.create_price_sub);
		mCreatePriceSubRpt = new RptUpdate(createPriceSub, new Runnable() {
			@Override
			public void run() {
				// One step is 0.1^decimal, e.g. decimal 4 gives 0.0001, so 1.2345 becomes 1.2344;
				// an empty field starts from mTradePrice instead.
				int decimal = mData.optInt("decimal");
				String priceText = mCreateBillPrice.getText().toString();
				double price = priceText.length() <= 0 ? mTradePrice : Double.parseDouble(priceText);
				price -= Math.pow(0.1, decimal);
				mCreateBillPrice.setText(Utils.formatDouble(price, decimal));

				// Only the two order price buttons refresh the stop suggestions; typing a price by
				// hand does not.
				updateStopLossAndTakeProfit(price);
			}
		});

		Button createPriceAdd = (Button) findViewById(R.id.create_price_add);
		mCreatePriceAddRpt = new RptUpdate(createPriceAdd, new Runnable() {
			@Override
			public void run() {
				int decimal = mData.optInt("decimal");
				String priceText = mCreateBillPrice.getText().toString();
				double price = priceText.length() <= 0 ? mTradePrice : Double.parseDouble(priceText);
				price += Math.pow(0.1, decimal);
				mCreateBillPrice.setText(Utils.formatDouble(price, decimal));

				updateStopLossAndTakeProfit(price);
			}
		});

		View.OnClickListener onShowNumuricPicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the count text to a wheel position: the "unlimit" text gives 10 and empty
				// gives 0, and the minus one below turns a count of 3 into index 2, the position
				// of "3" in array2.
				String countText = mTradeCount.getText().toString();
				int currentNum2Index;
				if (countText.compareTo(getString(R.string.unlimit)) == 0) {
					currentNum2Index = 10;
				} else if (countText.length() <= 0) {
					currentNum2Index = 0;
				} else {
					currentNum2Index = Integer.parseInt(countText);
				}
				final String[] array1 = new String[] {
					getString(R.string.buyin), getString(R.string.sellout)
				};
				final String[] array2 = new String[]{
					"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
				};

				// The first wheel starts at 0 for buy and 1 for sell; both views and the direction
				// label share this listener.
				PopupWindow wnd = Utils.makePopupWindow(XianJiaCreateActivity.this,
							mTradeDirectValue.getText().toString().compareTo(getString(R.string.buyin)) == 0 ? 0 : 1,
							array1,
							currentNum2Index - 1,
							array2,
							new OnWheelChangedListener(){
								@Override
								public void onChanged(WheelView wheel, int oldValue, int newValue) {
									// A direction change must run updateViews so the reference
									// price, band and price field switch to the other side's
									// quote.
									mTradeDirectValue.setText(array1[newValue]);

									updateViews();
								}
							},
							new OnWheelChangedListener(){
								@Override
								public void onChanged(WheelView wheel, int oldValue, int newValue) {
									// Count changes only update the text; prices are left alone.
									mTradeCount.setText(array2[newValue]);
								}
							}
						);

				// Anchored to the bottom of the activity's content view.
				wnd.showAtLocation((View) XianJiaCreateActivity.this.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
			}
		};

		TextView tradeCount = (TextView) findViewById(R.id.trade_count);
		tradeCount.setOnClickListener(onShowNumuricPicker);
		mTradeCount = (EditText) findViewById(R.id.trade_count_value);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Default quantity comes from the "pref_key_create_count" preference, "1" when unset.
		String defaultCreateCount = "" + prefs.getString("pref_key_create_count", "1");

		mTradeCount.setText(defaultCreateCount);

		TextView tradeDirect = (TextView) findViewById(R.id.trade_direct);
		tradeDirect.setOnClickListener(onShowNumuricPicker);
		// Must be found before updateViews runs, because every direction check reads this view's
		// text.
		mTradeDirectValue = (TextView) findViewById(R.id.trade_direct_value);
		mTradeDirectValue.setOnClickListener(onShowNumuricPicker);

		mStopProfitEt = (EditText) findViewById(R.id.stop_profit_et);
		Button stopProfitSub = (Button) findViewById(R.id.stop_profit_sub);
		mStopProfitSubRpt = new RptUpdate(stopProfitSub, new Runnable() {
			@Override
			public void run() {
				// An empty field starts from the suggested take-profit when one was computed, else
				// from priceCurrent, then moves one step.
				double profit;
				String currentStr = mStopProfitEt.getText().toString();
				if (currentStr.length() <= 0) {
					profit = mModeLimitPrice == null ? mData.optDouble("priceCurrent") : mModeLimitPrice.takeProfit;
				} else {
					profit = Double.parseDouble(currentStr);
				}
				int decimal = mData.optInt("decimal");
				profit -= Math.pow(0.1, decimal);
				mStopProfitEt.setText(Utils.formatDouble(profit, decimal));
			}
		});

		Button stopProfitAdd = (Button) findViewById(R.id.stop_profit_add);
		mStopProfitAddRpt = new RptUpdate(stopProfitAdd, new Runnable() {
			@Override
			public void run() {
				double profit;
				String currentStr = mStopProfitEt.getText().toString();
				if (currentStr.length() <= 0) {
					profit = mModeLimitPrice == null ? mData.optDouble("priceCurrent") : mModeLimitPrice.takeProfit;
				} else {
					profit = Double.parseDouble(currentStr);
				}
				int decimal = mData.optInt("decimal");
				profit += Math.pow(0.1, decimal);
				mStopProfitEt.setText(Utils.formatDouble(profit, decimal));
			}
		});

		mStopLossEt = (EditText) findViewById(R.id.stop_loss_et);
		Button stopLossSub = (Button) findViewById(R.id.stop_loss_sub);
		mStopLossSubRpt = new RptUpdate(stopLossSub, new Runnable() {
			@Override
			public void run() {
				double loss;
				String currentStr = mStopLossEt.getText().toString();
				// Same rule as the take-profit buttons, using the suggested stop-loss level as the
				// starting value.
				if (currentStr.length() <= 0) {
					loss = mModeLimitPrice == null ? mData.optDouble("priceCurrent") : mModeLimitPrice.stopLose;
				} else {
					loss = Double.parseDouble(currentStr);
				}
				int decimal = mData.optInt("decimal");
				loss -= Math.pow(0.1, decimal);
				mStopLossEt.setText(Utils.formatDouble(loss, decimal));
			}
		});

		Button stopLossAdd = (Button) findViewById(R.id.stop_loss_add);
		mStopLossAddRpt = new RptUpdate(stopLossAdd, new Runnable() {
			@Override
			public void run() {
				double loss;
				String currentStr = mStopLossEt.getText().toString();
				if (currentStr.length() <= 0) {
					loss = mModeLimitPrice == null ? mData.optDouble("priceCurrent") : mModeLimitPrice.stopLose;
				} else {
					loss = Double.parseDouble(currentStr);
				}
				int decimal = mData.optInt("decimal");
				loss += Math.pow(0.1, decimal);
				mStopLossEt.setText(Utils.formatDouble(loss, decimal));
			}
		});

		Button confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation and the optional confirmation dialog happen in commitBill.
				commitBill();
			}
		});

		// Runs last so that all views it writes are already bound; it also sets mTradePrice for
		// the first time.
		updateViews();

		// Registers for socket events on both connections so onTextMessage receives quotes and
		// order replies; onDestroy removes both.
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
	}

	/**
	 * Refreshes the quote area first so mTradePrice holds the side's quote before it is written
	 * into the price field. It then relabels the price for buy or sell and drops the stop
	 * suggestion, so stop labels show no level until the price is nudged again.
	 */
	void updateViews() {
		updateCloseInfo();

		boolean bsCodeIsB = mTradeDirectValue.getText().toString().compareTo(getString(R.string.buyin)) == 0;
		mBuyinInfo.setText((bsCodeIsB ? getString(R.string.buyin) : getString(R.string.sellout)) + getString(R.string.price));
		mCreateBillPrice.setText(Utils.formatDouble(mTradePrice, mData.optInt("decimal")));

		mStopProfitTV.setText(R.string.stop_profit_price);
		mStopLossTV.setText(R.string.stop_loss_price);
		mModeLimitPrice = null;
	}

	/**
	 * Asks XApplication for stop levels for this symbol, price and side code "b" or "s", shows
	 * them after the tpStr and slStr prefixes, and keeps them as the start point for the stop
	 * buttons.
	 */
	void updateStopLossAndTakeProfit(double createPrice) {
		boolean bsCodeIsB = mTradeDirectValue.getText().toString().compareTo(getString(R.string.buyin)) == 0;
		MODLimitPrice limit = XApplication.getInstance().getLimitWithSymbol(mData, createPrice, bsCodeIsB ? "b" : "s");
		int decimal = mData.optInt("decimal");
		mStopProfitTV.setText(getString(R.string.stop_profit_price) + limit.tpStr + Utils.formatDouble(limit.takeProfit, decimal));
		mStopLossTV.setText(getString(R.string.stop_loss_price) + limit.slStr + Utils.formatDouble(limit.stopLose, decimal));
		mModeLimitPrice = limit;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);

		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
	}	

	/**
	 * Sets mTradePrice from ask for a buy or bid for a sell and shows it split into a main part
	 * and its last two characters. For example, "1.23456" is shown as "1.234" with suffix "56",
	 * and text shorter than two characters goes entirely to the suffix.
	 */
	private void updateCloseInfo() {
		boolean bsCodeIsB = mTradeDirectValue.getText().toString().compareTo(getString(R.string.buyin)) == 0;

    	double buyin;
    	if (bsCodeIsB) {
    		buyin = mData.optDouble("ask");
    	} else {
    		buyin = mData.optDouble("bid");
    	}

    	mTradePrice = buyin;
    	int decimal = mData.optInt("decimal");
    	String buyinStr = Utils.formatDouble(buyin, decimal);
    	TextView buyinTV = (TextView) findViewById(R.id.buyin_price);
    	buyinTV.setText(buyinStr.substring(0, Math.max(buyinStr.length() - 2, 0)));
    	TextView suffix = (TextView) findViewById(R.id.buyin_price_suffix);
    	suffix.setText(buyinStr.substring(Math.max(buyinStr.length() - 2, 0)));

    	// pointLimit counts units of the last decimal place. With buyin 1.2345, decimal 4 and
    	// pointLimit 30, exp is 10000, so low is (12345 - 30) / 10000 = 1.2315 and high is 1.2375.
    	int stopLimit = mData.optInt("pointLimit");
    	double exp = Math.pow(10, decimal);

    	double lowHisBar = (exp * buyin - stopLimit) / exp;
    	double highHisBar = (exp * buyin + stopLimit) / exp;
    	TextView stopLimitTV = (TextView) findViewById(R.id.stop_limit);
    	// For a buy the stop limit reads "<1.2315" and the stop loss ">1.2375"; a sell swaps the
    	// sides.
    	stopLimitTV.setText(getString(R.string.stop_limit) + (bsCodeIsB ? "<" + Utils.formatDouble(lowHisBar, decimal) : ">" + Utils.formatDouble(highHisBar, decimal)));

    	TextView stopLossTV = (TextView) findViewById(R.id.stop_loss);
    	stopLossTV.setText(getString(R.string.stop_loss) + (bsCodeIsB ? ">" + Utils.formatDouble(highHisBar, decimal) : "<" + Utils.formatDouble(lowHisBar, decimal)));
	}

	/**
	 * Asks for confirmation unless the "pref_key_one_step_create" preference is true; cancelling
	 * sends nothing.
	 */
	private void commitBill() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isOneStepOperate = prefs.getBoolean("pref_key_one_step_create", false);

		if (!isOneStepOperate) {
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.hint)
				.setMessage(R.string.xian_jia_create_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
				    public void onClick(DialogInterface dialog, int which) {
						commitBillImpl();
				    }
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
		} else {
			commitBillImpl();
		}
	}

	/**
	 * Checks run in order (empty price, empty count, connection still connecting, not connected),
	 * and each failure shows a toast and returns before anything is built.
	 */
	private void commitBillImpl() {
		XApplication app = XApplication.getInstance();
		String billPrice = mCreateBillPrice.getText().toString();
		if (billPrice.length() <= 0) {
			app.showToast(getString(R.string.billPriceCantBeNull));
			mCreateBillPrice.requestFocus();
			return;
		}

		String tradeCount = mTradeCount.getText().toString();
		if (tradeCount.length() <= 0) {
			app.showToast(getString(R.string.countCantBeNull));
			mTradeCount.requestFocus();
			return;
		}

    	Connection conn = app.getTradeConnection();
    	// check connection
    	if (conn.isConnecting()) {
    		app.showToast(R.string.reconnecting);
    		return;
    	}

    	if (!conn.isConnectedToServer()) {
    		app.showToast(R.string.network_unavailable);
    		return;
    	}

    	try {
			// The command carries a data object with action "1" and a children array holding
			// exactly one sub-bill, filled from mData plus the form values.
			JSONObject commitBill = app.getBaseCMD(Event.XianJiaCreate);
			
			JSONObject commitBillData = app.getBaseEventData(); 
			commitBill.put("data", commitBillData);
			commitBillData.put("action", "1");
			
			JSONArray children = new JSONArray();
			commitBillData.put("children", children);
			
			JSONObject subBill = new JSONObject(); 
			children.put(subBill);
			app.fillTradeItemInfo(subBill, mData);
			// A NumberFormatException from parsing the count, price or stop fields skips sending
			// and lands in the catch below, which shows priceIsNotANumber.
			subBill.put("orderQuantity", Integer.parseInt(tradeCount));
			boolean bsCodeIsB = mTradeDirectValue.getText().toString().compareTo(getString(R.string.buyin)) == 0;
            subBill.put("bsCode", bsCodeIsB ? "b" : "s");
            
            double orderPrice = Double.parseDouble(billPrice);
            subBill.put("orderPrice", orderPrice);

            subBill.put("pointOffset", 30);
            String stopLossStr = mStopLossEt.getText().toString();
            // An empty stop-loss or take-profit field is sent as 0.
            if (stopLossStr.length() > 0) {
            	subBill.put("priceStopLose", Double.parseDouble(stopLossStr));            	
            } else {
            	subBill.put("priceStopLose", 0);
            }
            
            String stopProfitStr = mStopProfitEt.getText().toString();
            if (stopProfitStr.length() > 0) {
            	subBill.put("priceTakeProfit", Double.parseDouble(stopProfitStr));
            } else {
            	subBill.put("priceTakeProfit", 0);
            }

            // The order type below compares with mTradePrice as of the last updateCloseInfo. A
            // price equal to it gives StopOrder on either side, e.g. a buy at 1.2345 with the ask
            // at 1.2345.
            subBill.put("memo", "");

            // A limit order for a buy below or a sell above the current price, otherwise a stop order
            subBill.put("orderType", bsCodeIsB ? (orderPrice < mTradePrice ? OrderType.LimitOrder : OrderType.StopOrder) : (orderPrice > mTradePrice ? OrderType.LimitOrder : OrderType.StopOrder));            
            subBill.put("orderCode", "");
            subBill.put("orderCodeRe", "");
            subBill.put("orderSerial", 0);
            subBill.put("orderTime", Utils.getOrderTime());
            subBill.put("validDateType", ValidDateType.OneDay);
            subBill.put("validDate", "");
            subBill.put("revQuantity", 0);
            subBill.put("amId", 0);
            subBill.put("cmDealerId", 0);
            subBill.put("sendType", "");
            subBill.put("pwd", "");

            // The progress dialog is shown only after a send. onTextMessage dismisses it on an
            // error reply or on XianJiaCreateR.
            conn.sendData(commitBill);
            
    		app.showProgressDialog(this);
		} catch (JSONException e) {
			// A JSON failure is only logged, so no progress dialog is left open and the form stays
			// as it was.
			Log.e(TAG, e.toString());
		} catch (NumberFormatException e) {
			app.showToast(R.string.priceIsNotANumber);
		}
	}

	@Override
	public void onOpen() {		
	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try {
			String ret = response.getString("retCode");

			XApplication app = XApplication.getInstance();
			if (ret.compareTo("0") != 0) {
				app.dismissProgressDialog();
				app.showToast(response.getString("message"));
				return;	
			}

			String event = response.getString("event");
			// Scans the application's realtime list for entries with this symbolCode and copies
			// their quotes into mData. updateCloseInfo then refreshes the reference price and
			// band, but the price field keeps what the user entered.
			if (event.compareTo(Event.RealTimeMarket) == 0) {
				List<JSONObject> items = XApplication.getInstance().getRealtimeMarket();
				for (int i = 0; i < items.size(); ++i) {
					JSONObject item = items.get(i);
		            String symbolCode = item.getString("symbolCode");
		            if (symbolCode.compareTo(mData.getString("symbolCode")) == 0) {
		            	mData.put("priceCurrent", item.optString("priceCurrent"));
		            	mData.put("ask", item.optString("ask"));
		            	mData.put("bid", item.optString("bid"));

		            	updateCloseInfo();
		            }
				}
			} else if (event.compareTo(Event.XianJiaCreateR) == 0) {
				// bizRet 0 means the order was accepted; only then does OK close the screen with
				// RESULT_OK, while a failure leaves the form open for another try.
				final int retCode = response.getJSONObject("data").getInt("bizRet");

				String alertMsg;
				if (retCode == 0) {
					alertMsg = getString(R.string.bill_commit_success);
				} else {
					alertMsg = getString(R.string.bill_commit_failed); 
				}

				new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.hint)
					.setMessage(alertMsg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
					    public void onClick(DialogInterface dialog, int which) {
							if (retCode == 0) {
								XianJiaCreateActivity.this.setResult(RESULT_OK);

								XianJiaCreateActivity.this.finish();
							}
					    }
					})
					.show();

				// Runs right after show(), so the progress dialog closes whether the order
				// succeeded or failed.
				app.dismissProgressDialog();
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
}

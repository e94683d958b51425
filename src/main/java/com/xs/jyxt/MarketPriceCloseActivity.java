/*
 * Closes one held position at market price. The position's JSON comes in the "marketClose" extra,
 * and the "type" extra chooses the mode: "tou_cun" sends a TouCunPingCang event, while any other
 * value sends MarketClose tied to the position's orderCode. The screen shows the opposite side,
 * the current close price and the dynamic profit, and a wheel popup sets the quantity and point
 * offset. onCreate registers the screen on the quote and trade connections and onDestroy removes
 * it. Incoming realtime quotes update mData in place and redraw the screen, and close replies show
 * a result dialog.
 */
package com.xs.jyxt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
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

import com.xs.jyxt.common.Utils;
import com.xs.jyxt.stream.Event;
import com.xs.jyxt.stream.OrderType;
import com.xs.jyxt.view.DownTriangleBgView;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class MarketPriceCloseActivity extends BaseActivity {
	
	/**
	 * The position being closed. Realtime quotes write fresh bid, ask and total_profit_value into
	 * it.
	 */
	private JSONObject mData = null;
	private EditText mReverseValue = null;
	private EditText mDiffValue = null;
	private String mType = null;
	private static final String TAG = "MarketPriceCloseActivity";
	/**
	 * Close price last shown by updateCloseInfo, which is the price sent as orderPrice, so an
	 * order always uses the most recently displayed quote.
	 */
	private double mPrice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_price_close);
		// getExtras() must be non-null, because the screen cannot be opened without the
		// "marketClose" extra.
		final String item = getIntent().getExtras().getString("marketClose");
		
		mType = getIntent().getExtras().getString("type");
		
		try {
			mData = new JSONObject(item);
		}
		catch(JSONException ex) {
			// A parse failure is reported through errorMsg, and mData stays null.
			XApplication.getInstance().errorMsg(TAG, ex.toString());
		}
		
		ImageButton backMenu = (ImageButton)findViewById(R.id.back_menu);
		backMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		final ImageButton spl = (ImageButton)findViewById(R.id.stop_profit_and_loss_menu);
		// The stop-profit/loss shortcut is hidden in tou_cun mode and shown in every other mode,
		// including when no type is given.
		spl.setVisibility(mType != null && mType.compareTo("tou_cun") == 0 ? View.INVISIBLE : View.VISIBLE);
		spl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(MarketPriceCloseActivity.this, StopProfitLossActivity.class);
					intent.putExtra("marketClose", mData.toString());
					
					startActivityForResult(intent, 101);
				}
				catch(Exception ex) {
					Log.e(TAG, ex.toString());
				}
			}
		});
		
		Drawable c = getResources().getDrawable(R.drawable.arrows_back);
		ColorFilter filter = new LightingColorFilter(Color.GRAY, Color.GRAY);
		c.setColorFilter(filter);

		backMenu.setImageDrawable(c);
		
		// Multiplying by white keeps the icon's colours, and adding gray (0x88 per channel,
		// clamped) lightens it.
		filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
		spl.setColorFilter(filter);		
		
		TextView tv = (TextView)findViewById(R.id.title_text);
		String text = getString(R.string.marketPriceClose) + "-" + mData.optString("symbolName");
		tv.setText(text);
		
		tv = (TextView)findViewById(R.id.bill_info);
		text = null;
		// tou_cun shows "<side><quantity> / <open price>". Other modes prefix that with
		// "#<orderCode> / ".
		if(mType != null && mType.compareTo("tou_cun") == 0) {
			text = getString(mData.optString("bsCode").compareTo("b") == 0 ? R.string.buyin : R.string.sellout);
			text += mData.optString("quantityHold") + " / " + mData.optString("priceOpen");
		}
		else {
			text = "#" + mData.optString("orderCode") + " / " + 
			getString(mData.optString("bsCode").compareTo("b") == 0 ? R.string.buyin : R.string.sellout) 
			+ mData.optString("quantityHold") + " / " + mData.optString("priceOpen");
		}
			
		tv.setText(text);
		
		tv = (TextView)findViewById(R.id.close_info);
		// Closing uses the opposite side: bsCode "s" is labelled as a buy, and any other code is
		// labelled as a sell.
		text = getString(R.string.close) + getString(mData.optString("bsCode").compareTo("s") == 0 ? R.string.buyin : R.string.sellout);
		tv.setText(text);
		
		// This sets mPrice and fills the price and profit views before the user can confirm.
		updateCloseInfo();
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.dyn_profit_parent);
		DownTriangleBgView triangleView = new DownTriangleBgView(this, null, getResources().getColor(R.color.light_blue));
		// The triangle is 30dp wide and fills the height of dyn_profit_parent.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dipToPixel(this, 30), RelativeLayout.LayoutParams.FILL_PARENT);
		triangleView.setLayoutParams(lp);
		layout.addView(triangleView);
		
		// mDiffValue and mReverseValue are assigned further down in onCreate, but this listener
		// only runs on a click, so both are set by then.
		View.OnClickListener onShowNumuricPicker = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentNumIndex = 1;
				int currentNum2Index = 0;
				String diffString = mDiffValue.getText().toString();
				
				if(diffString.compareTo(getString(R.string.unlimit)) == 0) {
					// Index 10 is the last entry of items2, the "unlimited" label.
					currentNum2Index = 10;
				}
				else if(diffString.length() <= 0) {
					currentNum2Index = 0;
				}
				else {
					// items2 starts at "1", so a stored offset of 5 maps to index 4.
					currentNum2Index = Integer.parseInt(diffString) - 1;
				}
				
				final String[] items = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
				final String[] items2 = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", getString(R.string.unlimit) };
				
				String vv = mReverseValue.getText().toString();
				
				if(vv.length() <= 0) {
					currentNumIndex = 0;
				}
				else {
					// items starts at "0", so the quantity text is itself the wheel index, and 3
					// selects index 3.
					currentNumIndex = Integer.parseInt(vv);
				}
				
				// Each wheel writes its selected string back into its edit text, and that text is
				// what commitBillImpl later reads.
				PopupWindow popupWindow = Utils.makePopupWindow(
						MarketPriceCloseActivity.this, 
						currentNumIndex, items, currentNum2Index, items2, new OnWheelChangedListener() {
							
							@Override
							public void onChanged(WheelView wheel, int oldValue, int newValue) {
								mReverseValue.setText(items[newValue]);
							}
						}, new OnWheelChangedListener() {
							
							@Override
							public void onChanged(WheelView wheel, int oldValue, int newValue) {
								mDiffValue.setText(items2[newValue]);
							}
						});
				
				popupWindow.showAtLocation((View) MarketPriceCloseActivity.this.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
			}
		};
		
		TextView reverseCreate = (TextView)findViewById(R.id.reverse_create);
		reverseCreate.setOnClickListener(onShowNumuricPicker);
		
		mReverseValue = (EditText)findViewById(R.id.reverse_create_count);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The quantity defaults to the full held quantity.
		mReverseValue.setText(new StringBuilder().append(mData.optInt("quantityHold")).toString());
		
		TextView diffOffset = (TextView)findViewById(R.id.diff_offset);
		diffOffset.setOnClickListener(onShowNumuricPicker);
		
		mDiffValue = (EditText)findViewById(R.id.diff_offset_value);
		// The offset defaults to the saved preference, or "5" if none is saved.
		mDiffValue.setText("" + pref.getString("pref_key_diff_offset", "5"));
		
		Button confirm = (Button)findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MarketPriceCloseActivity.this);
				// A confirmation dialog is shown unless the one-step preference is on, in which
				// case the order is sent immediately.
				if(!pref.getBoolean("pref_key_one_step_create", false)) {
					new AlertDialog.Builder(MarketPriceCloseActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.hint)
					.setMessage(R.string.market_price_close_confirm)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							commitBillImpl();
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.show();
				}
				else {
					commitBillImpl();
				}
			}
		});
		
		// The screen listens on both connections, quote for price updates and trade for close
		// replies, and onDestroy removes both registrations.
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}
	
	/**
	 * Sends the close order built from the current inputs and mData. It returns early with a toast
	 * and focuses the empty field if the quantity or offset is blank. Nothing is sent while the
	 * trade connection is reconnecting or disconnected.
	 */
	private void commitBillImpl() {
		XApplication app = XApplication.getInstance();
		String quantityString = mReverseValue.getText().toString();
		
		if(quantityString.length() <= 0) {
			app.showToast(getString(R.string.countCantBeNull));
			mReverseValue.requestFocus();
			return;
		}
		
		String diff = mDiffValue.getText().toString();
		
		if(diff.length() <= 0) {
			app.showToast(getString(R.string.offsetCantBeNull));
			mDiffValue.requestFocus();
			return;
		}
		
		Connection conn = app.getTradeConnection();
		if(conn.isConnecting()) {
			app.showToast(R.string.reconnecting);
		}
		else if(!conn.isConnectedToServer()) {
			app.showToast(R.string.network_unavailable);
		}
		else {
			try {
				// tou_cun mode sends TouCunPingCang, and every other mode sends MarketClose.
				JSONObject req = app.getBaseCMD(mType != null && mType.compareTo("tou_cun") == 0 ? Event.TouCunPingCang : Event.MarketClose);
				JSONObject data = app.getBaseEventData();				
				req.put("data", data);
				data.put("action", "1");
				
				JSONArray children = new JSONArray();
				data.put("children", children);
				
				JSONObject child = new JSONObject();
				children.put(child);
				
				// The child is first filled from the position, and the fields set below then
				// override or add order-specific values.
				app.fillTradeItemInfo(child, mData);
				
				boolean isBuy = false;
				if(mData.optString("bsCode").compareTo("b") == 0) {
					isBuy = true;
				}
				
				child.put("orderQuantity", quantityString.length() > 0 ? Integer.parseInt(quantityString) : 1);
				
				// Closing takes the opposite side of the held position
				child.put("bsCode", isBuy ? "s" : "b");
				
				child.put("orderPrice", mPrice);
				// The "unlimited" label is sent as offset 0, and a numeric text such as "5" is
				// sent as 5.
				if(diff.compareTo(getString(R.string.unlimit)) == 0) {
					diff = "0";
				}
				child.put("pointOffset", Integer.parseInt(diff));
				
				child.put("priceStopLose", 0);
				child.put("priceTakeProfit", 0);
								
				child.put("memo", "");
				child.put("orderType", OrderType.MarketClose);
				child.put("orderCode", "");
				child.put("orderSerial", 0);
				child.put("orderTime", Utils.getOrderTime());
				child.put("validDateType", "0");
				child.put("validDate", "");
				child.put("revQuantity", 0);
				child.put("amId", 0);
				child.put("cmDealerId", 0);
				child.put("sendType", "");
				child.put("pwd", "");
								
				if(mType != null && mType.compareTo("tou_cun") == 0) {
					child.put("orderCodeRe", "");
					child.put("cutType", "1");
				}
				else {
					// getString throws if orderCode is missing. That JSONException is caught
					// below, before the progress dialog is shown or anything is sent.
					child.put("orderCodeRe", mData.getString("orderCode"));
				}
				
				
				// The dialog stays up until onTextMessage dismisses it on an error retCode or on
				// the close reply.
				app.showProgressDialog(this);
				conn.sendData(req);
			}
			catch(JSONException ex) {
				Log.e(TAG, ex.toString());
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
            int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 101 is the request code used to open StopProfitLossActivity. If that screen succeeds,
		// this one closes too.
		if(requestCode == 101) {
			if(resultCode == RESULT_OK) {
				finish();
			}
		}
	}
	
	/**
	 * Buy positions close at the bid and sell positions at the ask. The formatted price is split
	 * so its last two characters go to the suffix view, for example "1234.56" becomes "1234." and
	 * "56". Profit is shown with two decimals in the default locale.
	 */
	private void updateCloseInfo() {
		int decimal = mData.optInt("decimal");
		
		boolean isBuy = false;
		if(mData.optString("bsCode").compareTo("b") == 0) {
			isBuy = true;
		}
		
		String text = null;
		
		mPrice = isBuy ? mData.optDouble("bid") : mData.optDouble("ask");
		text = Utils.formatDouble(mPrice, decimal);
				
		TextView closePrice = (TextView)findViewById(R.id.close_price);
		closePrice.setText(text.substring(0, Math.max(text.length() - 2, 0)));
		TextView closePriceSuffix = (TextView)findViewById(R.id.close_price_suffix);
		closePriceSuffix.setText(text.substring(Math.max(text.length() - 2, 0)));
		
		XApplication app = XApplication.getInstance();
		// This runs before total_profit_value is read from mData.
		app.updateProfitInfo();
		TextView dynProfit = (TextView)findViewById(R.id.dyn_profit_value);
		text = String.format("%.2f",  mData.optDouble("total_profit_value"));
		dynProfit.setText(text);
	}

	/**
	 * Connection open and close events do not change this screen.
	 */
	@Override
	public void onClose(int code, String reason) {
		
	}

	@Override
	public void onOpen() {
		
	}

	@Override
	public void onTextMessage(JSONObject res) {
		try {
			
			String ret = res.getString("retCode");
			XApplication app = XApplication.getInstance();
			// Any non-"0" retCode, whatever the event, dismisses the progress dialog and shows the
			// server's message.
			if(ret.compareTo("0") != 0) {
				app.dismissProgressDialog();
				app.showToast(res.getString("message"));
			}
			else {
				String eventId = res.getString("event");
				if(eventId.compareTo(Event.RealTimeMarket) == 0) {
					List<JSONObject> data = app.getRealtimeMarket();
					for(int i = 0; i < data.size(); ++i) {
						JSONObject curData = data.get(i);
						String goodsCode = curData.getString("symbolCode");
						// Only quotes whose symbolCode matches the position update mData, and each
						// match redraws the screen.
						if(goodsCode.compareTo(mData.getString("symbolCode")) == 0) {
							mData.put("bid", curData.getDouble("bid"));
							mData.put("ask", curData.getDouble("ask"));
							
							if(mType != null && mType.compareTo("tou_cun") == 0) {
								// In tou_cun mode profit is the per-symbol buy or sell total
								// looked up by symbolId.
								if(mData.getString("bsCode").compareTo("b") == 0) {
									double profit = app.getBuyProfitBySymbolId(mData.getString("symbolId"));
									mData.put("total_profit_value", profit);
								}
								else {
									double profit = app.getSellProfitBySymbolId(mData.getString("symbolId"));
									mData.put("total_profit_value", profit);
								}
							}
							else {
								app.updateProfitInfo();								
								JSONArray chiList = app.getChiCangList();
								for(int k = 0; k < chiList.length(); ++k) {							
									JSONObject otherData = chiList.getJSONObject(k);
									// In other modes profit is copied from the held-position entry
									// with the same orderCode.
									if(otherData.optString("orderCode").compareTo(mData.getString("orderCode")) == 0) {
										mData.put("total_profit_value", otherData.optDouble("total_profit_value"));
									}
								}
							}
							
							updateCloseInfo();
						}
					}
					
				}
				else if(eventId.compareTo(Event.MarketCloseR) == 0 || eventId.compareTo(Event.TouCunPingCangR) == 0) {
					// A bizRet of 0 means success. The dialog's OK button closes the screen only
					// then, so after a failure the user stays here and can retry.
					final int retCode = res.getJSONObject("data").getInt("bizRet");
					String message = null;
					if(retCode == 0) {
						message = getString(R.string.bill_commit_success);
					}
					else {
						message = getString(R.string.bill_commit_failed);
					}
					
					new AlertDialog.Builder(MarketPriceCloseActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.hint)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(retCode == 0) {
								finish();
							}
						}
					})
					.show();
					
					app.dismissProgressDialog();
				}
			}
		}
		catch(JSONException ex) {
			Log.e(TAG, ex.toString());
		}
	}
}

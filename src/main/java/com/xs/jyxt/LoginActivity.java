/*
 * Collects account credentials, remembers the account name, checks for a newer app build, then
 * runs a staged login. The login server answers first, and its gateway data sets the URLs of the
 * trade, quote, history and message connections. A successful trade login then sends the item-list
 * and holdings requests and starts the quote and message logins. Four flags record those results,
 * and loginSuccess opens SlidingActivity only once all four are set; a failed trade, quote or
 * message login shows a toast and dismisses the progress dialog.
 */
package com.xs.jyxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xs.jyxt.interfaces.OnServerResponse;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;
import com.xs.jyxt.stream.Operation;

import xs.json.JSONException;
import xs.json.JSONObject;

public class LoginActivity extends Activity implements SocketEventListener {

	private static final String TAG = "LoginActivity";
	/**
	 * These flags are set by async callbacks and are never cleared in this class.
	 */
	private boolean mIsGetItems = false;
	private boolean mIsConnectToQuote = false;
	private boolean mIsConnectToMsg = false;
	private boolean mIsGetChiCangList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		final Button loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final XApplication app = XApplication.getInstance();

				final EditText accountNameEdit = (EditText) findViewById(R.id.account_name);
				String accountName = accountNameEdit.getText().toString();
				// An empty name shows a toast, moves focus and returns before any network work; a
				// name of only spaces passes because the text is not trimmed.
				if (accountName.length() <= 0) {
					app.showToast(getString(R.string.accountNameCantBeNull));
					accountNameEdit.requestFocus();
					app.dismissProgressDialog();
					return;
				}

				final EditText accountPwdEdit = (EditText) findViewById(R.id.account_password);

				String accountPwd = accountPwdEdit.getText().toString();

				if (accountPwd.length() <= 0) {
					app.showToast(getString(R.string.accountPasswordCantBeNull));
					accountPwdEdit.requestFocus();
					app.dismissProgressDialog();
					return;
				}

				// This check comes after field validation, and the progress dialog has not been
				// shown yet, so returning here needs no dismiss.
				if (!app.isNetworkConnected()) {
					app.showToast(R.string.network_unavailable);
					return;
				}

				app.showProgressDialog(LoginActivity.this);

				// The credentials are stored on the application before any login request is sent.
				app.setLoginData(accountName, accountPwd);

				CheckBox checkbox = (CheckBox) findViewById(R.id.remember_user_account);
				boolean isRemember = checkbox.isChecked();
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this);
				SharedPreferences.Editor editor = prefs.edit();

				// With the box unchecked an empty string is saved, which clears any remembered
				// account; onCreate reads this key back into the name field.
				editor.putString("user_account", (isRemember ? accountName : ""));
				editor.commit();

				final RadioGroup group = (RadioGroup) findViewById(R.id.login_type);
				// The test_server radio button selects the test URL; any other choice uses the
				// production server.
				final String url = getString(group.getCheckedRadioButtonId() == R.id.test_server ? R.string.test_server
						: R.string.server);

				Connection loginServer = app.getLoginConnection();
				loginServer.setUrl(url);
				app.loginToServer(loginServer, new OnServerResponse() {

					@Override
					public void onResult(int err, JSONObject data) {
						final XApplication app = XApplication.getInstance();
						// The gateway URLs must be set before getItems, because getItems logs in
						// on the trade connection straight away.
						if (err == 0) {
							app.getTradeConnection().setUrl(
									app.getGetWayDataByKey("tradeproxy"));

							app.getQuoteConnection().setUrl(
									app.getGetWayDataByKey("new_quotedproxy"));

							app.getHisConnection().setUrl(
									app.getGetWayDataByKey("hisQuoted"));

							app.getMsgConnection().setUrl(
									app.getGetWayDataByKey("messageProxy"));

							getItems();

						} else if (err == -1024) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									app.showToast(R.string.connect_to_server_failed);
								}
							});

						}
					}
				}, false);
			}
		});

		EditText pwdEdit = (EditText) findViewById(R.id.account_password);
		pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				// Pressing Enter in the password field, reported as IME_NULL with ACTION_DOWN,
				// runs the same path as tapping the button.
				if (actionId == EditorInfo.IME_NULL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					loginBtn.performClick();
					return true;
				}
				return false;
			}
		});

		EditText accountNameEdit = (EditText) findViewById(R.id.account_name);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		accountNameEdit.setText(prefs.getString("user_account", ""));

		CheckBox checkbox = (CheckBox) findViewById(R.id.remember_user_account);

		// The checkbox's starting state comes from its own preference key, which this activity
		// reads but never writes.
		boolean isRemember = prefs.getBoolean("pref_key_remmeber_account",
				false);
		checkbox.setChecked(isRemember);

		XApplication app = XApplication.getInstance();
		// Registered here and removed in onDestroy, so the login connection does not call back
		// into a destroyed activity.
		app.getLoginConnection().addSocketEventHandler(this);

		checkUpdate();
	}

	/**
	 * Runs only when the network is up; it fetches version data from update_server and compares
	 * its "ver" field with the installed versionName. Any difference, not only a newer version,
	 * offers a dialog whose OK button opens the "url" field with ACTION_VIEW. Errors, including a
	 * failed package lookup, are logged.
	 */
	private void checkUpdate() {
		final XApplication app = XApplication.getInstance();
		if (app.isNetworkConnected()) {
			app.showProgressDialog(this);
			final HttpRequestAsyn http = new HttpRequestAsyn(
					new OnServerResponse() {

						@Override
						public void onResult(int err, final JSONObject data) {
							// The dialog is dismissed first, so it closes on success, on failure
							// and when an exception occurs.
							app.dismissProgressDialog();
							try {
								if (err == 0) {
									PackageInfo pi = getPackageManager()
											.getPackageInfo(getPackageName(),
													0);

									// This is a plain string comparison, so "1.10" against "1.9"
									// counts only as different and says nothing about which is
									// newer.
									if (data.optString("ver").compareTo(
											pi.versionName) != 0) {
										new AlertDialog.Builder(
												LoginActivity.this)
												.setIcon(
														android.R.drawable.ic_dialog_alert)
												.setTitle(R.string.hint)
												.setMessage(
														R.string.is_update_to_new_version)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent = new Intent();
																intent.setAction(Intent.ACTION_VIEW);
																Uri content_url = Uri
																		.parse(data
																				.optString("url"));
																intent.setData(content_url);
																startActivity(intent);
															}
														})
												.setNegativeButton(
														android.R.string.no,
														null).show();
									}

								} else {
									app.showToast(R.string.update_error);
								}
							} catch (Exception e) {
								Log.e(TAG, "update: " + e.toString());
							}
						}
					});

			http.execute(getString(R.string.update_server));
		}

	}

	/**
	 * Adds a temporary listener to the trade connection before logging in, so the GetItemsR and
	 * ChiCangR replies are not missed. Whichever of the two arrives second removes the listener.
	 * For example, if ChiCangR comes first it sets its flag and keeps the listener because
	 * mIsGetItems is still false; GetItemsR then sets its flag and removes it.
	 */
	private void getItems() {
		final XApplication app = XApplication.getInstance();
		Connection tradeConn = app.getTradeConnection();

		tradeConn.addSocketEventHandler(new SocketEventListener() {

			@Override
			public void onTextMessage(JSONObject payload) {
				XApplication app = XApplication.getInstance();
				String event = payload.optString("event");
				if (Event.GetItemsR.compareTo(event) == 0) {
					mIsGetItems = true;
					if (mIsGetChiCangList) {
						app.getTradeConnection().removeSocketEventHandler(this);
					}
					// loginSuccess is called after each reply but only proceeds once all four
					// flags are true.
					loginSuccess();
				}

				if (Event.ChiCangR.compareTo(event) == 0) {
					mIsGetChiCangList = true;
					if (mIsGetItems) {
						app.getTradeConnection().removeSocketEventHandler(this);
					}
					loginSuccess();
				}

			}

			@Override
			public void onRawTextMessage(byte[] payload) {

			}

			@Override
			public void onOpen() {

			}

			@Override
			public void onClose(int code, String reason) {

			}

			@Override
			public void onBinaryMessage(byte[] payload) {

			}

		});
		// After a successful trade login, the item and holdings requests and the quote and message
		// logins all start together, and they may finish in any order.
		app.loginToServer(tradeConn, new OnServerResponse() {

			@Override
			public void onResult(int err, JSONObject data) {
				if (err == 0) {
					XApplication app = XApplication.getInstance();
					app.sendGetItems();
					getChiCangList();
					connectToQuote();
					connectToMsg();
				} else {
					loginFailed();
				}
			}
		});

	}

	/**
	 * Builds an Event.ChiCang command with a data object whose action is Query. A JSONException is
	 * only logged, so mIsGetChiCangList never becomes true and login does not complete.
	 */
	private void getChiCangList() {
		XApplication app = XApplication.getInstance();
		Connection tradeConn = app.getTradeConnection();

		try {
			JSONObject cmd = app.getBaseCMD(Event.ChiCang);
			JSONObject data = app.getBaseEventData();
			cmd.put("data", data);
			data.put("action", Operation.Query);
			tradeConn.sendData(cmd);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void connectToQuote() {
		XApplication app = XApplication.getInstance();
		final Connection quoteConn = app.getQuoteConnection();
		app.loginToServer(quoteConn, new OnServerResponse() {

			@Override
			public void onResult(int err, JSONObject data) {
				if (err == 0) {
					mIsConnectToQuote = true;
					loginSuccess();
				} else {
					loginFailed();
				}
			}
		});
	}

	private void connectToMsg() {
		// 连接消息通知的服务器。
		XApplication app = XApplication.getInstance();

		final Connection msgConn = app.getMsgConnection();
		app.loginToServer(msgConn, new OnServerResponse() {

			@Override
			public void onResult(int err, JSONObject data) {
				if (err == 0) {
					mIsConnectToMsg = true;
					loginSuccess();
				} else {
					loginFailed();
				}
			}
		});
	}

	/**
	 * This is the single gate for leaving the screen; it returns true only when the quote,
	 * holdings, items and message steps have all reported success.
	 */
	private boolean loginSuccess() {
		if (mIsConnectToQuote && mIsGetChiCangList && mIsGetItems
				&& mIsConnectToMsg) {

			XApplication app = XApplication.getInstance();
			app.dismissProgressDialog();
			// The logout flag is cleared before the main screen opens, and finish removes this
			// activity from the back stack.
			app.setLogout(false);
			app.startActivity(this, SlidingActivity.class);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * The completion flags are left as they are, so steps that already succeeded stay counted.
	 */
	private void loginFailed() {
		XApplication app = XApplication.getInstance();
		app.showToast(R.string.login_failed);
		app.dismissProgressDialog();
	}

	@Override
	public void onTextMessage(JSONObject response) {
		XApplication app = XApplication.getInstance();

		try {
			// The reply only has to contain retCode; its value is not used, and a missing retCode
			// is reported through errorMsg.
			response.getString("retCode");
		} catch (JSONException e) {
			app.errorMsg("LoginActivity", e.toString());
		}

	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onRawTextMessage(byte[] payload) {

	}

	@Override
	public void onBinaryMessage(byte[] payload) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XApplication app = XApplication.getInstance();
		// Only the login-connection handler is removed here; the trade listener added in getItems
		// removes itself after both replies arrive.
		app.getLoginConnection().removeSocketEventHandler(this);
	}

}

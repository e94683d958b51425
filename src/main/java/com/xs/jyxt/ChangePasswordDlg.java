/*
 * Lets the user change either the login password or the account password through the trade
 * connection. Confirm checks three things in turn: the old password is not empty, the new one is
 * not empty, and the confirmation matches. It then checks the trade connection's state, sends a
 * ChangePassword command and shows a progress dialog. A ChangePasswordR reply, handled while the
 * dialog is started, dismisses the progress and either shows the server's message or reports
 * success and closes the dialog. The handler is added in onStart and removed in onStop.
 */
package com.xs.jyxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;

import xs.json.JSONArray;
import xs.json.JSONException;
import xs.json.JSONObject;

public class ChangePasswordDlg extends AlertDialog implements SocketEventListener {

	/**
	 * Sent as pwdType: the login radio button maps to 1, any other selection to 2.
	 */
	private static final int TypeAccount = 2;
	private static final int TypeLogin = 1;
	private static final String TAG = "ChangePasswordDlg";
	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mNewPwdAg;

	/**
	 * The context must be an Activity, because the width calculation below casts it.
	 */
	protected ChangePasswordDlg(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.change_password, null);

		setTitle(R.string.change_password);

		final RadioGroup typeRg = (RadioGroup) view.findViewById(R.id.type);
		typeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching the password type clears all three fields. The fields are assigned
				// further down in this constructor, before any user change can fire this listener.
				mOldPwd.setText("");
				mNewPwd.setText("");
				mNewPwdAg.setText("");
			}
		});

		Button confirmBtn = (Button) view.findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPwd = mOldPwd.getText().toString();
				// The first failing check shows a toast, moves focus to that field and sends
				// nothing.
				if (oldPwd.length() <= 0) {
					Toast.makeText(getContext(), R.string.old_password_empty,
							Toast.LENGTH_SHORT).show();
					mOldPwd.requestFocus();
				} else {
					String newPwd = mNewPwd.getText().toString();
					if (newPwd.length() <= 0) {
						Toast.makeText(getContext(),
								R.string.new_password_empty,
								Toast.LENGTH_SHORT).show();
						mNewPwd.requestFocus();
					} else {
						String newPwdAg = mNewPwdAg.getText().toString();
						if (newPwdAg.compareTo(newPwd) != 0) {
							Toast.makeText(getContext(),
									R.string.new_password_is_not_equal,
									Toast.LENGTH_SHORT).show();
							mNewPwdAg.requestFocus();
						} else {
							XApplication app = XApplication.getInstance();
							Connection connection = app.getTradeConnection();
							// A connection that is still connecting, or that is not connected to
							// the server, gets a toast and no request.
							if (connection.isConnecting()) {
								app.showToast(R.string.reconnecting);
							} else {
								if (!connection.isConnectedToServer()) {
									app.showToast(R.string.network_unavailable);
								} else {
									try {
										JSONObject json = app
												.getBaseCMD(Event.ChangePassword);
										JSONObject data = app
												.getBaseEventData();

										json.put("data", data);
										data.put("action", "1");
										JSONArray array = new JSONArray();

										data.put("children", array);

										JSONObject item = new JSONObject();
										array.put(item);
										// Reads the same type group through the dialog, which
										// finds it after setView.
										RadioGroup rg = (RadioGroup) findViewById(R.id.type);
										item.put("pwdType",
												rg.getCheckedRadioButtonId() == R.id.login ? TypeLogin
														: TypeAccount);
										item.put("newPWD", newPwd);
										item.put("oldPWD", oldPwd);
										item.put("userId", app.getAccountID());
										connection.sendData(json);
									} catch (JSONException e) {
										Log.e(TAG, e.toString());
									}

									// The progress dialog is dismissed only in onTextMessage when
									// the ChangePasswordR reply arrives.
									app.showProgressDialog(getContext());
								}
							}
						}
					}
				}
			}
		});

		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mOldPwd = (EditText) view.findViewById(R.id.old_password);
		mNewPwd = (EditText) view.findViewById(R.id.new_password);
		mNewPwdAg = (EditText) view.findViewById(R.id.new_password_confirm);

		setView(view);

		// The minimum width is 90% of the screen width; for example, a 720-pixel display gives
		// 648.
		view.setMinimumWidth((int) (0.9 * ((Activity) context)
				.getWindowManager().getDefaultDisplay().getWidth()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		XApplication app = XApplication.getInstance();
		app.getTradeConnection().addSocketEventHandler(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		XApplication app = XApplication.getInstance();
		app.getTradeConnection().removeSocketEventHandler(this);
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose(int code, String reason) {

	}

	@Override
	public void onTextMessage(JSONObject json) {
		try {
			String event = json.getString("event");
			// Every trade message reaches this handler, so events other than ChangePasswordR are
			// ignored.
			if (event.compareTo(Event.ChangePasswordR) == 0) {
				XApplication app = XApplication.getInstance();
				app.dismissProgressDialog();
				int result = json.getInt("retCode");
				// A nonzero retCode shows the server's message and leaves the dialog open for
				// another try.
				if (result != 0) {
					Toast.makeText(getContext(),
							json.getString("message"), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getContext(),
							R.string.change_password_success, Toast.LENGTH_SHORT)
							.show();
					dismiss();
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

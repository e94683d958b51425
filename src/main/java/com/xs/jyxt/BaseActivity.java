/*
 * Keeps the app's four socket connections (quote, history, trade and message) alive while a
 * subclass activity is in the foreground. onCreate builds one listener per connection, each of
 * whose onClose goes to close(), and registers a receiver that calls checkConnection when
 * connectivity changes and a network is active. onResume applies the wake and shake preferences,
 * attaches the listeners and reconnects any connection that is down; onPause undoes the wake lock,
 * shake detection and listeners. The trade listener also reacts to same-UID and system-reset
 * events by marking logout and returning the user to the login screen.
 */
package com.xs.jyxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.xs.jyxt.common.ShakeListener;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;

import xs.json.JSONObject;

public class BaseActivity extends Activity implements SocketEventListener {

	private static final String BASE_TAG = "BaseActivity";
	private PowerManager.WakeLock mWakeLock;
	private ShakeListener mShakeListener;

	/**
	 * Per-connection listeners, created in onCreate. They are attached only between onResume and
	 * onPause.
	 */
	protected SocketEventListener mQuoteListener;
	protected SocketEventListener mHisListener;
	protected SocketEventListener mMsgListener;
	protected SocketEventListener mTradeListener;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it also fires while the activity is
	 * paused. A null active network means offline, and no reconnect is tried.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				checkConnection();
				Log.d(BASE_TAG, "reconnect to server when network avaiable");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Acquired in onResume when the keep-wake preference is on, and released in onPause.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, BASE_TAG);

		mQuoteListener = new SocketEventListener() {

			@Override
			public void onOpen() {
			}

			@Override
			public void onTextMessage(JSONObject json) {
			}

			@Override
			public void onRawTextMessage(byte[] payload) {
			}

			@Override
			public void onBinaryMessage(byte[] payload) {
			}

			@Override
			public void onClose(int code, String reason) {
				close(XApplication.getInstance().getQuoteConnection(), code, reason);
			}
		};

		mHisListener = new SocketEventListener() {

			@Override
			public void onOpen() {
			}

			@Override
			public void onTextMessage(JSONObject json) {
			}

			@Override
			public void onRawTextMessage(byte[] payload) {
			}

			@Override
			public void onBinaryMessage(byte[] payload) {
			}

			@Override
			public void onClose(int code, String reason) {
				close(XApplication.getInstance().getHisConnection(), code, reason);
			}
		};

		mTradeListener = new SocketEventListener() {

			@Override
			public void onOpen() {
			}

			@Override
			public void onTextMessage(JSONObject json) {
				String event = json.optString("event");
				// 用户账号在其他地方登录或系统重置
				if (Event.SameUID.compareTo(event) == 0
						|| Event.SysReset.compareTo(event) == 0) {

					// Setting logout before the dialog makes reconnectToServer return early, so no
					// automatic reconnect starts while the user is being sent to login.
					XApplication.getInstance().setLogout(true);

					new AlertDialog.Builder(BaseActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.hint)
							.setMessage(
									Event.SameUID.compareTo(event) == 0 ? R.string.same_uid
											: R.string.sys_reset)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// On OK, this activity finishes, the app logs out, and
											// LoginActivity is started.
											BaseActivity.this.finish();
											XApplication app = XApplication.getInstance();
											app.logout();
											app.startActivity(BaseActivity.this, LoginActivity.class);
										}
									}).show();
				}
			}

			@Override
			public void onRawTextMessage(byte[] payload) {
			}

			@Override
			public void onBinaryMessage(byte[] payload) {
			}

			@Override
			public void onClose(int code, String reason) {
				close(XApplication.getInstance().getTradeConnection(), code, reason);
			}
		};

		mMsgListener = new SocketEventListener() {

			@Override
			public void onOpen() {
			}

			@Override
			public void onTextMessage(JSONObject json) {
			}

			@Override
			public void onRawTextMessage(byte[] payload) {
			}

			@Override
			public void onBinaryMessage(byte[] payload) {
			}

			@Override
			public void onClose(int code, String reason) {
				close(XApplication.getInstance().getMsgConnection(), code, reason);
			}
		};

		IntentFilter filter = new IntentFilter();

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(receiver, filter);

	}

	/**
	 * Called from onResume; removeSocketListener undoes it in onPause, so the listeners are
	 * attached only while the activity is resumed.
	 */
	private void addSocketListener() {
		XApplication app = XApplication.getInstance();
		app.getQuoteConnection().addSocketEventHandler(mQuoteListener);
		app.getHisConnection().addSocketEventHandler(mHisListener);
		app.getTradeConnection().addSocketEventHandler(mTradeListener);
		app.getMsgConnection().addSocketEventHandler(mMsgListener);
	}

	private void removeSocketListener() {
		XApplication app = XApplication.getInstance();
		app.getQuoteConnection().removeSocketEventHandler(mQuoteListener);
		app.getHisConnection().removeSocketEventHandler(mHisListener);
		app.getTradeConnection().removeSocketEventHandler(mTradeListener);
		app.getMsgConnection().removeSocketEventHandler(mMsgListener);
	}

	/**
	 * Null connections are skipped. Each connection that is not connected is handed to
	 * reconnectToServer, which applies the preference, logout and state checks.
	 */
	private void checkConnection() {
		XApplication app = XApplication.getInstance();

		Connection connection = app.getQuoteConnection();
		if (connection != null && !connection.isConnected()) {
			reconnectToServer(connection);
		}

		connection = app.getHisConnection();
		if (connection != null && !connection.isConnected()) {
			reconnectToServer(connection);
		}

		connection = app.getTradeConnection();
		if (connection != null && !connection.isConnected()) {
			reconnectToServer(connection);
		}

		connection = app.getMsgConnection();
		if (connection != null && !connection.isConnected()) {
			reconnectToServer(connection);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The isHeld check matters because releasing a wake lock that is not held throws at
		// runtime.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (mShakeListener != null) {
			mShakeListener.stop();
		}

		removeSocketListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		XApplication app = XApplication.getInstance();
		// Once a shake has set the flag, any BaseActivity that resumes finishes at once, so
		// activities beneath it close one after another.
		if (app.isShaking()) {
			finish();
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// Keep-wake defaults to on.
			if (prefs.getBoolean("pref_key_keep_wake", true)) {
				if (!mWakeLock.isHeld()) {
					mWakeLock.acquire();
				}
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			// Shake handling defaults to off. On first enable the listener is only constructed;
			// later resumes call start() on it. Turning the preference off stops and discards it.
			if (prefs.getBoolean("pref_key_shake_func", false)) {
				if (mShakeListener == null) {
					mShakeListener = new ShakeListener(this);
					mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
						public void onShake() {
							XApplication.getInstance().setShaking(true);
							BaseActivity.this.finish();
						}
					});
				} else {
					mShakeListener.start();
				}
			} else if (mShakeListener != null) {
				mShakeListener.stop();
				mShakeListener = null;
			}

			// Listeners are attached before checkConnection, so events from a reconnect started
			// here reach this activity.
			addSocketListener();
			checkConnection();

		}
	}

	/**
	 * Reached from every per-connection onClose. With auto-connect on (the default) it tries to
	 * reconnect that connection; otherwise it dismisses any progress dialog and shows a
	 * connection-failed toast.
	 */
	public void close(Connection server, int code, String reason) {
		XApplication app = XApplication.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("pref_key_auto_connect", true)) {
			reconnectToServer(server);
		} else {
			app.dismissProgressDialog();
			app.showToast(getString(R.string.connectFailed));
		}
	}

	/**
	 * Logs in to the given connection directly, without the checks in reconnectToServer.
	 */
	public void open(Connection server) {
		XApplication app = XApplication.getInstance();
		app.loginToServer(server);
	}

	/**
	 * Nothing happens when auto-connect is off, the user has logged out, the connection is already
	 * connected or connecting, or the network is down. Otherwise it logs in again. The preference
	 * is checked here too because checkConnection calls this method without going through close.
	 */
	private void reconnectToServer(Connection server) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		XApplication app = XApplication.getInstance();
		if (prefs.getBoolean("pref_key_auto_connect", true)) {
			if (app.isLogout()) {
				return;
			}
			if (!server.isConnectedToServer() && !server.isConnecting() && app.isNetworkConnected()) {
				app.loginToServer(server);
			}
		}
	}

	/**
	 * The activity's own listener methods are empty; the per-connection work is done by the four
	 * listener fields.
	 */
	@Override
	public void onOpen() {
	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onTextMessage(JSONObject json) {
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
	}
}

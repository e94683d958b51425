/*
 * Hosts the main screen: a content fragment in the middle, a function list that slides in from the
 * left and a user center from the right, built only when the application holds a SID. While the
 * activity is resumed, it attaches one listener to each of four server connections (quote, his,
 * trade and msg). Each listener's onClose hands its connection to close(), which goes through
 * reconnectToServer() when auto-connect is on. A connectivity broadcast and every onResume run
 * checkConnection() to restore the same connections. It also applies the keep-awake and shake
 * preferences, and a double back press exits.
 */
package com.xs.jyxt;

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
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.xs.jyxt.common.ShakeListener;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;

import java.util.Date;

import xs.json.JSONObject;

public class SlidingActivity extends SlidingFragmentActivity {
	private static final String TAG = "SlidingActivity";

	/**
	 * Fragment currently shown in content_frame. It is saved under "mContent" in
	 * onSaveInstanceState, restored in onCreate, and compared by class name in switchContent.
	 */
	private Fragment mContent;
	protected Fragment mFrag;
	/**
	 * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
	 * press always toasts.
	 */
	private long mPreBackTime;
	private ShakeListener mShakeListener;
	/**
	 * Created only on the SID path of onCreate, and held from onResume to onPause while the
	 * keep-awake preference is on.
	 */
	private PowerManager.WakeLock mWakeLock;
	protected SocketEventListener mQuoteListener;
	protected SocketEventListener mHisListener;
	protected SocketEventListener mTradeListener;
	protected SocketEventListener mMsgListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a session id the activity finishes straight away. Nulling receiver makes
		// onDestroy skip unregisterReceiver.
		if (XApplication.getInstance().getSID() == null) {
			// the receiver is never registered on this path
			receiver = null;
			finish();
		} else {
			// The false flag writes the defaults from R.xml.configure only if they have not been
			// applied before, so values the user changed are kept.
			PreferenceManager.setDefaultValues(this, R.xml.configure, false);
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					TAG);
			
			SlidingMenu sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setFadeDegree(0.35f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			sm.setMode(SlidingMenu.LEFT_RIGHT);
			sm.setSecondaryMenu(R.layout.menu_frame_two);
			sm.setSecondaryShadowDrawable(R.drawable.shadowright);

			// After recreation the fragment saved by onSaveInstanceState is reused; otherwise the
			// market fragment is the start page.
			if (savedInstanceState != null)
				mContent = getSupportFragmentManager().getFragment(
						savedInstanceState, "mContent");
			if (mContent == null)
				mContent = new MarketFragment();

			// set the Above View
			setContentView(R.layout.content_frame);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mContent).commit();

			// set the Behind View
			setBehindContentView(R.layout.menu_frame);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new FuncListFragment()).commit();
			
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame_two, new UserCenterFragment()).commit();

			// The quote, his and msg listeners react only to onClose, passing their own connection
			// to close(); their other callbacks do nothing.
			mQuoteListener = new SocketEventListener() {

				@Override
				public void onTextMessage(JSONObject payload) {
				}

				@Override
				public void onRawTextMessage(byte[] payload) {
				}

				@Override
				public void onOpen() {
				}

				@Override
				public void onClose(int code, String reason) {
					close(XApplication.getInstance().getQuoteConnection(), code,
							reason);
				}

				@Override
				public void onBinaryMessage(byte[] payload) {
				}
			};

			mHisListener = new SocketEventListener() {

				@Override
				public void onTextMessage(JSONObject payload) {
				}

				@Override
				public void onRawTextMessage(byte[] payload) {
				}

				@Override
				public void onOpen() {
				}

				@Override
				public void onClose(int code, String reason) {
					close(XApplication.getInstance().getHisConnection(), code,
							reason);
				}

				@Override
				public void onBinaryMessage(byte[] payload) {
				}
			};

			mTradeListener = new SocketEventListener() {

				@Override
				public void onTextMessage(JSONObject payload) {
					// A login by the same user elsewhere, or a system reset, ends the session.
					// Logout is flagged first so reconnectToServer stops re-logging in, and the
					// user must confirm before leaving.
					String event = payload.optString("event");
					if (Event.SameUID.compareTo(event) == 0 || Event.SysReset.compareTo(event) == 0) {
						XApplication.getInstance().setLogout(true);
						new AlertDialog.Builder(SlidingActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.hint)
							.setMessage(Event.SameUID.compareTo(event) == 0 ? R.string.same_uid :R.string.sys_reset)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The activity finishes, the app logs out, and then the login
									// screen starts.
									finish();
									XApplication app = XApplication.getInstance();
									app.logout();
									app.startActivity(SlidingActivity.this, LoginActivity.class);
								}
							}).show();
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
					close(XApplication.getInstance().getTradeConnection(), code,
							reason);
				}

				@Override
				public void onBinaryMessage(byte[] payload) {
				}
			};

			mMsgListener = new SocketEventListener() {

				@Override
				public void onTextMessage(JSONObject payload) {
				}

				@Override
				public void onRawTextMessage(byte[] payload) {
				}

				@Override
				public void onOpen() {
				}

				@Override
				public void onClose(int code, String reason) {
					close(XApplication.getInstance().getMsgConnection(), code,
							reason);
				}

				@Override
				public void onBinaryMessage(byte[] payload) {
				}
			};
			
			// Network changes reach checkConnection through receiver. It is registered only here,
			// after the listeners exist.
			IntentFilter intentFilter = new IntentFilter(); 
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(receiver, intentFilter); 
		}
	}
	
	/**
	 * Called from onResume and paired with removeSocketListener in onPause, so socket events reach
	 * this activity only while it is in the foreground.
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
	 * Each of the four connections that exists and is not connected gets a reconnect attempt.
	 * reconnectToServer decides whether a login really starts.
	 */
	private void checkConnection() {
		XApplication app = XApplication.getInstance();
		Connection conn = app.getQuoteConnection();
		if (conn != null && !conn.isConnected())
			reconnectToServer(conn);
		conn = app.getHisConnection();
		if (conn != null && !conn.isConnected())
			reconnectToServer(conn);
		conn = app.getTradeConnection();
		if (conn != null && !conn.isConnected())
			reconnectToServer(conn);
		conn = app.getMsgConnection();
		if (conn != null && !conn.isConnected())
			reconnectToServer(conn);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Undoes what onResume set up: the wake lock and keep-screen-on flag, shake sensing, and
		// then the socket listeners.
		if (mWakeLock.isHeld())
			mWakeLock.release();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		removeSocketListener();
	}
	
	/**
	 * Runs checkConnection only when some network is active. A null NetworkInfo means there is no
	 * connection, so nothing is tried.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
	      public void onReceive(Context context, Intent intent) {  
		    ConnectivityManager connectivityManager = 
		    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		    NetworkInfo info = connectivityManager.getActiveNetworkInfo();  
		    if (info != null) {
		    	checkConnection();
		    }
	      }
	};
	
	protected void onDestroy() {  
	    super.onDestroy();
	    // receiver is null when onCreate finished early without registering it.
	    if (receiver != null) {
	    	unregisterReceiver(receiver);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// When unset, keep-awake defaults to on and shake to off.
		if (prefs.getBoolean("pref_key_keep_wake", true)) {
			if (!mWakeLock.isHeld()) mWakeLock.acquire();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// With shaking turned off, the listener is stopped and dropped, so turning it back on
		// later builds a new one.
		if (prefs.getBoolean("pref_key_shake_func", false)) {
			if (mShakeListener == null) {
				mShakeListener = new ShakeListener(this);
				mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						switchToShakeActivity();
					}
				});
			} else {
				mShakeListener.start();
			}
		} else if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
		
		// The application-level shake flag is cleared before switching, so a pending shake opens
		// its page only once.
		if (XApplication.getInstance().isShaking()) {
			XApplication.getInstance().setShaking(false);
			switchToShakeActivity();
		}
		// Reattaches the listeners removed in onPause, then restores any connection that dropped
		// meanwhile.
		addSocketListener();
		checkConnection();
	}
	
	private void switchToShakeActivity() {
		SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(this);
		// The stored value is a numeric string. For example, "3" parses to 3 and selects
		// XianJiaFragment; an unset preference gives "0", the market page.
		String shakeValue = prefs.getString("pref_key_shake_value", "0");
		Fragment content = null;
		switch (Integer.parseInt(shakeValue)) {
		case 0: 
			content = new MarketFragment();
			break;
		case 1:
			content = new AccountFragment();
			break;
		case 2:
			content = new ChiCangDetailFragment();
			break;
		case 3:
			content = new XianJiaFragment();
			break;
		case 4:
			content = new PingCangFragment();
			break;
		case 5:
			content = new NotificationFragment();
		}
		switchContent(content);
	}
	
	private void reconnectToServer(Connection server) {
		XApplication app = XApplication.getInstance();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A login starts only when all of these hold: auto-connect is on (default true), the user
		// has not logged out, the connection is neither connected nor mid-connect, and the device
		// has network.
		if (prefs.getBoolean("pref_key_auto_connect", true)
				&& !app.isLogout()
				&& !server.isConnectedToServer()
				&& !server.isConnecting()
				&& app.isNetworkConnected())
			app.loginToServer(server);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the current fragment so onCreate can bring it back after the activity is
		// recreated.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	public void switchContent(Fragment fragment) {
		// With the same class name, the current fragment is kept and the menu just closes.
		// Otherwise the new fragment replaces content_frame and becomes mContent.
		if (mContent.getClass().getName() == fragment.getClass().getName())
			getSlidingMenu().showContent();
		else {
			mContent = fragment;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			getSlidingMenu().showContent();
		}
	}

	public void showLeftMenu() {
		getSlidingMenu().showMenu();
	}
	
	public void showRightMenu() {
		getSlidingMenu().showSecondaryMenu();
	}
	
	public void onBackPressed() {
		Date date = new Date();
		long curTime = date.getTime();
		// Two presses within 3000 ms exit the process. For example, a press at 10000 shows the
		// toast; a second press at 12500 (2500 ms later) exits. A second press at 14000 (4000 ms
		// later) toasts again and restarts the window.
		if (curTime - mPreBackTime > 3000) {
			XApplication.getInstance().showToast(getString(R.string.back_press_to_exit));
			mPreBackTime = curTime;
		} else {
			System.exit(0);
		}
	}
	
	/**
	 * Called from each listener's onClose; code and reason are not used. With auto-connect off,
	 * the progress dialog is closed and a connection-failed toast is shown instead.
	 */
	public void close(Connection server, int code, String reason) {
		XApplication app = XApplication.getInstance();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("pref_key_auto_connect", true))
			reconnectToServer(server);
		else {
			app.dismissProgressDialog();
			app.showToast(getString(R.string.connectFailed));
		}
	}
	
	/**
	 * Starts a login on the given connection directly, without the preference and state checks
	 * that reconnectToServer applies.
	 */
	public void open(Connection server) {
		XApplication app = XApplication.getInstance();
		app.loginToServer(server);
	}
}

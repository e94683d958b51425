/*
 * Wraps an autobahn WebSocket connection and fans its callbacks out to a list of
 * SocketEventListener handlers. Outgoing JSON gets the session token added; when the encrypt flag
 * is non-zero it is also encrypted and Base64-encoded before sending. Incoming text is decoded and
 * decrypted the same way when the decrypt flag is set, parsed as JSON and passed to every handler.
 * The token is taken from the LoginSystemR reply. While the socket is open, a Timer posts to a
 * Handler every 60 seconds and the Handler sends an empty text frame; handler adds and removes
 * made during a dispatch are queued until it ends.
 */
package com.xs.jyxt;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.xs.jyxt.common.Crypto;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xs.json.JSONException;
import xs.json.JSONObject;

public class Connection extends WebSocketConnection implements WebSocket.ConnectionHandler {

    public final static int Disconnect = 0;
    public final static int Connecting = 1;
    public final static int Connected = 2;
    
    protected Timer mTimer;

    protected static final String TAG = "Connection";
    /**
     * A non-zero value turns on encryption of outgoing text and decryption of incoming text
     * respectively.
     */
    protected int mIsEncrypt = 0, mIsDecrypt = 0;
    protected boolean mIsConnecting = false;
    protected boolean mIsConnectedToServer = false;

    protected List<SocketEventListener> mSocketEventHandlers = new ArrayList<SocketEventListener>();

    /**
     * Set to this object in the constructor and passed to autobahn in connect, so socket callbacks
     * land in the overrides below.
     */
    protected WebSocket.ConnectionHandler mHandler;
    /**
     * True while a callback loop walks mSocketEventHandlers. While it is set, add and remove go to
     * the two pending lists instead of changing the list being iterated.
     */
    protected boolean mIsOperateHandlers = false;
    protected List<SocketEventListener> mTmpAddSocketEventHandlers = new ArrayList<SocketEventListener>();
    protected List<SocketEventListener> mTmpRemoveSocketEventHandlers = new ArrayList<SocketEventListener>();

    protected String mWsUrl;

    /**
     * Session token from the last LoginSystemR reply. sendData adds it to every outgoing message.
     */
    protected String mToken;

    public Connection() {
        // No URL and no encryption. setUrl must be called before connect.
        this(null, 0);
    }

    /**
     * One flag is used for both directions.
     */
    public Connection(String url, int encrpt) {
        this(url, encrpt, encrpt);
    }

    public Connection(String url, int encrpt, int decrpt) {
        mWsUrl = url;
        setEncrpt(encrpt);
        setDecrpt(decrpt);
        mHandler = this;
    }

    public void setEncrpt(int isEncrpt) {
        mIsEncrypt = isEncrpt;
    }

    public void setDecrpt(int isDecrpt) {
        mIsDecrypt = isDecrpt;
    }

    public void setUrl(String url) {
        mWsUrl = url;
    }

    /**
     * There is no duplicate check, so a handler added twice receives each event twice.
     */
    public void addSocketEventHandler(SocketEventListener handler) {
        if (mIsOperateHandlers) {
            mTmpAddSocketEventHandlers.add(handler);
        } else {
            mSocketEventHandlers.add(handler);
        }
    }

    /**
     * Removes only the first entry that is the same object, so a handler added twice must be
     * removed twice. During a dispatch, the removal is deferred to operateHandlersEnd.
     */
    public void removeSocketEventHandler(SocketEventListener handler) {
        if (!mIsOperateHandlers) {
            for (int i = 0; i < mSocketEventHandlers.size(); i++) {
                if (handler == mSocketEventHandlers.get(i)) {
                    mSocketEventHandlers.remove(i);
                    break;
                }
            }
        } else {
            mTmpRemoveSocketEventHandlers.add(handler);
        }
    }

    /**
     * Returns true when the connect call did not throw. That means the attempt started, not that
     * the socket is open; onOpen or onClose reports the outcome. The timeout is the
     * pref_key_wait_time setting in seconds, default 10, so 10 becomes 10000 ms.
     */
    public boolean connect() {
        try {
            WebSocketOptions webSocketOp = new WebSocketOptions();
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(XApplication.getInstance());
            int overtime = sPref.getInt("pref_key_wait_time", 10) * 1000;
            webSocketOp.setSocketConnectTimeout(overtime);

            this.connect(mWsUrl, mHandler, webSocketOp);
            mIsConnecting = true;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "connnection err: " + e.toString());
            return false;
        }
    }

    /**
     * The token is written into the caller's own object. If encryption fails, the message is
     * logged and dropped, and nothing is sent.
     */
    public void sendData(JSONObject data) {
        try {
            data.put("token", mToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        String text = data.toString();

        if (mIsEncrypt != 0) {
            try {
                text = Base64.encodeToString(new Crypto().encryptWithByteResult("YOUR_CRYPTO_KEY", text), Base64.DEFAULT);
            } catch (Exception e) {
                Log.e(TAG, "app sendTextMessage: " + e.toString());
                return;
            }
        }

        sendTextMessage(text);
    }

    @Override
    public void disconnect() {
        // All handlers are dropped here, so every listener must register again after a disconnect.
        mSocketEventHandlers.clear();
        
        setConnectedToServer(false);
        super.disconnect();
    }

    public WebSocket.ConnectionHandler getHandler() {
        return mHandler;
    }

    public boolean isConnecting() {
        return mIsConnecting;
    }
    
    /**
     * True only when the socket is connected and setConnectedToServer(true) has been called.
     */
    public boolean isConnectedToServer() {
        return isConnected() && mIsConnectedToServer;
    }

    /**
     * Setting true also clears mIsConnecting. Setting false leaves mIsConnecting as it is.
     */
    public void setConnectedToServer(boolean isConnectedToServer) {
        mIsConnectedToServer = isConnectedToServer;
        if (mIsConnectedToServer) {
            mIsConnecting = false;
        }
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
        operateHandlersStart();
        for (int i = 0; i < mSocketEventHandlers.size(); i++) {
            SocketEventListener handler = mSocketEventHandlers.get(i);
            handler.onBinaryMessage(payload);
        }
        operateHandlersEnd();
    }

    @Override
    public void onClose(int code, String reason) {
        operateHandlersStart();
        setConnectedToServer(false);
        mIsConnecting = false;
        
        // Stops the keepalive and drops any tick already queued to the Handler, so no empty frame
        // is sent after close.
        if (mTimer != null) {
            mTimer.cancel();
            handler.removeMessages(1);
            mTimer = null;
        }
        
        for (int i = 0; i < mSocketEventHandlers.size(); i++) {
            SocketEventListener handler = mSocketEventHandlers.get(i);
            handler.onClose(code, reason);
        }
        operateHandlersEnd();
    }

    @Override
    public void onOpen() {
        operateHandlersStart();
        
        // Any earlier timer is cancelled first, so only one keepalive schedule runs at a time.
        if (mTimer != null) {
            mTimer.cancel();
            handler.removeMessages(1);
            mTimer = null;
        }
        
        mTimer = new Timer();
        
        TimerTask task = new TimerTask(){  
  
            @Override
            public void run() {  
                Message message = new Message();     
                message.what = 1;     
                handler.sendMessage(message);        
            }  
          
        };
        // The first tick comes after 60000 ms and then every 60000 ms. The TimerTask runs on the
        // Timer thread, so it only posts message 1, and the send happens on the Handler's thread.
        mTimer.schedule(task, 60000, 60000);  
          
        for (int i = 0; i < mSocketEventHandlers.size(); i++) {
            SocketEventListener handler = mSocketEventHandlers.get(i);
            handler.onOpen();
        }
        operateHandlersEnd();
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
        operateHandlersStart();
        for (int i = 0; i < mSocketEventHandlers.size(); i++) {
            SocketEventListener handler = mSocketEventHandlers.get(i);
            handler.onRawTextMessage(payload);
        }
        operateHandlersEnd();
    }

    @Override
    public void onTextMessage(String payload) {
        // skip empty payloads
        if(payload.length() == 0 || payload.compareTo("\"\"") == 0) {
            // This also skips the literal two-character quoted empty string. The return comes
            // before operateHandlersStart, so the handler flag is untouched for these payloads.
            return;
        }
        
        operateHandlersStart();

        try {
            String recv = payload;
            if (mIsDecrypt != 0) {
                try {
                    byte[] encrypted = Base64.decode(payload, Base64.DEFAULT);
                    recv = new Crypto().decrypt("YOUR_CRYPTO_KEY", encrypted);

                } catch (Exception e) {
                    Log.e(TAG, TAG + ": " + e.toString());
                    // The flag must be reset on this path too, or every later add and remove would
                    // stay queued indefinitely.
                    operateHandlersEnd();
                    return;
                }
            }

            JSONObject response = new JSONObject(recv);

            // A failed retCode is only logged. The response still goes to every handler.
            if (response.getString("retCode").compareTo("0") != 0) {
                Log.e(TAG, response.getString("event") + " error " + response.getString("message"));
            }

            // The token is captured before dispatch, so a handler reacting to the login reply can
            // already send with it. If the data has no token, mToken becomes null.
            if (response.getString("event").compareTo(Event.LoginSystemR) == 0) {
                mToken = response.getJSONObject("data").optString("token", null);
            }

            for (int i = 0; i < mSocketEventHandlers.size(); i++) {
                SocketEventListener handler = mSocketEventHandlers.get(i);
                handler.onTextMessage(response);
            }
        } catch (JSONException e) {
            // A payload that is not JSON, or that lacks retCode or event, reaches no handler.
            Log.e(TAG, "Connection: " + e.toString());
        }
        operateHandlersEnd();
    }

    protected void operateHandlersStart() {
        mIsOperateHandlers = true;
    }

    /**
     * Queued adds are applied before queued removes, so a handler added and removed in the same
     * dispatch ends up removed. The removes run after the flag is cleared, so
     * removeSocketEventHandler takes its direct path.
     */
    protected void operateHandlersEnd() {
        mIsOperateHandlers = false;

        if (mTmpAddSocketEventHandlers.size() > 0) {
            for (int i = 0; i < mTmpAddSocketEventHandlers.size(); i++) {
                mSocketEventHandlers.add(mTmpAddSocketEventHandlers.get(i));
            }
            mTmpAddSocketEventHandlers.clear();
        }

        if (mTmpRemoveSocketEventHandlers.size() > 0) {
            for (int i = 0; i < mTmpRemoveSocketEventHandlers.size(); i++) {
                this.removeSocketEventHandler(mTmpRemoveSocketEventHandlers.get(i));
            }
            mTmpRemoveSocketEventHandlers.clear();
        }
    }
    
    // sends an empty message every time the timer fires
    protected final Handler handler = new Handler(){ 

		// Created when the Connection is constructed, so it is bound to the Looper of the
		// constructing thread, and the empty send runs on that thread.
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
					case 1: 
						sendTextMessage("");
					break; 
				}
			super.handleMessage(msg); 
		} 
  
	}; 
}

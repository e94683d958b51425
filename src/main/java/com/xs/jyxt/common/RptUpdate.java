/*
 * Turns taps and long presses on a view into calls of a callback: a click runs it once, and a long
 * press runs it again every 50 ms until the finger lifts or the gesture is cancelled. The flag
 * mPressed ties the listeners together: the long-click listener sets it, while the touch listener
 * and a NumberFormatException from the callback clear it. Each queued RptRunnable checks the flag
 * before it steps and queues the next one.
 */
package com.xs.jyxt.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.xs.jyxt.R;
import com.xs.jyxt.XApplication;

public class RptUpdate extends Handler {

    /**
     * Pause in milliseconds between repeated steps during a long press.
     */
    private static final long REP_DELAY = 50;

    private Handler repeatUpdateHandler = new Handler();

    private boolean mPressed;
    
    private View mMsgHandleView;
        
    private Runnable mCb;

    public class RptRunnable implements Runnable {

		public void run() {
		    if (mPressed) {
		        step();
		        // Each run queues a fresh runnable on this handler, so stepping repeats until
		        // mPressed is cleared. Only the first run goes through repeatUpdateHandler.
		        postDelayed( new RptRunnable(), REP_DELAY);
		    }
		}
    }

    /**
     * Runs the callback. A field that holds no number, such as a lone ".", ends a long press and
     * warns the user.
     */
    private void step() {
        try {
            mCb.run();
        } catch (NumberFormatException e) {
            mPressed = false;
            XApplication.getInstance().showToast(R.string.priceIsNotANumber);
        }
    }

    public RptUpdate(View msgView, Runnable cb) {
    	this.mMsgHandleView = msgView;
    	this.mCb = cb;
    	
    	mMsgHandleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				step();
			}
			
		});
    	
    	mMsgHandleView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				mPressed = true;
				repeatUpdateHandler.post(new RptRunnable());
				// Handled, so lifting the finger doesn't also click.
				return true;
			}
			
		});
    	mMsgHandleView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
    			
				if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
		            if (mPressed) {
		                mPressed = false;
		            }
		        }
				// Returning false leaves the events to the view, so it still detects the click and
				// the long click.
				return false;
			}
		});
    }
}

/*
 * Static UI helpers: a timestamp string, a dip-to-pixel conversion, a popup holding two wheel
 * pickers, and decimal formatting. The numeric helpers chain: formatDouble renders a value,
 * getDoubleDecimal counts the digits after the '.', and getNumberUnit turns that count into a step
 * size.
 */
package com.xs.jyxt.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.xs.jyxt.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class Utils {
	
	/**
	 * 获取订单的创建时间
	 */
	
	//获取当前系统时间
	public static String getOrderTime(){
		// Uses the device's default time zone and a 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	
	public static int dipToPixel(Context context, int dip) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics());
		// The cast truncates: at density 1.5, 3 dip gives 4.5 and returns 4.
		return (int) px;
	}
	
	public static PopupWindow makePopupWindow(final Context cx, int current1Index,
    	String[] array1, int current2Index, String[] array2, OnWheelChangedListener num1ChangeListener,
    	OnWheelChangedListener num2ChangeListener) {
    	
    	ArrayWheelAdapter<String> adapter;
    	
        LayoutInflater inflater = LayoutInflater.from(cx);
        
        View contentView = inflater.inflate(R.layout.wheel_layout, null);
        
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        	ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.PopupAnimation);
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	
            	boolean ret = false;
            	
            	// Only touches outside the popup dismiss it and are consumed. Other touches return
            	// false, so the wheels still receive them.
            	if (event.getAction() == MotionEvent.ACTION_OUTSIDE
            		) {
                    window.dismiss();
                    ret = true;
                }
            	return ret;
            }
        });
        
	    WheelView quantity1 = (WheelView) contentView.findViewById(R.id.quantity1);
	    adapter = new ArrayWheelAdapter<String>(cx, array1);
		quantity1.setViewAdapter(adapter);
		
	    WheelView quantity2 = (WheelView) contentView.findViewById(R.id.quantity2);
	    adapter = new ArrayWheelAdapter<String>(cx, array2);
		quantity2.setViewAdapter(adapter);
		
		// The starting positions are set before the change listeners are attached, so setting them
		// does not notify those listeners.
		quantity1.setCurrentItem(current1Index);
		quantity2.setCurrentItem(current2Index);
	    quantity1.addChangingListener(num1ChangeListener);
	    quantity2.addChangingListener(num2ChangeListener);
		
	    // Scrolls the tapped item into place with animation. One instance serves both wheels
	    // because it acts on the wheel passed in.
	    OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
	    
	    quantity1.addClickingListener(click);
	    quantity2.addClickingListener(click);
	    
		// The window is returned without being shown; the caller decides where to show it.
		return window;
    }
	
	public static String formatDouble(double d) {
		return formatDouble(d, 2);
	}
	
	public static String formatDouble(double d, int bit) {
		String format;
		
		// A positive bit fixes that many decimal places. For example, bit 2 builds "0.00", so
		// 3.14159 gives "3.14" and 5 gives "5.00". A bit of zero or less uses "#", which rounds to
		// a whole number with DecimalFormat's default half-even rounding.
		if (bit > 0) {
			StringBuffer formatBuffer = new StringBuffer("0.");
			int i;
			for (i = 0; i < bit; i++)
				formatBuffer.append("0");
			format = formatBuffer.toString();
		} else {
			format = "#";
		}
		
		DecimalFormat formater = new DecimalFormat(format);
		return formater.format(d);
	}

	public static int getDoubleDecimal(double d) {
		// Measures the two-place rendering, so for example 1.5 becomes "1.50" and yields 2.
		return getDoubleDecimal(formatDouble(d));
	}
	
	public static int getDoubleDecimal(String dstr) {
		int d = dstr.indexOf('.');
		// For "3.14" the '.' is at index 1 and the length is 4, so 4 - 1 - 1 = 2. A string without
		// a '.', such as "7", gives 0.
		return (d == -1) ? 0 : (dstr.length() - d -1);
	}
	
	public static double getNumberUnit(double current) {
		// A count of 2 gives roughly 0.01 (as a floating-point value), and a count of 0 gives 1.0.
		return Math.pow(0.1, getDoubleDecimal(current));
	}
}

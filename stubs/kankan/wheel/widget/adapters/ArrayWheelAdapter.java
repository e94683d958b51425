// Stand-in for the kankan wheel library (not served): the items a WheelView shows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final Context mContext;
    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    public CharSequence getItemText(int index) {
        return String.valueOf(mItems[index]);
    }
}

/*
 * Lets a chart add, remove by index and broadcast to touch-event listeners.
 */
package com.xs.jyxt.charts.event;

import com.xs.jyxt.charts.view.GridChart;

public interface ITouchEventNotify {
	public void addNotify(ITouchEventResponse res);

	public void removeNotify(int which);

	public void removeAllNotify();

	public void notifyEventAll(GridChart info);
}

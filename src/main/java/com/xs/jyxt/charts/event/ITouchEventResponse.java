/*
 * Callback through which a listener receives the GridChart a touch event came from.
 */
package com.xs.jyxt.charts.event;

import com.xs.jyxt.charts.view.GridChart;

public interface ITouchEventResponse {
	public void notifyEvent(GridChart info);
}

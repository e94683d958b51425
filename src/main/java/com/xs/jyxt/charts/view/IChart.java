/*
 * Marker interface for chart views, declaring no methods.
 */
package com.xs.jyxt.charts.view;

public interface IChart {
}

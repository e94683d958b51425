/*
 * Order type codes as single-character strings, running from "1" to "9" and then "A".
 */
package com.xs.jyxt.stream;

public class OrderType {

    public static final String MarketOpen = "1"; // 市价开仓 1
    public static final String MarketClose = "2"; // 市价平仓 2
    public static final String LimitOrder = "3"; // 限价  3
    public static final String StopOrder = "4"; // 止损    4
    public static final String LimitClose = "5"; // 限价平  5
    public static final String CancelLimit = "6"; // 取消限价 6
    public static final String ModifyOrder = "7"; // 改单
    public static final String ForceClose = "8"; // 强平
    public static final String SystemCancel = "9";
    /**
     * This value is a letter, so order type codes cannot be parsed as integers and must be
     * compared as strings.
     */
    public static final String DeliveryOrder = "A"; // 交收 交割
}

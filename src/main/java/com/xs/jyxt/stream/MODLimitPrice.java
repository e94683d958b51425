/*
 * Plain mutable holder for a limit price, its stopLose and takeProfit values, and two strings.
 */
package com.xs.jyxt.stream;

public class MODLimitPrice {
    public double limitPrice;

    public double stopLose;
    public double takeProfit;


    public String tpStr; // 止盈单
    public String slStr; // 止损单
}

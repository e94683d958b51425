/*
 * Reduces differently formatted trading-day strings to comparable longs by keeping their digits
 * only.
 */
package com.xs.jyxt.util;

public class TradingDayUtil {

    /**
     * Turns a trading day such as "2026-12-16" or "20261216" into a number that orders trading
     * days: its digits read as one number (20261216). A null or digitless day gives 0.
     */
    public static long parse(String tradingDay) {
        String digits = tradingDay == null ? "" : tradingDay.replaceAll("[^0-9]", "");
        // Ordering holds only when all days use the same zero-padded layout; "2026-1-5" gives
        // 202615, not 20260105. Digit runs too long for a long throw NumberFormatException.
        return digits.length() == 0 ? 0 : Long.parseLong(digits);
    }
}

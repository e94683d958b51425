/*
 * Holds the same two validity codes, "1" and "2", as ValidDateType.
 */
package com.xs.jyxt.stream;

public class VaildDateType {
    public static final String OneDay = "1";
    public static final String Persistent = "2"; // 持续性
}

/*
 * Validity codes, "1" for OneDay and "2" for Persistent, kept as strings.
 */
package com.xs.jyxt.stream;

public class ValidDateType {
    public static final String OneDay = "1";
    public static final String Persistent = "2"; // 持续性
}

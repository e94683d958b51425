/*
 * Six COT type codes, the strings "1" through "6", one for each named constant.
 */
package com.xs.jyxt.stream;

public class COTType {
    public static final String Fifo = "1";

    public static final String Lifo = "2";

    public static final String Tpfo = "3";

    public static final String Slfo = "4";

    public static final String Allkl = "5";

    public static final String All = "6";
}

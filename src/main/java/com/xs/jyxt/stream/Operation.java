/*
 * Operation codes "1" to "5", kept as strings and compared with equals.
 */
package com.xs.jyxt.stream;

public class Operation {

    public static final String Add = "1";
    public static final String Modify = "2";
    public static final String Delete = "3";
    public static final String Query = "4";

    public static final String Cancel = "5";
}

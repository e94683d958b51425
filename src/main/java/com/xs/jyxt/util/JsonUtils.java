/*
 * Converts JSON array text into a typed list of any class through fastjson, matching fields by
 * name.
 */
package com.xs.jyxt.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {

    /**
     * Reads a JSON array into objects of the given class, field by field.
     */
    public static <T> List<T> parseList(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}

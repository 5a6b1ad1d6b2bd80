/*
 * Turns JSON text into plain nested HashMaps, ArrayLists and strings. json-simple parses the text,
 * then convert walks the result recursively, so callers read every leaf value as a String.
 */
package com.example.ttouch.pumimaster.utils;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析服务器返回的JSON：对象转为HashMap，数组转为List，其余的值都转为字符串
 */
public class JsonUtil {

    /**
     * Never returns null: a parse error, a top-level array or a top-level scalar all give an empty
     * map.
     */
    public static HashMap<String, Object> parseJsonFinal(String json) {
        try {
            Object value = convert(new JSONParser().parse(json));
            if (value instanceof HashMap) {
                return (HashMap<String, Object>) value;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new HashMap<String, Object>();
    }

    private static Object convert(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Object key : ((Map) value).keySet()) {
                // Keys are turned into strings, and each value is converted in turn, however
                // deeply it is nested.
                map.put(String.valueOf(key), convert(((Map) value).get(key)));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List) value) {
                list.add(convert(item));
            }
            return list;
        }
        // Leaf values become their toString, so the number 12 becomes "12" and true becomes
        // "true"; a JSON null stays null.
        return value == null ? null : value.toString();
    }
}

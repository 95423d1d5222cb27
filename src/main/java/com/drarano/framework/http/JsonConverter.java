/*
 * Converts between trees of HashMap and List values and JSON text using the org.json classes.
 * toJson hands a HashMap to writeMap, which recurses through nested maps and lists while appending
 * to one JSONStringer. fromJson tokenizes a string, and convertJson rebuilds the result as
 * HashMap, ArrayList and boxed primitives. The two directions share no state, and both report
 * failure by returning null.
 */
package com.drarano.framework.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/**
 * Converter to transfer JSON data from object instance, and vise versa.
 *
 */
public final class JsonConverter {

    /**
     * Convert the data map to JSON format.
     *
     * @param data data map
     * @return JSON data
     */
    public static JSONStringer toJson(Object data) {
        JSONStringer jsStr = null;
        if (data != null) {
            try {
                // isInstance accepts HashMap and its subclasses only. A List, any other Map type
                // or a scalar returns null, as does an IllegalStateException thrown from writeMap.
                Class<?> clazz = HashMap.class;
                if (clazz.isInstance(data)) {
                    jsStr = new JSONStringer();
                    jsStr = writeMap(data, jsStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
                jsStr = null;
            }
        }
        return jsStr;
    }

    /**
     * The stringer passed in is returned so that recursive calls append to the same output. Keys
     * are cast to String, so a non-String key raises ClassCastException, which is rethrown below
     * as IllegalStateException.
     */
    private static JSONStringer writeMap(Object obj, JSONStringer js) {
        if (js == null) {
            js = new JSONStringer();
        }
        try {
            HashMap<?, ?> data = (HashMap<?, ?>) obj;
            js.object();
            Set<?> set = data.keySet();
            Iterator<?> iterator = set.iterator();
            while (iterator.hasNext()) {
                Class<?> clazz = HashMap.class;
                Object key = iterator.next();
                Object value = data.get(key);
                if (clazz.isInstance(value)) {
                    js.key((String) key);
                    js = writeMap(value, js);
                } else {
                    clazz = List.class;
                    // List items that are HashMaps recurse into writeMap with no key, because
                    // array elements have none; every other item is written as a plain value. For
                    // example, {"a": [1, {"b": true}]} produces {"a":[1,{"b":true}]}.
                    if (clazz.isInstance(value)) {
                        js.key((String) key);
                        js.array();
                        Iterator<?> item = ((List<?>) value).iterator();
                        while (item.hasNext()) {
                            clazz = HashMap.class;
                            Object itemValue = item.next();
                            if (clazz.isInstance(itemValue)) {
                                js = writeMap(itemValue, js);
                            } else {
                                js.value(itemValue);
                            }
                        }
                        js.endArray();
                    } else {
                        js.key((String) key);
                        js.value(value);
                    }
                }
            }
            js.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping the exception lets it travel up through nested writeMap calls to toJson,
            // which turns the whole result into null.
            throw new IllegalStateException(e);
        }
        return js;
    }

    /**
     * Convert the JSON string to data map.
     *
     * @param jsonStr JSON string
     * @return data map
     */
    public static Object fromJson(String jsonStr) {
        Object data = null;
        // A null or empty string returns null without parsing, as does a JSONException from the
        // tokenizer.
        if (jsonStr != null && jsonStr.length() != 0) {
            try {
                Object object = new JSONTokener(jsonStr).nextValue();
                data = convertJson(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private static Object convertJson(Object obj) {
        Object data = null;
        try {
            // Arrays and objects are rebuilt recursively. Object members are looked up by name
            // from names(), and a JSONObject with no members gives an empty HashMap.
            if (JSONArray.class.isInstance(obj)) {
                JSONArray array = (JSONArray) obj;
                if (array != null) {
                    data = new ArrayList<Object>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        ((List<Object>) data).add(convertJson(array.get(i)));
                    }
                }
            } else if (JSONObject.class.isInstance(obj)) {
                JSONObject jsonObject = (JSONObject) obj;
                if (jsonObject != null) {
                    data = new HashMap<String, Object>();
                    JSONArray array = null;
                    array = jsonObject.names();
                    if (array != null) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            Object name = array.get(i);
                            if (String.class.isInstance(name)) {
                                Object value = jsonObject.get(name.toString());
                                value = convertJson(value);
                                ((HashMap<String, Object>) data).put(name.toString(), value);
                            }
                        }
                    }
                }
            } else if (String.class.isInstance(obj)) {
                data = obj.toString();
            } else if (Integer.class.isInstance(obj)) {
                data = obj;
            } else if (Long.class.isInstance(obj)) {
                data = obj;
            } else if (Boolean.class.isInstance(obj)) {
                data = obj;
            } else if (Double.class.isInstance(obj)) {
                data = obj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

}

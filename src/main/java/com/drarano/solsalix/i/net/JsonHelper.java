/*
 * Converts between nested HashMap and List values and JSON text with org.json. toJson walks a
 * HashMap into a streaming JSONStringer, recursing into nested maps and into lists, and parse
 * reads text into HashMap and ArrayList trees whose leaves are String, Integer, Long, Boolean or
 * Double. Both directions catch exceptions, print them and return null, so callers treat null as
 * nothing to send or nothing to process.
 */
package com.drarano.solsalix.i.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public final class JsonHelper {

    /**
     * Returns null for null input and for any object that is not a HashMap, including other Map
     * types.
     */
    public static JSONStringer toJson(Object object) {
        JSONStringer json = null;
        try {
            if (null != object) {
                if (HashMap.class.isInstance(object)) {
              json =new   JSONStringer();
            json=    JsonHelper.writeMap(object, json);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static JSONStringer writeMap(Object object, JSONStringer json) {
        if (json == null) {
            json = new JSONStringer();
        }
        try {
            HashMap<String, Object> values = (HashMap<String, Object>) object;
            json.object();
            Set<String> keys = values.keySet();
            Iterator<String> iterator = keys.iterator();
            String key = null;
            Object value = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = values.get(key);
                // A nested map gets its key here, and the recursive call opens and closes its own
                // object.
                if (HashMap.class.isInstance(value)) {
                    json.key(key);
                    json = JsonHelper.writeMap(value, json);
                } else if (List.class.isInstance(value)) {
                    json.key(key);
                    json.array();
                    List<Object> list = (List<Object>) value;
                    for (Object item : list) {
                        // Maps inside a list are written as objects; every other item goes to
                        // value as it is.
                        if (HashMap.class.isInstance(item)) {
                            json = JsonHelper.writeMap(item, json);
                        } else {
                            json.value(item);
                        }
                    }
                    json.endArray();
                } else {
                    json.key(key);
                    json.value(value);
                }
            }
            json.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Only a top-level JSON object produces a result; arrays, scalars, empty text and malformed
     * text give null.
     */
    public static Object parse(String jsonString) {
        Object result = null;
        try {
            if (jsonString != null && jsonString.length() != 0) {
                Object json = new JSONTokener(jsonString).nextValue();
                if (JSONObject.class.isInstance(json)) {
                    result = convertJsonValue(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * JSONTokener yields Integer for numbers that fit an int, Long for larger whole numbers and
     * Double otherwise, so 5, 3000000000 and 1.5 come out as those three types; JSON null matches
     * no branch and becomes null.
     */
    private static Object convertJsonValue(Object json) {
        Object result = null;
        try {
            if (JSONArray.class.isInstance(json)) {
                JSONArray array = (JSONArray) json;
                if (array != null) {
                    List<Object> list = new ArrayList<Object>();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        Object item = array.get(i);
                        item = convertJsonValue(item);
                        list.add(item);
                    }
                    result = list;
                }
            } else if (JSONObject.class.isInstance(json)) {
                JSONObject object = (JSONObject) json;
                if (object != null) {
                    Map<String, Object> mapValue = new HashMap<String, Object>();
                    JSONArray keys = object.names();
                    int length = 0;
                    if (keys != null) {
                        length = keys.length();
                    }
                    for (int i = 0; i < length; i++) {
                        Object key = keys.get(i);
                        // Only string names are copied; any other name is skipped.
                        if (String.class.isInstance(key)) {
                            Object value = object.get(key.toString());
                            value = convertJsonValue(value);
                            mapValue.put(key.toString(), value);
                        }
                    }
                    result = mapValue;
                }
            } else if (String.class.isInstance(json)) {
                result = json.toString();
            } else if (Integer.class.isInstance(json)) {
                result = (Integer) json;
            } else if (Long.class.isInstance(json)) {
                result = (Long) json;
            } else if (Boolean.class.isInstance(json)) {
                result = (Boolean) json;
            } else if (Double.class.isInstance(json)) {
                result = (Double) json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}

/*
 * Converts one rule action between its JSON form and its fields. The constructor maps the Fx name
 * to an ActionType, or reads an item key when Fx is an object, then uses valueTypeOf to classify
 * Y. It keeps Y as an integer, as a map plus its first entry, or only as its kind. toJson reverses
 * this: it writes Fx as a name or an object, and picks Y from params first, then the key-value
 * pair, then the encoded kind.
 */
package com.drarano.framework.scene.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.drarano.framework.http.JsonConverter;

public final class Action {
    public enum ActionType {
        None,
        Camera,
        Record,
        Snapshot,

        Light,
        Light1,
        Light2,
        Switch,
        Switch1,
        Switch2,

        Notify,
        Notification;

        private static ActionType[] all = values();
    }

    public enum ActionValueType {
        On, Off, Once, Valued, Object,
    }

    /**
     * Null only for actions made by the no-argument constructor; the JSON constructor always sets
     * it, to None when Fx matches no name.
     */
    private ActionType type;
    private boolean fake;
    private boolean ignored;

    /**
     * Holds Y only when valueType is Valued; otherwise it stays 0.
     */
    private int intValue;
    public String key;
    public Object value;
    public HashMap<String, Object> params;
    public ItemKey itemKey;
    /**
     * Null for actions from the no-argument constructor or when the item key could not be read;
     * encodeValue then returns null.
     */
    public ActionValueType valueType;

    public Action() {
    }

    public Action(JSONObject data) {
        String Fx = data.optString("Fx");
        // Matching is exact and case-sensitive; a missing Fx reads as an empty string and so maps
        // to None.
        type = Fx.equals("camera") ? ActionType.Camera :
                Fx.equals("record") ? ActionType.Record :
                        Fx.equals("snapshot") ? ActionType.Snapshot :
                                Fx.equals("light") ? ActionType.Light :
                                        Fx.equals("light1") ? ActionType.Light1 :
                                                Fx.equals("light2") ? ActionType.Light2 :
                                                        Fx.equals("switch") ? ActionType.Switch :
                                                                Fx.equals("switch1") ? ActionType.Switch1 :
                                                                        Fx.equals("switch2") ? ActionType.Switch2 :
                                                                                Fx.equals("notify") ? ActionType.Notify :
                                                                                    Fx.equals("notification") ? ActionType.Notification :
                                                                                        ActionType.None;
        // Any Fx that is not a known name lands here, including one that is an object, and its
        // setting becomes itemKey. If Fx is not an object, the call inside the try throws,
        // valueType stays null, and no value is read.
        if (type.equals(ActionType.None)) {
            JSONObject Fxs = data.optJSONObject("Fx");
            try {
                JSONObject s = Fxs.optJSONObject("setting");
                itemKey = new ItemKey(s);
                valueType = valueTypeOf(data.opt("Y"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            valueType = valueTypeOf(data.opt("Y"));
        // optInt also converts a numeric string, so Y "25" gives 25, while a non-numeric string
        // such as "dim", which is classified Valued, gives 0.
        if (valueType == ActionValueType.Valued)
            intValue = data.optInt("Y");
        // This branch reads Y only when it is a JSON object. params keeps the whole map, while
        // key and value keep only the first entry, if there is one.
        if (valueType == ActionValueType.Object && data.optJSONObject("Y") != null) {
            JSONObject object = data.optJSONObject("Y");
            // The map comes from JsonConverter; if it is not a HashMap, params stays null and
            // toJson falls back on the first entry.
            Object _parms = JsonConverter.fromJson(object.toString());
            if (_parms instanceof HashMap)
                params = (HashMap<String, Object>) _parms;
            Iterator<String> s = object.keys();
            if (s.hasNext()) {
                key = s.next();
                try {
                    value = object.get(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Missing flags read as false, and toJson writes each one only when it is true.
        ignored = data.optBoolean("Ignore");
        fake = data.optBoolean("Fake");
    }

    /**
     * toJson uses this pair only while params is null, because params overwrites Y.
     */
    public final void putValue(String _key, Object _value) {
        key = _key;
        value = _value;
    }

    /**
     * Inverse of the constructor's Fx mapping; None yields null, so no Fx name is written.
     */
    private static String typeName(ActionType type) {
        switch (type) {
            default:
            case None:
                return null;

            case Camera:
                return "camera";
            case Record:
                return "record";
            case Snapshot:
                return "snapshot";

            case Light:
                return "light";
            case Light1:
                return "light1";
            case Light2:
                return "light2";

            case Switch:
                return "switch";
            case Switch1:
                return "switch1";
            case Switch2:
                return "switch2";

            case Notify:
                return "notify";
            case Notification:
                return "notification";
        }
    }

    /**
     * Strings "on", "off" and "once" get their own kinds, and any other string is Valued. An
     * Integer is Valued too. Null from a missing Y, a decimal such as 2.5 or a JSON object falls
     * to Object.
     */
    private static ActionValueType valueTypeOf(Object value) {
        if (value instanceof String) {
            String y = (String) value;
            return y.equals("on") ? ActionValueType.On :
                    y.equals("off") ? ActionValueType.Off :
                            y.equals("once") ? ActionValueType.Once :
                                    ActionValueType.Valued;
        } else if (value instanceof Integer)
            return ActionValueType.Valued;
        else
            return ActionValueType.Object;
    }

    /**
     * An action parsed from an unknown Fx string such as "foo" has no type name, itemKey or
     * valueType, so it comes back as Fx {} with no Y.
     */
    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            if (type != null && typeName(type) != null && !typeName(type).isEmpty()) {
                data.put("Fx", typeName(type));
            }
            // An item key replaces any Fx name put just above, so the object form wins.
            if (itemKey != null) {
                JSONObject Fxs = new JSONObject();
                JSONObject s = itemKey.toJson();
                if (s != null)
                    Fxs.put("setting", s);
                data.put("Fx", Fxs);
            } else if (!data.has("Fx")) {
                data.put("Fx", new JSONObject());
            }
            // Writes the kind of Y first; the params or key-value branch below overwrites it when
            // either is set.
            if (encodeValue() != null) data.put("Y", encodeValue());
            if (ignored) data.put("Ignore", true);
            if (fake) data.put("Fake", true);
            if (params != null)
                data.put("Y", new JSONObject(params));
            else if (key != null && value != null) {
                JSONObject valueObj = new JSONObject();
                valueObj.put(key, value);
                data.put("Y", valueObj);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return data;
    }

    /**
     * Object and a null valueType both yield null, so toJson omits Y unless params or the pair
     * supply it.
     */
    private Object encodeValue() {
        if (valueType != null) {
            switch (valueType) {
                case On:
                    return "on";
                case Off:
                    return "off";
                case Once:
                    return "once";
                case Valued:
                    return intValue;
            }
        }
        return null;
    }
}

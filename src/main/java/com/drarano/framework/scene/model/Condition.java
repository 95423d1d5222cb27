/*
 * Converts one rule condition between JSON and its fields. The constructor maps X to a
 * ConditionType, or reads an item key from the status object inside X, and maps op to a
 * ComparisonOperator. It then sorts Y into a string list for arrays, a field and value for
 * objects, or a bare value otherwise. toJson rebuilds X, op and Y from those same fields in
 * reverse. parseTime and dateFormat serve Scene, which reads time and date conditions.
 */
package com.drarano.framework.scene.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Condition {
    public enum ConditionType {
        None, Time, Weekday, Date,
        Temperature, Humidity,
        Lux, CO2, Noise,
        Motion, Loudness, Panel,
        BluetoothTag,
    }

    /**
     * Plus, Minus, ChangeTo and In are written as "+", "-", "to" and "in"; None is written as an
     * empty op.
     */
    public enum ComparisonOperator {
        None, Equal, NotEqual, GreaterThan, GreaterOrEqual, LessThan, LessThanOrEqual, Plus, Minus, ChangeTo, In,
    }

    /**
     * None both for an unknown X string and for an X object; only itemKey tells these apart.
     */
    public ConditionType type;
    public ComparisonOperator operator;
    /**
     * The single operand; null when Y was an array, missing, or an empty object.
     */
    public Object value;

    public String name = "";
    private String photoIndex = "";

    /**
     * Key of a Y object; set only by the object branch or by callers, and when set, toJson writes
     * Y back as an object.
     */
    public String field;
    public ItemKey itemKey;
    /**
     * Non-null only when Y was an array or a caller set it; toJson then writes it in preference to
     * value.
     */
    public ArrayList<String> values;

    public Condition() {
    }

    public Condition(JSONObject data) {
        String x = data.optString("X");
        // Names are exact and case-sensitive; a missing X reads as an empty string and maps to
        // None.
        type = x.equals("time") ? ConditionType.Time :
                x.equals("day") ? ConditionType.Weekday :
                        x.equals("date") ? ConditionType.Date :
                                x.equals("temp") ? ConditionType.Temperature :
                                        x.equals("hum") ? ConditionType.Humidity :
                                                x.equals("illum") ? ConditionType.Lux :
                                                        x.equals("co2_dnsty") ? ConditionType.CO2 :
                                                                x.equals("bg_noise") ? ConditionType.Noise :
                                                                        x.equals("motion") ? ConditionType.Motion :
                                                                                x.equals("loudness") ? ConditionType.Loudness :
                                                                                        x.equals("panel") ? ConditionType.Panel :
                                                                                            x.equals("bttag") ? ConditionType.BluetoothTag :
                                                                                                ConditionType.None;
        // An X that is an object rather than a known name maps to None here and supplies status
        // from its status member. A missing X object leaves itemKey null.
        if (type.equals(ConditionType.None)) {
            JSONObject Xs = data.optJSONObject("X");
            // An X that is neither a known name nor an object leaves type None and itemKey null,
            // and toJson then omits X.
            if (Xs != null) {
                try {
                    JSONObject s = Xs.optJSONObject("status");
                    itemKey = new ItemKey(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A missing or unknown op maps to None, which toJson writes as an empty string.
        String op = data.optString("op");
        operator = op.equals("eq") ? ComparisonOperator.Equal :
                op.equals("ne") ? ComparisonOperator.NotEqual :
                        op.equals("gt") ? ComparisonOperator.GreaterThan :
                                op.equals("ge") ? ComparisonOperator.GreaterOrEqual :
                                        op.equals("lt") ? ComparisonOperator.LessThan :
                                                op.equals("le") ? ComparisonOperator.LessThanOrEqual :
                                                        op.equals("+") ? ComparisonOperator.Plus :
                                                                op.equals("-") ? ComparisonOperator.Minus :
                                                                        op.equals("to") ? ComparisonOperator.ChangeTo :
                                                                                op.equals("in") ? ComparisonOperator.In :
                                                                                        ComparisonOperator.None;

        // Array operands become strings in values and field stays null, so toJson writes them back
        // as a bare array.
        JSONArray array = data.optJSONArray("Y");
        if (array != null) {
            values = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optString(i));
            }
        } else {
            // A JSONObject Y is split into field and value; any other non-array Y, including null,
            // is kept as it is.
            if (JSONObject.class.isInstance(data.opt("Y"))) {
                JSONObject value = (JSONObject) data.opt("Y");
                HashMap<String, Object> dict = new HashMap<>();
                // Drains the object key by key; the last key read becomes this condition's field.
                while (value.keys().hasNext()) {
                    field = value.keys().next();
                    try {
                        dict.put(field, value.get(field));
                        value.remove(field);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Of a multi-key object only one entry survives in field and value; the map itself
                // is discarded.
                if (dict.size() > 0)
                    this.value = dict.get(field);
            } else
                this.value = data.opt("Y");
        }
        // Any JSON value is kept as text through toString, so a numeric name 5 becomes "5"; a
        // missing name keeps the empty default.
        Object nameObj = data.opt("name");
        if (nameObj != null)
            name = nameObj.toString();
        Object photoIndexObj = data.opt("photo_index");
        if (photoIndexObj != null)
            photoIndex = photoIndexObj.toString();
    }

    /**
     * "07:30" gives 7 * 60 + 30 = 450 minutes after midnight. Parts after the second are ignored,
     * so "07:30:15" also gives 450. A value without a colon throws ArrayIndexOutOfBoundsException,
     * and a non-numeric part throws NumberFormatException.
     */
    public static int parseTime(String v) {
        String[] shardArray = v.split(":");
        return Integer.parseInt(shardArray[0]) * 60 + Integer.parseInt(shardArray[1]);
    }

    /**
     * Builds a new formatter on each call, so callers never share one instance. The pattern is a
     * year-month-day stamp, a dash, then 24-hour hours and minutes, read in the default time zone.
     */
    public static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyyMMdd-HH:mm", Locale.getDefault());
    }

    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // When itemKey is set, it takes precedence over type for X.
            if (itemKey != null) {
                JSONObject Xs = new JSONObject();
                Xs.put("status", itemKey.toJson());
                data.put("X", Xs);
            } else {
                String x = null;
                // type must be non-null here. The JSON constructor always sets it, but a
                // no-argument condition with neither type nor itemKey makes this switch throw
                // NullPointerException, which the JSONException handler does not catch.
                switch (type) {
                    default:
                    case None:
                        break;
                    case Time:
                        x = "time";
                        break;
                    case Weekday:
                        x = "day";
                        break;
                    case Date:
                        x = "date";
                        break;

                    case Temperature:
                        x = "temp";
                        break;
                    case Humidity:
                        x = "hum";
                        break;

                    case Lux:
                        x = "illum";
                        break;
                    case CO2:
                        x = "co2_dnsty";
                        break;
                    case Noise:
                        x = "bg_noise";
                        break;

                    case Motion:
                        x = "motion";
                        break;
                    case Loudness:
                        x = "loudness";
                        break;
                    case Panel:
                        x = "panel";
                        break;
                    case BluetoothTag:
                        x = "bttag";
                        break;
                }
                // For None, x is null, and JSONObject.put with a null value removes the key, so X
                // is left out.
                data.put("X", x);
            }
            String op = null;
            // op is always written, as an empty string when operator is null or None.
            if (operator == null) {
                op = "";
            } else {
                switch (operator) {
                    default:
                    case None:
                        op = "";
                        break;
                    case Equal:
                        op = "eq";
                        break;
                    case NotEqual:
                        op = "ne";
                        break;
                    case GreaterThan:
                        op = "gt";
                        break;
                    case GreaterOrEqual:
                        op = "ge";
                        break;
                    case LessThan:
                        op = "lt";
                        break;
                    case LessThanOrEqual:
                        op = "le";
                        break;
                    case Plus:
                        op = "+";
                        break;
                    case Minus:
                        op = "-";
                        break;
                    case ChangeTo:
                        op = "to";
                        break;
                    case In:
                        op = "in";
                        break;
                }
            }
            data.put("op", op);
            // Y follows values, then field, then value. A parsed array has field null and goes out
            // bare; the field-wrapped array arises only when a caller sets both. A null value with
            // neither field nor values drops Y, since put with null removes the key.
            if (values != null) {
                JSONArray array = new JSONArray();
                for (String v : values) {
                    array.put(v);
                }
                if (field != null) {
                    JSONObject valueObj = new JSONObject();
                    valueObj.put(field, array);
                    data.put("Y", valueObj);
                }
                else
                    data.put("Y", array);
            } else if (field != null) {
                JSONObject valueObj = new JSONObject();
                valueObj.put(field, value);
                data.put("Y", valueObj);
            } else
                data.put("Y", value);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return data;
    }
}

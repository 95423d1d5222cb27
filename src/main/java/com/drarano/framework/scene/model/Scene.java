/*
 * Holds one scene: its id, name, icon type, description and rules, plus values drawn from its
 * scene-level conditions. The JSON constructor parses the rules through Rule, then scans the
 * conditions. A time-equals condition sets order and marks the scene timed, and date bounds set
 * startDate and endDate. SceneGroup uses timed and order, through SceneOrderComparator, to sort
 * scenes. toJson writes the rules back and rebuilds the conditions only from the date bounds.
 */
package com.drarano.framework.scene.model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Scene {
    public String id;
    public String name;
    public String type = "Others";
    public String description;
    public ArrayList<Rule> rules;
    /**
     * Start time in minutes of the local day; stays 0 for scenes without a time-equals condition.
     */
    int order;
    private Date startDate;
    private Date endDate;
    boolean timed = false;

    /**
     * Gives a fresh random id; rules stays null, which toJson writes as an empty array.
     */
    public Scene() {
        id = UUID.randomUUID().toString();
    }

    /**
     * The JSON must carry both a rules array and a conditions array; a missing one is null and the
     * loop throws NullPointerException. The icon key fills type, replacing the "Others" default,
     * and gives an empty string when absent.
     */
    public Scene(JSONObject data) {
        id = data.optString("scene_id");
        name = data.optString("name");
        description = data.optString("description");
        type = data.optString("icon");
        rules = parseRules(data.optJSONArray("rules"));
        JSONArray conditions = data.optJSONArray("conditions");
        parseConditions(conditions);
    }

    private static ArrayList<Rule> parseRules(JSONArray array) {
        ArrayList<Rule> rules = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.optJSONObject(i);
            Rule rule = new Rule(data);
            rules.add(rule);
        }
        return rules;
    }

    /**
     * Only time-equals conditions and date conditions with ge or le are used; all others are read
     * and dropped. A later match of the same kind overwrites an earlier one.
     */
    private void parseConditions(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.optJSONObject(i);
            Condition c = new Condition(data);
            if (c.type == Condition.ConditionType.Time &&
                    c.operator == Condition.ComparisonOperator.Equal) {
                // Start time in minutes of the day, shifted by the local time zone offset.
                int offset = TimeZone.getDefault().getOffset(15L);
                // For "22:00" under a nine-hour offset, 1320 plus 32400000 / 60000 = 540 gives
                // 1860, which the wrap below turns into 420. The value must be a String in
                // hours:minutes form.
                int minutes = Condition.parseTime((String) c.value) + offset / 60000;
                // A result past one day wraps back once: 1500 becomes 60, and 1440 becomes 0. One
                // before the day's start wraps forward: -60 becomes 1380.
                if (minutes > 1440) {
                    minutes -= 1440;
                } else if (minutes == 1440)
                    minutes = 0;
                else if (minutes < 0)
                    minutes += 1440;
                order = minutes;
                timed = true;
            } else if (c.type == Condition.ConditionType.Date) {
                try {
                    // The value must be a String in the dateFormat pattern. An unparsable string
                    // is logged and leaves that bound unset, but a non-String value throws
                    // ClassCastException, which is not caught.
                    if (c.operator == Condition.ComparisonOperator.GreaterOrEqual)
                        startDate = Condition.dateFormat().parse((String) c.value);
                    else if (c.operator == Condition.ComparisonOperator.LessThanOrEqual)
                        endDate = Condition.dateFormat().parse((String) c.value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A time condition read by the constructor is not written back; only startDate and endDate
     * become conditions here, as Date conditions with ge and le.
     */
    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("scene_id", this.id);
            data.put("name", this.name);
            // putOpt skips a null description or type, while put drops name when it is null.
            data.putOpt("description", description);
            data.putOpt("icon", this.type);
            JSONArray array = new JSONArray();
            if (this.rules != null) {
                for (Rule rule : this.rules) {
                    array.put(rule.toJson());
                }
            }
            data.put("rules", array);
            array = new JSONArray();
            if (startDate != null) {
                Condition startCondition = new Condition();
                startCondition.type = Condition.ConditionType.Date;
                startCondition.operator = Condition.ComparisonOperator.GreaterOrEqual;
                startCondition.value = Condition.dateFormat().format(startDate);
                array.put(startCondition.toJson());
            }
            if (endDate != null) {
                Condition endCondition = new Condition();
                endCondition.type = Condition.ConditionType.Date;
                endCondition.operator = Condition.ComparisonOperator.LessThanOrEqual;
                endCondition.value = Condition.dateFormat().format(endDate);
                array.put(endCondition.toJson());
            }
            data.put("conditions", array);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Orders timed scenes by start minute, earliest first: orders 420 and 60 give 360, so 60 comes
     * first. Both values stay within about a day, so the subtraction cannot overflow.
     */
    public static final class SceneOrderComparator implements Comparator {
        @Override
        public final int compare(Object object1, Object object2) {
            Scene s1 = (Scene) object1;
            Scene s2 = (Scene) object2;
            return s1.order - s2.order;
        }
    }
}

/*
 * Holds three optional integers, idx, type and uid, and maps them to and from JSON. The getters
 * return 0 for an unset field. toJson returns null when uid and type are both unset, and otherwise
 * writes the fields in a shape chosen by type.
 */
package com.drarano.framework.scene.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemKey {
    private Integer idx;
    private Integer type;
    private Integer uid;

    public ItemKey() {
    }

    public ItemKey(int idx, int type, int uid) {
        this.idx = idx;
        this.type = type;
        this.uid = uid;
    }

    /**
     * With a non-null object, optInt turns missing or non-numeric keys into 0, so all three fields
     * get set; a null object leaves them null.
     */
    public ItemKey(JSONObject json) {
        if (json != null) {
            try {
                this.uid = json.optInt("uid");
            } catch (Exception e) {
            }
            try {
                this.type = json.optInt("type");
            } catch (Exception e) {
            }
            try {
                this.idx = json.optInt("idx");
            } catch (Exception e) {
            }
        }
    }

    public final Integer getIdx() {
        return this.idx == null ? Integer.valueOf(0) : this.idx;
    }

    public final Integer getType() {
        return this.type == null ? Integer.valueOf(0) : this.type;
    }

    public final Integer getUid() {
        return this.uid == null ? Integer.valueOf(0) : this.uid;
    }

    public final JSONObject toJson() {
        JSONObject json = null;
        try {
            // Setting only idx is not enough to produce output, so the method returns null.
            if (!(this.uid == null && this.type == null)) {
                json = new JSONObject();
                // Type 768 is written without uid and idx.
                if (this.type == null || this.type.intValue() != 768) {
                    json.put("uid", this.uid);
                    json.put("type", this.type);
                    json.put("idx", this.idx);
                } else {
                    json.put("type", this.type);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner classes except PushEntry are not static, so each one can only be created through a
 * SceneCache instance, as these field initializers do. entry is one push registration of the
 * account's user service (the reply's "entry" object).
 */
public final class SceneCache {
    public SceneRecord record = new SceneRecord();
    public EventSetting setting = new EventSetting();
    public PushEntry entry = new PushEntry();

    public static final class PushEntry {
        public String id = "";
        public String deviceId = "";
        public int state = 0;
        public String platform = "";
    }

    public final class SceneRecord {
        public String id = "";
        public String label = "";
        public int count = 0;
        public String note = "";
        ScheduleState state = new ScheduleState();
    }

    public final class ScheduleState {
        boolean active = false;
        ScheduleSlots slots = new ScheduleSlots();
    }

    public final class ScheduleSlots {
        boolean enabled = false;
        boolean repeat = false;
        List<Integer> days = new ArrayList<Integer>();
    }

    /**
     * These defaults apply until assigned; delay and interval start at 0.
     */
    public final class EventSetting {
        public String name = "";
        public String type  = "cnvr-event-free";
        public int    level = 7;
        public long   delay = 0;
        public long   interval = 0;
        public int    mode = 0;
    }
}

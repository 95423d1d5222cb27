package com.drarano.framework.scene.model;

import java.util.List;

/**
 * hasMore and items start null; check before use.
 */
public final class ReminderList {
    public Boolean hasMore;
    public List<Reminder> items;
}

/*
 * Session with start and end times at 0, a title, a description and a nullable id list.
 */
package com.drarano.framework.scene.model;

import java.util.List;

public final class Session {
    public long startTime = 0;
    public long endTime = 0;
    public String title = "";
    public String description = "";
    public List<Integer> ids;
}

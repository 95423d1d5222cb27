/*
 * Titled task with start and end times, a done flag and a nullable step list.
 */
package com.drarano.framework.scene.model;

import java.util.List;

public final class Task {
    public String title = "";
    public long startTime = 0;
    public long endTime = 0;
    public boolean done = false;
    public List<Step> steps;
}

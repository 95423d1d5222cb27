/*
 * Named section holding a list of scene cache items that starts empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class Section {
    public String name = "";
    public List<SceneCache> items = new ArrayList<>();
}

/*
 * Named, described subcategory with a list of integer item ids that starts empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class Subcategory {
    public String name = "";
    public String description = "";
    public List<Integer> itemIds = new ArrayList<>();
}

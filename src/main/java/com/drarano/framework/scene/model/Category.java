/*
 * Named category holding a list of subcategories that starts empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class Category {
    public String name = "";
    public List<Subcategory> items = new ArrayList<>();
}

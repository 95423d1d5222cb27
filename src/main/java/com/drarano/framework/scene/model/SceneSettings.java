/*
 * Plain scene settings: name, description and display fields such as icon, color, theme and
 * background. It also has enabled and hidden flags defaulting to false, and lists of device ids,
 * scene ids, categories and subcategories.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class SceneSettings {
    public String name = "";
    public String description = "";
    public Boolean enabled = false;
    public String icon = "";
    public String color = "";
    public String theme = "";
    public String background = "";
    public Boolean hidden = false;
    public List<Integer> deviceIds = new ArrayList<Integer>();
    public List<Integer> sceneIds = new ArrayList<Integer>();
    public List<Subcategory> subcategories = new ArrayList<Subcategory>();
    public List<Category> categories = new ArrayList<Category>();
}

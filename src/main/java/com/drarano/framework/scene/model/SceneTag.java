/*
 * Plain tag with a name, a color and a list of item strings.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class SceneTag {
    public String name = "";
    public String color = "";
    public List<String> items = new ArrayList<>();
}

/*
 * Holds a list of sections, starting as an empty list.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class SectionList {
    public List<Section> sections = new ArrayList<>();
}

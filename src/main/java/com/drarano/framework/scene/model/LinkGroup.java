/*
 * Titled list of links, initially empty, with a package-private version field set to 2.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class LinkGroup {
    public String title = "";
    int version = 2;
    public List<Link> links = new ArrayList<>();
}

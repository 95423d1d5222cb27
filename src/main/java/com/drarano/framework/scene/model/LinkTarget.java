/*
 * Link destination as scheme, host and path strings, plus a package-private scene action starting
 * null.
 */
package com.drarano.framework.scene.model;

public final class LinkTarget {
    public String scheme = "";
    public String host = "";
    public String path = "";
    SceneStub action = null;
}

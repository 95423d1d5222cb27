/*
 * Key and value strings, both starting empty, with no logic.
 */
package com.drarano.framework.scene.model;

public final class StringPair {
    public String key = "";
    public String value = "";
}

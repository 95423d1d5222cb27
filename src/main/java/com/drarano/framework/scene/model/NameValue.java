/*
 * Pair of a string key and a string value, each empty by default.
 */
package com.drarano.framework.scene.model;

public final class NameValue {
    public String key = "";
    public String value = "";
}

/*
 * String key-value pair; both parts default to an empty string.
 */
package com.drarano.framework.scene.model;

public final class KeyValue {
    public String key = "";
    public String value = "";
}

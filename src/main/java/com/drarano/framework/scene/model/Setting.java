/*
 * Setting with name, value and description, numeric id, type, channel and index, a type name and
 * JSON text.
 */
package com.drarano.framework.scene.model;

public final class Setting {
    public String name;
    public String value = "";
    public String description = "";
    public Integer id;
    public Integer type;
    public Integer channel;
    public Integer index;
    public String typeName;
    public String json;
}

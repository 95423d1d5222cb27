/*
 * Contact details of name, phone and email, each defaulting to an empty string.
 */
package com.drarano.framework.scene.model;

public final class Contact {
    public String name = "";
    public String phone = "";
    public String email = "";
}

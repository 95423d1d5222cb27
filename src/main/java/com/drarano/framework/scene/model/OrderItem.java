package com.drarano.framework.scene.model;

/**
 * An entry of ListPage.items; no caller reads a field of it yet.
 */
public final class OrderItem {
}

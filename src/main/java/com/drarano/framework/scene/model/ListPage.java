/*
 * One page of order items, with page number, size and more flag.
 */
package com.drarano.framework.scene.model;

import java.util.List;

public final class ListPage {
    public List<OrderItem> items;
    public int page;
    public int pageSize;
    public boolean hasMore;
}

/*
 * Pairs a title with its recordings; compareTo compares the other title to this one, so sorting
 * orders groups by title in descending order.
 */
package com.solsalix.unify.fragment.policyadapter;

import com.drarano.framework.scene.model.Recording;

import java.util.List;

public final class SortableGroup implements Comparable {
    public String title;
    public List<Recording> entries;

    @Override
    public final int compareTo(Object o) {
        return ((SortableGroup) o).title.compareTo(title);
    }
}

package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of an enabled flag and a clip bookmark list, empty at first.
 */
public final class SceneBundle {
    public boolean enabled = false;
    public List<ClipBookmark> bookmarks = new ArrayList<ClipBookmark>();
}

package com.drarano.framework.scene.model;

/**
 * A bookmark of SceneBundle.bookmarks; no caller reads a field of it yet.
 */
public final class ClipBookmark {
}

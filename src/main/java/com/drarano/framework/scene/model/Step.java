package com.drarano.framework.scene.model;

/**
 * A step of Task.steps; no caller reads a field of it yet.
 */
public final class Step {
}

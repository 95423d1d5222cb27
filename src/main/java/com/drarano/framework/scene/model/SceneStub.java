/*
 * Empty final class with no fields or methods.
 */
package com.drarano.framework.scene.model;

public final class SceneStub {
}

/*
 * Set of preset integer limits and sizes; each field starts at a fixed default and can be
 * reassigned.
 */
package com.drarano.framework.scene.model;

public final class DefaultLimits {
    public int minCount = 2;
    public int maxCount = 31;
    public int threshold = 70;
    public int retryCount = 4;
    public int batchSize = 3;
    public int pageSize = 4;
    public int depth = 5;
}

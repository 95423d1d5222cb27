package com.drarano.framework.scene.model;

/**
 * Cloud-storage usage of a plan (checkUsage, 1611), sizes in kB.
 */
public final class UsageInfo {
    public long totalSize;
    public long usedSize;
}

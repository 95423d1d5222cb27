/*
 * Plain record task holding id and path, defaulting to standrad mode and failed status.
 */
package com.drarano.framework.scene.model;

public final class RecordTask {
    public String id = "";
    public RecordTypes.RecordMode mode = RecordTypes.RecordMode.standrad;
    public RecordTypes.TaskStatus status = RecordTypes.TaskStatus.failed;
    public String path = "";
}

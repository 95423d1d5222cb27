/*
 * Enums for recording mode and task status. Each constant carries an integer code: 0 and 1 for the
 * modes, and 0, 1 and -1 for the statuses.
 */
package com.drarano.framework.scene.model;

public final class RecordTypes {
    public enum RecordMode {
        standrad(0),
        timelapse(1);

        private final int code;

        RecordMode(int code) {
            this.code = code;
        }
    }

    public enum TaskStatus {
        inProgress(0),
        done(1),
        failed(-1);

        private final int code;

        TaskStatus(int code) {
            this.code = code;
        }
    }
}

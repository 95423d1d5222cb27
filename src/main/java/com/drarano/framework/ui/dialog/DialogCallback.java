/*
 * Callback contract: a readiness check plus confirm, cancel and message notifications.
 */
package com.drarano.framework.ui.dialog;

public interface DialogCallback {

    boolean isReady();

    void onConfirm();

    void onCancel2();

    void onMessage(String message);
}

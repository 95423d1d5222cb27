/*
 * Holder class for a single no-argument Action callback interface.
 */
package com.drarano.framework.ui.dialog;

public final class DialogActions {
    
    public interface Action {
        void run2();
    }
}

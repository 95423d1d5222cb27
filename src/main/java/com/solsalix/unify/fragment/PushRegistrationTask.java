/*
 * Rewrites the user's service settings so an unnamed section holds this device's entries, then
 * unregisters from push, reporting one result code through ResultCallback. The constructor adds
 * the task as an OpenApi listener; start() sends getUserService(77016) only when context,
 * deviceId, controller and callback are all set, and returns whether it did. The 77016 reply is
 * rebuilt into one unnamed section and saved with setUserService(77017); a successful 77017 reply
 * starts GcmRegistrar.unregister, whose callback reports SUCCESS or FAILURE. A failed reply
 * reports ERROR, and each reported result also removes the listener.
 */
package com.solsalix.unify.fragment;

import android.content.Context;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.scene.model.SceneCache;
import com.drarano.framework.scene.model.Section;
import com.drarano.framework.scene.model.SectionList;
import com.solsalix.unify.service.GcmCallback;
import com.solsalix.unify.service.GcmRegistrar;

import java.util.ArrayList;
import java.util.List;

public final class PushRegistrationTask implements EventListener2 {
    public static int RESULT_SUCCESS = 1;
    public static int RESULT_ERROR = 2;
    public static int RESULT_FAILURE = 3;

    ResultCallback resultCallback;
    SectionList deviceGroups;
    OpenApiHelper requestController;
    String deviceId;

    Context context;
    /**
     * Holds the task itself so the anonymous callback below can pass the task, not the callback,
     * to removeListener.
     */
    PushRegistrationTask selfRef;
    GcmCallback pushListener;
    public PushRegistrationTask(Context context, String deviceId, OpenApiHelper requestController, ResultCallback resultCallback) {

        this.requestController = requestController;
        if (this.requestController != null)
            this.requestController.addListener(this);
        this.deviceId = deviceId;
        this.resultCallback = resultCallback;
        this.context = context;
        selfRef = this;
        pushListener = new GcmCallback() {
            @Override
            public final void onTokenReceived(String regid) {

            }

            @Override
            public final void onUnregistered(boolean success) {
                if (success) {
                    PushRegistrationTask.this.resultCallback.onResult(RESULT_SUCCESS);
                }
                else {
                    PushRegistrationTask.this.resultCallback.onResult(RESULT_FAILURE);
                }

                if (PushRegistrationTask.this.requestController != null)
                    PushRegistrationTask.this.requestController.removeListener(selfRef);
            }
        };
    }

    public interface ResultCallback {
        void onResult(int result);
    }

    public final boolean start() {
        boolean hasOps = false;

        if (requestController != null
                && deviceId!=null
                && resultCallback !=null
                && context!=null) {
            requestController.getUserService(77016);
            hasOps = true;
        }

        return hasOps;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onEvent(int eventID, Object event) {
        OpenApiUtils.ApiResponse apiResponse = (OpenApiUtils.ApiResponse)event;

        if (apiResponse.errorCode == 77016) {
            if (apiResponse.code == 200) {
                deviceGroups = (SectionList)apiResponse.data;
                List<Section> sections = deviceGroups.sections;
                // collect this device's entries from the unnamed section into a new one
                Section defaultSection = new Section();
                defaultSection.name = "";
                List<SceneCache> items = defaultSection.items;
                boolean exist = false;
                for (Section section:sections)
                {
                    // Only sections with an empty name are scanned; section.name must be non-null
                    // here.
                    if (section.name.equals("")) {
                        List<SceneCache> srcItems = section.items;
                        for (SceneCache item:srcItems) {
                            // Example: an unnamed section with entries (device A, id 5), (device
                            // A, id 0) and (device B, id 3), for deviceId A, yields the first two
                            // with state 0 and no added entry.
                            if (item.entry.deviceId.equals(deviceId)) {
                                item.entry.state = 0;
                                items.add(item);
                                if (item.entry.id.equals("0"))
                                    exist = true;
                            }
                        }

                        // exist is declared outside the section loop, so once any unnamed section
                        // holds id "0" for this device, later unnamed sections add no default
                        // entry; otherwise an id "0" android entry with state 0 is added.
                        if (!exist) {
                            SceneCache newCache = new SceneCache();
                            newCache.entry.id = "0";
                            newCache.entry.deviceId = deviceId;
                            newCache.entry.state = 0;
                            newCache.entry.platform = "android";
                            items.add(newCache);
                        }
                    }
                }
                List<Section> sets = new ArrayList<>();
                sets.add(defaultSection);
                // The listener stays registered here because the 77017 reply is still needed.
                this.requestController.setUserService(sets, 77017);
            } else {
                resultCallback.onResult(PushRegistrationTask.RESULT_ERROR);

                if (requestController != null)
                    requestController.removeListener(selfRef);
            }
        }
        else if (apiResponse.errorCode == 77017) {
            if (apiResponse.code == 200) {
                // The result is now reported by pushListener.onUnregistered, which also removes
                // the listener.
                GcmRegistrar.getInstance().unregister(context, pushListener);
            }
            else
            {
                resultCallback.onResult(PushRegistrationTask.RESULT_ERROR);

                if (requestController != null)
                    requestController.removeListener(selfRef);
            }
        }
    }
}

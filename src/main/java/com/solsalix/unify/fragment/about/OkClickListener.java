/*
 * Handles the debounced OK tap on the device-activation screen by comparing each row's selection
 * with the group's tag list. Selected rows missing from the tags become additions, and unselected
 * rows present in the tags become removals. Rows whose devices are not yet activated also get a
 * local activation state, 1 for removals and 2 for additions. Removals are sent first with request
 * 1610 and the fragment's onEvent then sends additions with 1609; with only additions, 1609 is
 * sent directly. With no changes at all it goes back at once.
 */
package com.solsalix.unify.fragment.about;

import android.view.View;

import com.drarano.solsalix.device.DeviceManager;
import com.solsalix.unify.fragment.adapter.DeviceItem;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

import java.util.Iterator;
import java.util.List;

final class OkClickListener extends DebouncedClickListener {
    final ActivateDeviceFragment fragment;

    OkClickListener(ActivateDeviceFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onDebouncedClick(View viewParam) {
        fragment.processing = true;
        fragment.addIds.clear();
        fragment.removeIds.clear();
        fragment.addItems.clear();
        fragment.removeItems.clear();
        int i;
        if(fragment.activeDevices != null) {
            // Reads groupInfo.tags directly, so setGroupInfo must have run. Example: tags [a, b]
            // and rows a selected, b unselected, c selected give addIds [c] and removeIds [b].
            List groupTags = fragment.groupInfo.tags;

            for(i = 0; i < fragment.activeDevices.size(); ++i) {
                DeviceItem item = fragment.activeDevices.get(i);
                if(item.selected && !groupTags.contains(item.id)) {
                    fragment.addIds.add(item.id);
                    if(!fragment.isDeviceActivated(item.id)) {
                        fragment.addItems.add(item);
                    }
                } else if(!item.selected && groupTags.contains(item.id)) {
                    fragment.removeIds.add(item.id);
                    if(!fragment.isDeviceActivated(item.id)) {
                        fragment.removeItems.add(item);
                    }
                }
            }
        }

        DeviceManager deviceManager = (DeviceManager)fragment.getStore().getValue2("devmgr");
        Iterator iterator = fragment.removeItems.iterator();

        DeviceItem entry;
        while(iterator.hasNext()) {
            entry = (DeviceItem)iterator.next();
            // iconPath and description carry the values filled in onCreateView: the device's
            // description and the value looked up in DeviceList.
            deviceManager.selectDevice(entry.iconPath).setActivationState(entry.description, 1);
        }

        iterator = fragment.addItems.iterator();

        while(iterator.hasNext()) {
            entry = (DeviceItem)iterator.next();
            deviceManager.selectDevice(entry.iconPath).setActivationState(entry.description, 2);
        }

        // With nothing to change there is no request; processing is cleared here because onEvent
        // will not run.
        if(fragment.removeIds.size() == 0) {
            if(fragment.addIds.size() == 0) {
                if(fragment.returnHome) {
                    fragment.popBackStackTo("MainHome");
                }

                fragment.processing = false;
                fragment.goBack();
            } else {
                fragment.showProgress("");
                fragment.openApiCtrl.addDevice(fragment.groupInfo.label, fragment.addIds, Integer.valueOf(1609));
            }
        } else {
            fragment.showProgress("");
            fragment.openApiCtrl.deleteDevice(fragment.groupInfo.label, fragment.removeIds, Integer.valueOf(1610));
        }

    }
}

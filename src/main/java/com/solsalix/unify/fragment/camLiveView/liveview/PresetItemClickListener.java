/*
 * On a tap in the PTZ preset list, marks that row selected in both the adapter and the list view,
 * then reads the preset at the same index in presetList. It posts message 64 carrying pan and tilt
 * to audioHandler and asks cameraControl to move, and PresetMoveDoneCallback handles the result.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.PtzPresetAdapter;

/**
 * PTZ preset item click listener.
 * Selects a preset and moves the camera to it.
 */
final class PresetItemClickListener implements AdapterView.OnItemClickListener {

    final CamLiveViewFragment fragment;
    final PtzPresetAdapter adapter;

    PresetItemClickListener(CamLiveViewFragment fragment, PtzPresetAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
        adapter.selectedPosition = -1;
        adapter.selectedPosition = selectedIndex;
        fragment.ptzPresetList.setItemChecked(selectedIndex, true);
        // The preset's width and height are passed on as pan and tilt, and selectedIndex must be a
        // valid presetList index.
        int panDiff = fragment.presetList.get(selectedIndex).width;
        int tiltDiff = fragment.presetList.get(selectedIndex).height;
        fragment.audioHandler.sendMessage(fragment.audioHandler.obtainMessage(64, panDiff, tiltDiff, EventType.PTZ_ACTION));
        fragment.cameraControl.setWirelessChannel(panDiff, tiltDiff, new PresetMoveDoneCallback(this));
    }
}

/*
 * Reports whether a resolution list holds any value besides P240, P480, P720 and P1080.
 */
package com.drarano.input;

import android.text.TextUtils;

import com.drarano.framework.profile.DeviceSpec;

import java.util.ArrayList;

public final class ResolutionUtils
{

    // 列表中有不属于 240/480/720/1080 的分辨率时返回 true
    public static boolean containsUnlistedResolution(ArrayList<DeviceSpec.CameraEvent> deviceResolutions )
    {
        // The guard tests a non-empty literal, so the loop always runs.
        if (!TextUtils.isEmpty("0"))
        {
            for (DeviceSpec.CameraEvent resolution : deviceResolutions)
            {
                // Unknown values, including null entries, map to 0, so a list of P720 and any
                // other value returns true; an empty list returns false.
                int height = resolution == DeviceSpec.CameraEvent.P240 ? 240 : resolution == DeviceSpec.CameraEvent
                    .P480 ? 480 : resolution == DeviceSpec.CameraEvent.P720 ? 720 : resolution == DeviceSpec
                    .CameraEvent.P1080 ? 1080 : 0;

                if (height == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

}

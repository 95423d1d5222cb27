package com.solsalix.unify.fragment.setup;

import android.content.Context;

import com.drarano.framework.cloud.openapi.error.ApiError;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.ui.BaseActivity;

import java.io.File;

/**
 * Cloud settings of a device added behind a gateway: the icon upload (77012) when there is one,
 * then name and location (77007). The caller sets the fields, registers the manager as the API
 * listener and sends the first request; the result comes back through callback.
 */
public final class DeviceSettingManager implements EventListener2 {

    public interface SettingCallback {
        void onSuccess();
        void onFail(ApiError error);
    }

    static final int REQ_SETTINGS = 77007;
    static final int REQ_UPLOAD = 77012;

    private static DeviceSettingManager instance;

    public OpenApiHelper openApi;
    public boolean isSetting;
    public String gatewayId;
    public String deviceId;
    public String deviceName;
    public String location;
    public File iconFile;
    public SettingCallback callback;

    private DeviceSettingManager(Context context) {
        if (context instanceof BaseActivity && ((BaseActivity) context).store != null) {
            openApi = (OpenApiHelper) ((BaseActivity) context).store.getObject("OpenApiCtrl");
        }
    }

    public static synchronized DeviceSettingManager getInstance(Context context) {
        if (instance == null || instance.openApi == null) {
            instance = new DeviceSettingManager(context);
        }
        return instance;
    }

    /** The settings request: name and location of the device. */
    public void sendSettings() {
        openApi.setDeviceInfo(deviceId, deviceName, location, REQ_SETTINGS);
    }

    @Override
    public void onEvent(int type, Object object) {
        if (!isSetting || (type != REQ_SETTINGS && type != REQ_UPLOAD)) return;
        ApiResponse response = object instanceof ApiResponse ? (ApiResponse) object : null;
        int status = response != null && response.code != null ? response.code : -1;
        // After the icon upload the settings request follows.
        if (type == REQ_UPLOAD && status == 200) {
            sendSettings();
            return;
        }
        isSetting = false;
        openApi.removeListener(this);
        if (callback == null) return;
        if (status == 200) {
            callback.onSuccess();
        } else {
            callback.onFail(new ApiError(status, response != null ? response.body : null));
        }
    }
}

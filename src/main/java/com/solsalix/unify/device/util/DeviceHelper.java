/*
 * Turns the cloud's device records into the classified DeviceInfo objects and the shared
 * GlobalState that the camera screens read. It also tracks firmware upgrades, saves and loads the
 * user account, and looks up values in nested maps. createDeviceDetail reads the
 * "DeviceInfoFragment" and "DeviceList" attributes from the ActivityHost and builds each device
 * with toDeviceInfo. It classifies each one with resolveDeviceType, which calls applyFeatureFlags,
 * and then publishes the result through MpnrspManager.setSharedConfig. Upgrade state lives in the
 * "id_upfw_devs" attribute and in registry values keyed by device number. trackFirmwareUpgrade
 * writes FW_TICKCOUNT, which clearStaleUpgrades later reads, so a device must be tracked before it
 * can be cleared.
 */
package com.solsalix.unify.device.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.profile.UpgradingDevice;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.omna.R;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields of its own, and every method is static. All state lives in ActivityHost
 * attributes, in GlobalState statics or in the MpnrspManager registry.
 */
public final class DeviceHelper {
    /**
     * Mutates the given DeviceInfo and returns the same object. The status comes from the category
     * of the LiteConfig model matched by model name and firmware version. With no model table, no
     * match or an unknown category, the device ends up UNSUPPORTED.
     */
    public static DeviceInfo resolveDeviceType(DeviceInfo device) {
        String model = device.getModel();
        String fw = device.version;
        String code = device.zipCode;
        List<LiteConfig.DeviceModel> models = LiteConfig.getDeviceModels();
        if (models == null || models.size() == 0) {
            device.status = DeviceSpec.CameraStatus.UNSUPPORTED;
            return device;
        }
        LiteConfig.DeviceModel match = LiteConfig.findDeviceModel(model, fw);
        if (match == null) {
            device.status = DeviceSpec.CameraStatus.UNSUPPORTED;
        } else if (match.category.equals("Camera")) {
            device.status = DeviceSpec.CameraStatus.CAMERA;
            // The feature id list for a camera is chosen by the matched model together with the
            // device's zipCode field.
            List<Integer> features = LiteConfig.getFeatureIdsForMode(match, code);
            // The flags are set on the device's own state object, which applyFeatureFlags updates
            // in place and returns.
            device.state = DeviceHelper.applyFeatureFlags(features, device.state);
            device.cameraType = CameraType.UNKNOWN;
            // The loop does not break, so the last of ids 302 to 305 in the list decides the
            // camera type. For example, [303, 302] sets ALPHA and then NIPCA, giving NIPCA. A list
            // without any of these ids leaves the type UNKNOWN.
            for (Integer feat : features) {
                if (feat.equals(302)) {
                    device.cameraType = CameraType.NIPCA;
                    continue;
                }
                if (feat.equals(303)) {
                    device.cameraType = CameraType.ALPHA;
                    continue;
                }
                if (feat.equals(304)) {
                    device.cameraType = CameraType.APPRO;
                    continue;
                }
                if (!feat.equals(305)) continue;
                device.cameraType = CameraType.DCS940L;
            }
            // A NIPCA camera always ends with at least one family flag set. A model that belongs
            // to neither family is treated as a 942-family camera. Every other camera type has
            // both flags cleared.
            if (device.cameraType == CameraType.NIPCA) {
                device.isDcs1100Family = LiteConfig.isDcs1100Family(model);
                device.isDcs942Family = LiteConfig.isDcs942Family(model);
                if (!(device.isDcs942Family || device.isDcs1100Family)) {
                    device.isDcs942Family = true;
                }
            } else {
                device.isDcs1100Family = false;
                device.isDcs942Family = false;
            }
            device.isDcs940L = LiteConfig.isDcs940L(model);
            device.isDcs931Family = LiteConfig.isDcs931Family(model);
            device.isSupportedDcs = LiteConfig.isSupportedDcs(model);
            device.isDcs5222Family = LiteConfig.isDcs5222Family(model);
            // Feature id 19 is the only capability that also sets state.extra; otherwise extra
            // keeps its value.
            if (device.state.feature19) {
                device.state.extra = 1;
            }
        } else if (match.category.equals("Router")) {
            device.status = DeviceSpec.CameraStatus.ROUTER;
        } else if (match.category.equals("NAS")) {
            device.status = DeviceSpec.CameraStatus.NAS;
        } else if (match.category.equals("NVR")) {
            device.status = DeviceSpec.CameraStatus.NVR;
        } else if (match.category.equals("Gateway")) {
            device.status = DeviceSpec.CameraStatus.GATEWAY;
        } else {
            device.status = DeviceSpec.CameraStatus.UNSUPPORTED;
        }
        return device;
    }

    /**
     * Only the first request whose userId equals the given id, ignoring case, is examined. It
     * returns true when that request has at least one group. A missing attribute, no match, or any
     * exception, including a failed cast, gives false.
     */
    public static boolean hasDeviceInfo(ActivityHost host, int userId) {
        try {
            ArrayList<SyncRequest> cached = (ArrayList<SyncRequest>) host.getAttribute("DeviceInfoFragment");
            String userIdStr = String.valueOf(userId);
            if (cached != null) {
                for (SyncRequest req : cached) {
                    if (req.userId.equalsIgnoreCase(userIdStr)) {
                        return req.groups != null && req.groups.size() > 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null and leaves every GlobalState static untouched when either host list is missing
     * or empty. Otherwise it sets the statics, fills a new GlobalState and publishes it as the
     * shared config on each call.
     */
    public static GlobalState createDeviceDetail(Activity activity, ActivityHost host, SyncRequest data) {
        GlobalState config = null;
        ArrayList<SyncRequest> deviceInfoList = (ArrayList<SyncRequest>) host.getAttribute("DeviceInfoFragment");
        if (deviceInfoList == null || deviceInfoList.size() == 0) {
            return null;
        }
        List<DeviceEntry2> deviceList = (ArrayList<DeviceEntry2>) host.getAttribute("DeviceList");
        if (deviceList == null || deviceList.size() == 0) {
            return null;
        }
        boolean isPlus = false;
        // When "id_IsPlusApp" is absent, the app counts as not plus. A plus app opens in playback
        // view and any other app opens in live view.
        if (host.getAttribute("id_IsPlusApp") != null) {
            isPlus = (Boolean) host.getAttribute("id_IsPlusApp");
        }
        config = new GlobalState();
        GlobalState.setActive(false);
        GlobalState.setSavePath(DeviceUtils.getSavePath(activity.getResources()));
        GlobalState.setAccentColor(activity.getResources().getColor(R.color.actionbar_text_color));
        config.uiCallback = data;
        GlobalState.setSelectedIndex(DialogHelper.getPlusIndex(isPlus));
        if (isPlus) {
            GlobalState.setViewMode(GlobalState.ViewKind.VIEW_PLAYBACK);
        } else {
            GlobalState.setViewMode(GlobalState.ViewKind.VIEW_LIVE);
        }
        config.mediaStore = (TunnelManager) host.getAttribute("id_tunnel_ctrl");
        config.renderer = (DeviceManager) host.getAttribute("devmgr");
        List<DeviceInfo> globalDeviceList = config.deviceList;
        if (globalDeviceList == null) {
            globalDeviceList = new ArrayList<DeviceInfo>();
        }
        globalDeviceList.clear();
        for (SyncRequest request : deviceInfoList) {
            DeviceInfo device;
            // Only camera-category requests (and NVRs) are resolved, because resolveDeviceType runs only
            // after the category check passes. Devices it marks UNSUPPORTED are skipped.
            if (DialogHelper.getCategory(request.userName) != AppConstants.CategoryKind.CAMERA && DialogHelper.getCategory(request.userName) != AppConstants.CategoryKind.MULTI_CHANNEL || (device = DeviceHelper.resolveDeviceType(DeviceHelper.toDeviceInfo(deviceList, request))).status == DeviceSpec.CameraStatus.UNSUPPORTED) continue;
            // Codes are copied only for devices that passed classification. Skipped requests never
            // reach the list.
            device.codes = request.codes;
            globalDeviceList.add(device);
            // The match against data.userId is case-sensitive, and each match overwrites
            // currentDevice, so the last matching request wins. When nothing matches,
            // currentDevice and snapshot stay unset.
            if (!request.userId.equals(data.userId)) continue;
            config.currentDevice = device;
            config.snapshot = DialogHelper.loadSnapshot(activity, device.getModel());
            if (device.status == DeviceSpec.CameraStatus.NVR) {
                // the NVR's camera the live view plays: its first channel, until its camera list answers
                config.selectedChannel = new com.drarano.framework.nusp.ChannelConfig();
                config.selectedChannel.channelId = 1;
                config.selectedChannel.title = device.displayName;
                // the NVR's account, "admin" with the record's password, as the app signs in to cameras and routers
                device.userName = "admin";
            }
        }
        // refreshing is set only when the DeviceList entry for data's userId has state 2, as
        // isStatusActive decides.
        if (isStatusActive(data, deviceList)) {
            config.refreshing = true;
        }
        // The config is published only after the list and the current device are filled, so
        // readers of the shared config see the complete state.
        MpnrspManager.setSharedConfig(config);
        return config;
    }

    /** Sets the capability flag for each known feature id, and the named flags the screens read (README: capability ids). */
    public static DeviceSpec.CameraSettings applyFeatureFlags(List<Integer> features, DeviceSpec.CameraSettings config) {
        // Ids without a case are ignored, and repeated ids do no harm. Flags are only ever set to
        // true and never cleared. Calling this on settings that already hold flags therefore adds
        // to them rather than replacing them.
        for (Integer feat : features) {
            switch (feat.intValue()) {
                case 12: 
                    config.feature12 = config.fisheye = config.viewMode = true;
                    break;
                case 13: 
                    config.feature13 = config.lullaby = config.hasLullaby = true;
                    break;
                case 14: 
                    config.feature14 = config.babyCam = true;
                    break;
                case 1: 
                    config.feature1 = config.video = true;
                    break;
                case 2: 
                    config.feature2 = config.motionDetection = config.motionDetect = config.supportsMotionTrigger = config.motionCapable = config.motionSupported = true;
                    break;
                case 3: 
                    config.feature3 = true;
                    break;
                case 4: 
                    config.feature4 = config.soundDetection = config.soundDetect = true;
                    break;
                case 5: 
                    config.feature5 = config.nightMode = true;
                    break;
                case 29: 
                    config.feature29 = config.supportsAudioCmd4 = true;
                    break;
                case 7: 
                    config.feature7 = config.ptz = config.hasPtz = config.ptzSupported = config.ptzEnabled = config.presetSupported = config.arrowControl = true;
                    break;
                case 8: 
                    config.feature8 = config.talk = config.speaker = config.microphone = config.hasHalfDuplexTalk = config.twoWayAudio = true;
                    break;
                case 9: 
                    config.feature9 = config.hasFullDuplexTalk = config.fullDuplexSupport = true;
                    break;
                case 15: 
                    config.feature15 = config.tempDetection = config.tempDetect = true;
                    break;
                case 10: 
                    config.feature10 = config.supportSdCard = config.sdSupported = config.hasRecordInfo = config.supportsRecording = config.recording = config.supportsPlayback = true;
                    break;
                case 11: 
                    config.feature11 = config.wifiSettings = config.supportsWifi = config.supportsWifiSwitch = config.wifiAp = true;
                    break;
                case 18: 
                    config.feature18 = config.pir = true;
                    break;
                case 19: 
                    config.feature19 = true;
                    break;
                case 35: 
                    config.feature35 = true;
                    break;
                case 36: 
                    config.feature36 = true;
                    break;
                case 20: 
                    config.feature20 = config.whiteLight = config.hasWhiteLight = true;
                    break;
                case 21: 
                    config.feature21 = config.dualMotion = config.hasSensitivity = true;
                    break;
                case 23: 
                    config.feature23 = config.ledControl = true;
                    break;
                case 24: 
                    config.feature24 = config.extenderMode = true;
                    break;
                case 25: 
                    config.feature25 = config.supportsNotification = true;
                    break;
                case 26: 
                    config.feature26 = config.useSaConnection = config.rtspEnabled = true;
                    break;
                case 30: 
                    config.feature30 = config.supportsAudioCmd7 = true;
                    break;
                case 31: 
                    config.feature31 = config.cloudMotion = true;
                    break;
                case 317: 
                    config.feature317 = true;
                    break;
                case 318: 
                    config.feature318 = true;
                    break;
                case 319: 
                    config.feature319 = true;
                    break;
                case 300: 
                    config.feature300 = true;
                    break;
                case 303: 
                    config.feature303 = true;
                    break;
                case 307: 
                    config.feature307 = true;
                    break;
                case 309: 
                    config.feature309 = true;
                    break;
                case 310: 
                    config.feature310 = true;
                    break;
                case 311: 
                    config.feature311 = true;
                    break;
                case 315: 
                    config.feature315 = true;
                    break;
                case 316: 
                    config.feature316 = true;
                    break;
                case 1101: 
                    config.feature1101 = true;
                    break;
                case 1102: 
                    config.feature1102 = true;
                    break;
                case 1000: 
                    config.feature1000 = config.supportCloudRecording = config.supportCnvr = true;
                    break;
                case 1001: 
                    config.feature1001 = true;
                    break;
                case 1100: 
                    config.feature1100 = true;
                    break;
                case 34: 
                    config.feature34 = true;
                }
        }
        return config;
    }

    /**
     * Decided by the first entry whose solsalixNo equals req.userId exactly, case-sensitive; later
     * entries with the same number are ignored. True only if that entry's state is 2. No match or
     * a null argument gives false.
     */
    public static boolean isStatusActive(SyncRequest req, List<DeviceEntry2> deviceList) {
        if (req == null || deviceList == null) {
            return false;
        }
        // The loop returns at the first entry with a matching number, whatever its state, so the
        // state of any later duplicate is never read.
        for (int i = 0; i < deviceList.size(); ++i) {
            DeviceEntry2 device = deviceList.get(i);
            if (!device.solsalixNo.equals(req.userId)) continue;
            if (device.state == 2) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Mac, model and version come from the first entry whose solsalixNo equals the request's
     * userId; with no match they keep their defaults.
     */
    public static DeviceInfo toDeviceInfo(List<DeviceEntry2> deviceList, SyncRequest syncRequest) {
        DeviceInfo deviceInfo = new DeviceInfo();
        for (DeviceEntry2 entry : deviceList) {
            if (!syncRequest.userId.equals(entry.solsalixNo)) continue;
            // Colons are stripped and letters upper-cased, e.g. "b0:c5:54:0a:1b:2c" becomes
            // "B0C5540A1B2C".
            // The MAC is also the key under which the camera's controller is kept (live view, SD pages, thumbnail loaders).
            deviceInfo.mac = deviceInfo.macAddress = deviceInfo.handlerKey = entry.mac.replace(":", "").toUpperCase();
            deviceInfo.deviceModel = entry.model;
            deviceInfo.version = entry.version;
            break;
        }
        // These fields are set whether or not a DeviceList entry matched. Without a match the
        // device still gets its number, tunnel data and profile fields, but not its MAC, model or
        // version.
        deviceInfo.solsalixNo = syncRequest.userId;
        // The device number the camera menu's firmware entry hands MainActivity (id_firmwareupgrade).
        deviceInfo.firmwareUpgradeId = syncRequest.userId;
        // The device number: the live view's and the quad view's tunnel session id.
        deviceInfo.id = deviceInfo.tunnelId = Integer.valueOf(syncRequest.userId);
        // The tunnel's session id, key, setup server, LAN and WAN addresses and the admin password, as the router record takes them.
        deviceInfo.deviceId = syncRequest.userId;
        deviceInfo.tunnelKey = syncRequest.privateKey;
        deviceInfo.hardwareVersion = syncRequest.hardwareVersion;
        deviceInfo.localHost = syncRequest.localIp;
        deviceInfo.setIp(syncRequest.ip);
        // the WAN address, which getHost gives for a camera off the LAN, and the tunnel address the live view's tunnel reaches it at
        deviceInfo.remoteHost = deviceInfo.tunnelHost = syncRequest.ip;
        // The camera's admin password, which its Digest sign-in, the tunnel's probe and the SD pages take as the device token.
        deviceInfo.password = deviceInfo.token = syncRequest.password;
        deviceInfo.setNickname(syncRequest.nickname);
        // the camera's name as its settings page shows and renames it
        deviceInfo.setName(syncRequest.nickname);
        deviceInfo.setAvatarUrl(syncRequest.avatarUrl);
        deviceInfo.setPhone(syncRequest.phone);
        deviceInfo.address = syncRequest.address;
        deviceInfo.setCity(syncRequest.city);
        deviceInfo.country = syncRequest.country;
        deviceInfo.language = syncRequest.language;
        deviceInfo.timezone = syncRequest.timezone;
        deviceInfo.zipCode = syncRequest.zipCode;
        deviceInfo.setEnabled(syncRequest.enabled);
        deviceInfo.visible = syncRequest.visible;
        // The record's own settings are its default, primary and reported capabilities until the camera reports its own, the ones its player copies for the local and remote path, and the camera, channel and device settings the live view and multi-view read.
        deviceInfo.defaultSettings = deviceInfo.primarySettings = deviceInfo.settings = deviceInfo.localSettings = deviceInfo.remoteSettings = deviceInfo.cameraSettings = deviceInfo.channelSettings = deviceInfo.deviceSettings = deviceInfo.state;
        deviceInfo.region = syncRequest.region;
        // the firmware the cloud last heard of, until the camera reports its own
        deviceInfo.currentFirmwareVersion = syncRequest.currentFwVersion;
        return deviceInfo;
    }

    /**
     * Formats the number in decimal, so 12345 becomes the key "12345". That is the same key
     * trackFirmwareUpgrade uses for the string "12345". Status goes back to "0" and the counter to
     * "-1", the values that mark a device as not upgrading.
     */
    public static void resetFirmwareStatus(int solsalixNo) {
        MpnrspManager.getRegistry().setValue("FW_STATUS", String.format("%d", solsalixNo), "0");
        MpnrspManager.getRegistry().setValue("FW_COUNTER", String.format("%d", solsalixNo), "-1");
    }

    /**
     * Follows the firmware upgrade of the device with this number from now on: it joins
     * "id_upfw_devs" (the home bubbles' mark, FWService's polling of the cloud's status), with status
     * "1", the counter at 0 and the start time (FW_TICKCOUNT in ms, FW_UPGRADE_TIME in s) under it.
     */
    public static void trackFirmwareUpgrade(ActivityHost host, String solsalixNo) {
        List<UpgradingDevice> upList = (List<UpgradingDevice>) host.getAttribute("id_upfw_devs");
        // Nothing is tracked when the host holds no upgrade list or no registry exists.
        if (upList == null || MpnrspManager.getRegistry() == null) return;
        UpgradingDevice dev = new UpgradingDevice();
        // The number must parse as an int, so a non-numeric string throws NumberFormatException
        // before anything changes.
        dev.deviceId = Integer.parseInt(solsalixNo);
        dev.solsalixNo = solsalixNo;
        // The MAC is looked up in DeviceList ignoring case. It is "" when the list is missing or
        // has no entry for the number.
        dev.mac = findValueByKey((List<DeviceEntry2>) host.getAttribute("DeviceList"), solsalixNo);
        // A device already in the list returns before any registry write. Its original start time
        // and counter are therefore kept, and no duplicate entry is added.
        for (UpgradingDevice listed : upList)
            if (listed.deviceId == dev.deviceId) return;
        upList.add(dev);
        host.setAttribute("id_upfw_devs", upList);
        // The single timestamp feeds both start values, so they always agree. For example, now =
        // 125400 ms stores FW_TICKCOUNT "125400" and FW_UPGRADE_TIME "125".
        long now = System.currentTimeMillis();
        MpnrspManager.getRegistry().setValue("FW_STATUS", solsalixNo, "1");
        MpnrspManager.getRegistry().setValue("FW_COUNTER", solsalixNo, "0");
        MpnrspManager.getRegistry().setValue("FW_TICKCOUNT", solsalixNo, String.valueOf(now));
        MpnrspManager.getRegistry().setValue("FW_UPGRADE_TIME", solsalixNo, String.valueOf(now / 1000));
    }

    /** Drops devices whose firmware upgrade started more than 16 minutes ago. */
    public static boolean clearStaleUpgrades(ActivityHost host) {
        boolean removed = false;
        try {
            ArrayList<UpgradingDevice> upList = (ArrayList<UpgradingDevice>) host.getAttribute("id_upfw_devs");
            if (upList != null && upList.size() > 0) {
                for (int i = 0; i < upList.size(); ++i) {
                    UpgradingDevice upgrading = upList.get(i);
                    String solsalixNoStr = String.valueOf(upgrading.solsalixNo);
                    // Entries are skipped, not removed, while no registry is available.
                    if (MpnrspManager.getRegistry() == null) continue;
                    // A missing or non-numeric FW_TICKCOUNT makes Long.valueOf throw. The catch
                    // below then ends the whole scan, keeping the removals already made and
                    // returning the flag as it stands.
                    long startTime = Long.valueOf(MpnrspManager.getRegistry().getValue("FW_TICKCOUNT", solsalixNoStr));
                    // Integer division gives whole minutes. An upgrade started 16 min 59 s ago
                    // gives 16 and is kept, while one started 17 minutes ago gives 17 and is
                    // removed.
                    long delta = (System.currentTimeMillis() - startTime) / 60000;
                    if (delta <= (long)16) continue;
                    StringBuilder sb = new StringBuilder("remove upgrading device array list solsalix no=");
                    sb.append(upgrading.solsalixNo);
                    upList.remove(upgrading);
                    // Removing an element shifts the next one into index i, so i is stepped back
                    // to keep that element from being skipped.
                    --i;
                    host.setAttribute("id_upfw_devs", upList);
                    // Only the status is reset to "0". FW_COUNTER and the start times stay in the
                    // registry.
                    MpnrspManager.getRegistry().setValue("FW_STATUS", solsalixNoStr, "0");
                    removed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return removed;
    }

    public static void saveUserData(Context context, ActivityHost host, RouteInfo data) {
        OpenApiHelper openServer = (OpenApiHelper)host.getAttribute("OpenApiCtrl");
        // With null data, the OpenApiHelper's current account is persisted and stored as it is,
        // with no encryption step, and openServer is left unchanged.
        if (data == null) {
            ActivityHost.putPersistent(context, "UserData", openServer.userAccount);
            host.setAttribute("UserData", openServer.userAccount);
        } else {
            // A separate copy is built so that encrypting fields for storage does not change the
            // caller's object. The host attribute and openServer.userAccount receive the original,
            // unencrypted data.
            RouteInfo persistData = new RouteInfo();
            persistData.id = data.id;
            persistData.host = data.host;
            persistData.port = data.port;
            persistData.path = data.path;
            persistData.scheme = data.scheme;
            persistData.query = data.query;
            persistData.method = data.method;
            persistData.header = data.header;
            persistData.body = data.body;
            persistData.gateway = data.gateway;
            persistData.mask = data.mask;
            persistData.netmask = data.netmask;
            persistData.origin = data.origin;
            persistData.protocol = data.protocol;
            persistData.target = data.target;
            persistData.wan = data.wan;
            persistData.lan = data.lan;
            persistData.dns = data.dns;
            persistData.status = data.status;
            persistData.timeout = data.timeout;
            persistData.version = data.version;
            persistData.userAgent = data.userAgent;
            persistData.via = data.via;
            persistData.nat = data.nat;
            persistData.region.first = data.region.first;
            persistData.region.second = data.region.second;
            persistData.region.width = data.region.width;
            persistData.region.height = data.region.height;
            persistData.region.label = data.region.label;
            persistData.holder.value = data.holder.value;
            persistData.enabled = data.enabled;
            persistData.metric = data.metric;
            persistData.priority = data.priority;
            persistData.active = data.active;
            persistData.account = data.account;
            persistData.email = data.email;
            persistData.lastEmail = data.lastEmail;
            persistData.userId = data.userId;
            persistData.verified = data.verified;
            persistData.savedAccounts = data.savedAccounts;
            persistData.devices = data.devices;
            // The password is encrypted, but the token is copied as it is.
            persistData.password = DialogHelper.encrypt(data.password);
            persistData.token = data.token;
            // The persisted copy stores these fields encrypted
            persistData.body = DialogHelper.encrypt(data.body);
            persistData.target = DialogHelper.encrypt(data.target);
            persistData.wan = DialogHelper.encrypt(data.wan);
            ActivityHost.putPersistent(context, "UserData", persistData);
            host.setAttribute("UserData", data);
            openServer.userAccount = data;
        }
    }

    public static RouteInfo loadUserData(Context context, ActivityHost host) {
        // The persisted copy has body, target, wan and password decrypted, the same four fields
        // saveUserData encrypts. Without a persisted copy, the in-memory account of the
        // OpenApiHelper is returned with no decryption. If there is no OpenApiHelper either, the
        // result is null.
        RouteInfo userData = (RouteInfo) ActivityHost.getPersistent(context, "UserData");
        if (userData == null) {
            OpenApiHelper openServer = (OpenApiHelper)host.getAttribute("OpenApiCtrl");
            if (openServer != null) {
                userData = openServer.userAccount;
            }
        } else {
            userData.body = DialogHelper.decrypt(userData.body);
            userData.target = DialogHelper.decrypt(userData.target);
            userData.wan = DialogHelper.decrypt(userData.wan);
            userData.password = DialogHelper.decrypt(userData.password);
        }
        return userData;
    }

    /**
     * Reads the device's Settings.Secure value stored under the "android_id" key.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /** Looks up a dot-separated key path in nested maps. */
    public static Object getNestedValue(HashMap path, String key) {
        // Walks one dot-separated segment at a time. For "a.b.c", the key "a" leads to a nested
        // map, the key "b" to another, and the result is that map's value for "c". A null map or
        // key, or a missing segment, gives null.
        HashMap current = path;
        while (current != null && key != null) {
            if (!key.contains(".")) {
                return current.get(key);
            }
            String header = key.substring(0, key.indexOf("."));
            key = key.substring(header.length() + 1);
            Object value = current.get(header);
            if (value instanceof HashMap) {
                current = (HashMap)value;
                continue;
            }
            // Once a segment leads to a list, the rest of the key is resolved by the list lookup
            // instead of by further maps.
            if (value instanceof ArrayList) {
                return DeviceHelper.getNestedValueFromList((ArrayList)value, key);
            }
            // An intermediate value that is neither a HashMap nor an ArrayList ends the walk with
            // null.
            break;
        }
        return null;
    }

    private static Object getNestedValueFromList(ArrayList regions, String path) {
        Object matched = null;
        if (regions != null && path != null) {
            try {
                // A remaining path with no dot returns the list itself rather than a value from
                // inside it.
                if (!path.contains(".")) {
                    return regions;
                }
                String header = path.substring(0, path.indexOf("."));
                path.replace(header + ".", "");
                int size = regions.size();
                // Non-map elements are skipped, and each map element overwrites matched. The
                // result is therefore the value under the first segment in the last map of the
                // list. For "x.y", that is the last map's value for "x", which may be null if that
                // map lacks it.
                for (int i = 0; i < size; ++i) {
                    Object value = regions.get(i);
                    if (!(value instanceof HashMap)) continue;
                    matched = ((HashMap)value).get(header);
                }
            }
            catch (Exception ex) {
            }
        }
        return matched;
    }

    /**
     * Matches solsalixNo ignoring case and returns the first match's mac. Returns "" rather than
     * null for a null list or when nothing matches.
     */
    public static String findValueByKey(List<DeviceEntry2> codes, String key) {
        if (codes == null) {
            return "";
        }
        for (DeviceEntry2 code : codes) {
            if (code.solsalixNo.compareToIgnoreCase(key) != 0) continue;
            return code.mac;
        }
        return "";
    }

    /**
     * Returns the first request whose userId equals the given id ignoring case. It gives null for
     * a null list or when nothing matches.
     */
    public static SyncRequest findDeviceById(List<SyncRequest> deviceList, String userId) {
        if (deviceList == null) {
            return null;
        }
        for (SyncRequest device : deviceList) {
            if (device.userId.compareToIgnoreCase(userId) != 0) continue;
            return device;
        }
        return null;
    }

    /**
     * Keeps, in their original order, the entries whose model matches any LiteConfig model name
     * ignoring case. The break adds each entry at most once. With an empty input or an empty model
     * table, the result is a new empty list, never null.
     */
    public static ArrayList<DeviceEntry2> filterSupportedDevices(List<DeviceEntry2> deviceList) {
        ArrayList result = new ArrayList();
        ArrayList<LiteConfig.DeviceModel> models = LiteConfig.getDeviceModels();
        if (deviceList == null || deviceList.size() <= 0 || models == null || models.size() <= 0) {
            return result;
        }
        // The count and each entry's model, name, MAC and number are logged before filtering, so
        // the log shows every device, including those dropped.
        Logger.info("CommFunc", "onOpenApiRcv", "cmd=" + "id_getDeviceList" + ", not filter device count=" + deviceList.size());
        Logger.info("CommFunc", "onOpenApiRcv", "cmd=" + "id_getDeviceList" + ", not filter list:");
        for (int i = 0; i < deviceList.size(); ++i) {
            String modelName = deviceList.get(i).model;
            Logger.info("CommFunc", "onOpenApiRcv", "device_model=" + deviceList.get(i).model + " device_name=" + deviceList.get(i).name + " mac=" + deviceList.get(i).mac + " mydlinkno=" + deviceList.get(i).solsalixNo);
            for (int j = 0; j < models.size(); ++j) {
                if (!modelName.equalsIgnoreCase(models.get(j).name)) continue;
                result.add(deviceList.get(i));
                break;
            }
        }
        return result;
    }
}

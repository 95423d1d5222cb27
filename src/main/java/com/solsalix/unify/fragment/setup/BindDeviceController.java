/*
 * Drives a BLE device through account binding as a chain of handler messages. BLE results arrive
 * through onResult and open API replies through onEvent, and apart from command failures both only
 * post codes to BindHandler, which does the work on its own thread. The handler writes BLE
 * commands for the registration flag and the service restart, requests the open API bind, and
 * schedules retries of the info query. finishBinding is the one place an outcome is reported: it
 * detaches from both sources, disconnects BLE and calls BindCallback. The callback, bleManager and
 * bleSession fields must be set before results start arriving.
 */
package com.solsalix.unify.fragment.setup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drarano.framework.log.Logger;
import com.drarano.framework.util.DeviceUtil;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.openapi.ApiResponse;
import com.solsalix.unify.ble.BleController;
import com.solsalix.unify.ble.BleDevice;
import com.solsalix.unify.ble.ResultCallback;

/**
 * Binds a BLE-connected device to the account. First the solsalix info result arrives, and the
 * registration flag is set to 1. Its acknowledgement triggers the open API bind. A 200 reply sends
 * the restart command, and the device's restart report ends the flow as success.
 */
public final class BindDeviceController implements EventListener2, ResultCallback {
    final String TAG = "BindBLEDeviceController";
    /**
     * Outcome codes for finishBinding: 1 calls onSuccess, 2 calls onCancel and 3 calls onError;
     * any other value only tears down without calling back.
     */
    private final int ACTION_SUCCESS = 1;
    private final int ACTION_RETRY = 2;
    private final int ACTION_FAIL = 3;
    /**
     * Message codes for BindHandler; what each one does is defined by its case in handleMessage,
     * not by its name. Codes 1 and 3 have no case there and fall to default.
     */
    private final int EVENT_REGISTER = 1;
    private final int EVENT_UNREGISTER = 2;
    private final int EVENT_TOKEN = 3;
    private final int EVENT_RESTART = 4;
    private final int EVENT_BIND = 5;
    private final int EVENT_ABORT = 6;
    private final int EVENT_WAIT = 7;
    private final int EVENT_DONE = 8;
    private final int EVENT_TIMEOUT = 9;
    private final int EVENT_FAILED = 10;
    static BindDeviceController instance;
    /**
     * BLE session whose solsalixUserName, solsalixSessionId and device address are read when the
     * bind request is built.
     */
    BleDevice bleSession;
    /**
     * Source of BLE results and the target of the flag and restart writes; finishBinding
     * disconnects it and removes this listener.
     */
    BleController bleManager;
    BindHandler handler;
    Context context;
    BindCallback callback;
    /**
     * Created on the first bind request and reused for any later one.
     */
    OpenApiHelper openApiClient = null;
    /**
     * Info-query retries used so far, compared against 30 in onResult.
     */
    int retryCount;
    /**
     * Set when the flag is cleared, so the acknowledgement of that write is consumed once instead
     * of starting the open API bind.
     */
    boolean skipRegisterFlag = false;

    /**
     * Handler's no-argument constructor binds to the current thread's Looper, so the controller
     * must be created on a thread that has one, such as the main thread.
     */
    BindDeviceController(Context context) {
        this.context = context;
        handler = new BindHandler();
    }

    /**
     * Listeners are removed and BLE is disconnected before the callback runs, so no later result
     * re-enters the flow after an outcome is reported. callback must be non-null; obj is passed on
     * only for ACTION_FAIL.
     */
    final void finishBinding(int action, ApiResponse obj) {
        if (openApiClient != null) {
            openApiClient.removeListener(this);
        }
        if (bleManager != null) {
            bleManager.disconnect();
            bleManager.removeListener(this);
        }
        if (action == ACTION_SUCCESS) {
            callback.onSuccess();
        } else if (action == ACTION_RETRY) {
            callback.onCancel();
        } else if (action == ACTION_FAIL) {
            callback.onError(obj);
        }
    }

    @Override
    public final void onEvent(int type, final Object object) {
        final ApiResponse resp = (ApiResponse) object;
        switch (resp.errorCode.intValue()) {
            case 1004:
                if (resp.code.intValue() == 200) {
                    Logger.debug(TAG, "onOpenApiRcv", " id_bindDevice Success");
                    handler.sendMessage(handler.obtainMessage(EVENT_WAIT, null));
                } else {
                    handler.sendMessage(handler.obtainMessage(EVENT_DONE, object));
                }
                break;

        }
    }

    @Override
    public final void onResult(int event, Object object) {
        if (event == BleController.msgSolsalixInfo) {
            handler.sendMessage(handler.obtainMessage(EVENT_RESTART, null));
        } else if (event == BleController.msgRegFlagSet) {
            // Consumes the pending skip, so the next flag acknowledgement starts the bind again.
            if (skipRegisterFlag) {
                skipRegisterFlag = false;
            } else {
                handler.sendMessage(handler.obtainMessage(EVENT_ABORT, null));
            }
        } else if (event == BleController.msgRestart) {
            handler.sendMessage(handler.obtainMessage(EVENT_FAILED, null));
        } else if (event == BleController.msgFail) {
            // The failure payload is the BleAction of the failed command; an action not matched
            // below is ignored.
            final BleDevice.BleAction action = (BleDevice.BleAction) object;

            if (action == BleDevice.BleAction.GetSolsalixInfo) {
                // retryCount starts at 0, so at most 30 retries are scheduled: when the 31st
                // failure arrives retryCount is 30 and binding fails.
                if (retryCount < 30) {
                    Logger.debug(TAG, "GetSolsalixInfo", "retry get token");
                    ++retryCount;
                    handler.sendMessage(handler.obtainMessage(EVENT_BIND, null));
                } else {
                    Logger.error(TAG, "GetSolsalixInfo", "command failed");
                    finishBinding(ACTION_FAIL, null);
                }
            } else if (action == BleDevice.BleAction.SetRegFlag) {
                Logger.error(TAG, "SetRegFlag", "command failed");
                finishBinding(ACTION_FAIL, null);
            } else if (action == BleDevice.BleAction.RestartService) {
                Logger.error(TAG, "RestartService", "command failed");
                finishBinding(ACTION_FAIL, null);
            } else if (action == BleDevice.BleAction.GetWiFiState) {
                Logger.error(TAG, "GetWiFiState", "state not ready");
                finishBinding(ACTION_FAIL, null);
            }
        }
    }

    // Sends the solsalix registration flag to the device over BLE.
    private void setRegisterFlag(boolean enable) {
        // Clearing marks the coming acknowledgement to be skipped in onResult, so resetting the
        // flag during teardown does not start a bind.
        if (!enable) {
            skipRegisterFlag = true;
        }
        final BleController manager = bleManager;
        if (manager.mBLEdevice != null) {
            final BleDevice device = manager.mBLEdevice;
            try {
                if (device.isConnected()) {
                    // Payload is G=1 to set or G=0 to clear. With no device or no connection
                    // nothing is written and no failure is reported, and write exceptions are only
                    // logged.
                    final String command = "G=" + (enable ? "1" : "0");
                    // The action is recorded on the device before the write, matching the
                    // SetRegFlag branch of the failure handling in onResult.
                    device.action = BleDevice.BleAction.SetRegFlag;
                    device.writeCommand("A300", command);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the last rejected bind response, so a later timeout message reports that error instead
     * of a cancel.
     */
    private final class BindHandler extends Handler {
        private ApiResponse pendingResponse;

        private BindHandler() {

        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 2, EVENT_UNREGISTER's value: clears the registration flag and ends the flow
                // as a cancel.
                case 2: {
                    setRegisterFlag(false);
                    finishBinding(ACTION_RETRY, null);
                    break;
                }
                // Reached after the info result; the acknowledgement of this flag write, seen in
                // onResult, posts the bind step.
                case EVENT_RESTART: {
                    Logger.debug(TAG, "BindDeviceHandler", " setRegisterFlag 1");
                    setRegisterFlag(true);
                    break;
                }
                // Retries the info query 4000 ms later on this handler; an exception from the
                // query is only logged.
                case EVENT_BIND: {
                    final BindDeviceController controller = BindDeviceController.this;
                    controller.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                controller.bleManager.getSolsalixInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 4000);
                    break;
                }
                case EVENT_ABORT: {
                    Logger.debug(TAG, "BindDeviceHandler", " bindDeviceToAccountByOpenapi");
                    final BindDeviceController controller = BindDeviceController.this;
                    // These tokens come from the BLE session, filled in by the earlier solsalix
                    // info step.
                    final String userToken = controller.bleSession.solsalixUserName;
                    final String deviceToken = controller.bleSession.solsalixSessionId;
                    // The device's BLE address is normalized by DeviceUtil before it is sent with
                    // the tokens.
                    final String deviceMac = DeviceUtil.normalizeMac(controller.bleSession.device.getAddress());

                    if (controller.openApiClient == null) {
                        controller.openApiClient = new OpenApiHelper(controller.context, OpenApiHelper.ServerEnvironment.EXTRA_ENV);
                    }
                    // Registered before the request so the reply reaches onEvent.
                    controller.openApiClient.addListener(controller);
                    RouteInfo routeInfo = controller.openApiClient.userAccount;
                    Logger.debug(controller.TAG, "onOpenApiRcv", "==Email==> " + routeInfo.email);
                    // Token and password are logged masked.
                    Logger.debug(controller.TAG, "onOpenApiRcv", "==UserToken==> ***");
                    Logger.debug(controller.TAG, "onOpenApiRcv", "==UserID==> " + routeInfo.userId);
                    Logger.debug(controller.TAG, "onOpenApiRcv", "==UserPW==> ***");
                    Logger.debug(controller.TAG, "onOpenApiRcv", "==ApiSite==> " + routeInfo.apiSite);

                    // Request code 1004 returns as the reply's errorCode, which is what onEvent
                    // switches on.
                    controller.openApiClient.bindDevice(deviceToken, deviceMac, userToken, Integer.valueOf(1004));
                    break;
                }
                // Reached after a successful bind: asks the device to restart its service with C=1
                // on A302; its msgRestart report then finishes the flow as success. As in
                // setRegisterFlag, no device or no connection means nothing is written.
                case EVENT_WAIT: {
                    Logger.debug(TAG, "BindDeviceHandler", " restartSolsalixService");
                    final BleController manager = bleManager;
                    if (manager.mBLEdevice != null) {
                        final BleDevice device = manager.mBLEdevice;
                        try {
                            if (device.isConnected()) {
                                device.action = BleDevice.BleAction.RestartService;
                                device.writeCommand("A302", "C=1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Rejected bind: the flag is cleared first so its acknowledgement is skipped, then
                // the response is kept for EVENT_TIMEOUT and reported as an error.
                case EVENT_DONE: {
                    setRegisterFlag(false);
                    pendingResponse = (ApiResponse) msg.obj;
                    finishBinding(ACTION_FAIL, (ApiResponse) msg.obj);
                    break;
                }
                // Reports the stored bind failure if there is one, otherwise a cancel.
                case EVENT_TIMEOUT: {
                    if (pendingResponse != null) {
                        finishBinding(ACTION_FAIL, pendingResponse);
                    } else {
                        finishBinding(ACTION_RETRY, null);
                    }
                    break;
                }
                // Posted from the device's msgRestart report; completes the flow as success.
                case EVENT_FAILED: {
                    finishBinding(ACTION_SUCCESS, null);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * finishBinding calls exactly one of these for actions 1, 2 and 3.
     */
    public interface BindCallback {
        void onCancel();

        void onError(ApiResponse response);

        void onSuccess();
    }
}

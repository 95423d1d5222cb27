/*
 * Drives a device-binding run as a chain of handler messages: local commands sent through the DCP
 * controller, register-flag requests and an OpenApi bind call, ending in one of the three
 * BindingCallback methods. Each step runs in BindingHandler. Each asynchronous reply, whether a
 * listener callback or the OpenApi event in onEvent, posts the next message number rather than
 * calling the next step directly. Message 3 restarts the device server or starts a wait, 4 sets
 * the register flag until the device token settles, 5 binds, 6 force-restarts, 2 and 7 clear the
 * flag before a retry or a failure, and 8 and 9 finish. The steps dereference device and
 * dcpController, and finishBinding calls callback, so all three must be set before the first
 * message arrives.
 */
package com.solsalix.unify.fragment.setup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drarano.framework.log.Logger;
import com.drarano.framework.util.DeviceUtil;
import com.drarano.framework.dcp.DcpController;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils.ApiResponse;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.solsalix.net.CryptoUtil;

public final class BindingController implements EventListener2{

    static BindingController instance;

    /**
     * Result listener for the force-restart command of step 6. The constructor fixes phase at 6,
     * so both callbacks take the else branch and post 9, and the run finishes as a success whether
     * the reply times out or completes.
     */
    private final class ForceRestartListener implements DcpController.StatusListener
    {
        private int phase;

        public ForceRestartListener()
        {
            phase = 6;
        }

        public final void onStart()
        {
            Logger.debug("BindDeviceController", "myOnForceRestartListener", " onForceRestartTimeout");
            if(phase == 1)
            {
                handler.sendMessage(handler.obtainMessage(2, null));
            } else
            {
                handler.sendMessage(handler.obtainMessage(9, null));
            }
        }

        public final void onSuccess()
        {
            Logger.debug("BindDeviceController", "myOnForceRestartListener", " onFinish");
            if(phase == 1)
            {
                handler.sendMessage(handler.obtainMessage(3, null));
            } else
            {
                handler.sendMessage(handler.obtainMessage(9, null));
            }
        }
    }

    /**
     * Reply listener for the server-restart command of step 3. phase is 3, so the first branch is
     * always taken: onStart and onSuccess post 2, which clears the flag and asks for a retry,
     * while onFailure schedules step 4 thirty seconds later.
     */
    private final class RestartServerListener implements DcpController.ScanListener
    {

        private int phase;

        public RestartServerListener()
        {
            phase = 3;
        }

        public final void onStart()
        {
            Logger.debug("BindDeviceController", "myOnRestartServerListener", "onRestartServerTimeout");
            if(phase == 3)
            {
                handler.sendMessage(handler.obtainMessage(2, null));
            } else
            {
                handler.sendMessage(handler.obtainMessage(9, null));
            }
        }

        public final void onSuccess()
        {
            Logger.debug("BindDeviceController", "myOnRestartServerListener", " onRestartServerFail");
            if(phase == 3)
            {
                handler.sendMessage(handler.obtainMessage(2, null));
            } else
            {
                handler.sendMessage(handler.obtainMessage(9, null));
            }
        }

        public final void onFailure()
        {
            Logger.debug("BindDeviceController", "myOnRestartServerListener", " onRestartServerSuccess");
            if(phase == 3)
            {
                handler.sendMessageDelayed(handler.obtainMessage(4, null), 30000L);
            } else
            {
                handler.sendMessage(handler.obtainMessage(9, null));
            }
        }
    }

    /**
     * phase records which step issued the request (2, 4 or 7). Step 4 success loops or binds.
     * Every other outcome posts 8.
     */
    private final class SetRegisterFlagListener implements DcpController.ControllerCallback
    {

        private int phase;

        public SetRegisterFlagListener(int phase)
        {
            this.phase = phase;
        }

        public final void onStart()
        {
            Logger.debug("BindDeviceController", "myOnSetRegisterFlagListener", " onSetRegisterFlagTimeout");
            handler.sendMessage(handler.obtainMessage(8, null));
        }

        public final void onSuccess()
        {
            Logger.debug("BindDeviceController", "myOnSetRegisterFlagListener", " onSetRegisterFlagSuccess");
            if(phase == 4)
            {
                // Keep setting the flag while the device token is unchanged, at most 10 times, then bind
                String token = device.message;
                // An empty or null baseline, which the non-2.0 path of step 3 leaves behind, is
                // replaced by the current token, so the first success always counts as unchanged.
                if(lastMessage == null || lastMessage.length() == 0)
                    lastMessage = token;
                if(token.equalsIgnoreCase(lastMessage))
                {
                    sameCount = sameCount + 1;
                    // Example: with baseline "A" and the token still "A" each time, successes one
                    // to nine repost 4, and the tenth brings sameCount to 10 and falls through to
                    // bind. A token that differs from the baseline, ignoring case, binds at once.
                    if(sameCount < 10)
                    {
                        handler.sendMessage(handler.obtainMessage(4, null));
                        return;
                    }
                }
                handler.sendMessage(handler.obtainMessage(5, null));
            } else
            {
                handler.sendMessage(handler.obtainMessage(8, null));
            }
        }

        /**
         * Message 8 reports a retry, or a failure when step 7 has left a server reply in response.
         */
        public final void onFailure()
        {
            handler.sendMessage(handler.obtainMessage(8, null));
        }
    }

    /**
     * Receives the outcome of a run from finishBinding, called on the handler's thread.
     */
    public static interface BindingCallback
    {
        public abstract void onBindRetry();
        public abstract void onBindFail(ApiResponse apiresponse);
        public abstract void onBindSuccess();
    }

    // Runs the binding steps one message at a time
    final class BindingHandler extends Handler
    {
        /**
         * Survives between message 7 and the later message 8, because clearing the flag in between
         * is asynchronous.
         */
        private ApiResponse response;
        public final void handleMessage(Message message)
        {
            switch(message.what)
            {
            default:
                return;

            case 5: // '\005'
                Logger.debug("BindDeviceController", "BindDeviceHandler", " bindDeviceToAccountByOpenapi");
                // The token, serial and MAC come from dcpController.currentDevice, not from the
                // device field that the other steps test.
                String deviceToken = dcpController.currentDevice.message;
                String serial = dcpController.currentDevice.serial;
                String mac = DeviceUtil.normalizeMac(dcpController.currentDevice.deviceId);

                // Created on the first bind only, so later runs reuse the same helper.
                if(openApi == null){
                    openApi = new OpenApiHelper(context,
                            OpenApiHelper.ServerEnvironment.EXTRA_ENV);
                }

                // Registered again on every bind, because finishBinding removes this listener at
                // the end of each run.
                openApi.setEventListener(BindingController.this);

                RouteInfo account = openApi.userAccount;
                
                Logger.info(tag, "onOpenApiRcv", (new StringBuilder()).append("==Email==> ").append(account.email).toString());
                Logger.info(tag, "onOpenApiRcv", (new StringBuilder()).append("==DeviceNumber==> ").append(serial).toString());
                Logger.info(tag, "onOpenApiRcv", (new StringBuilder()).append("==Mac==> ").append(mac).toString());
                Logger.info(tag, "onOpenApiRcv", (new StringBuilder()).append("==DeviceToken==> ").append("****").toString());
                Logger.info(tag, "onOpenApiRcv", (new StringBuilder()).append("==UserID==> ").append(account.userId).toString());
                Logger.info(tag, "onOpenApiRcv", (new StringBuilder()).append("==ApiSite==> ").append(account.apiSite).toString());
                // The 1004 passed here comes back as errorCode in onEvent, which is how onEvent
                // picks out this reply.
                openApi.bindDevice(serial, mac, deviceToken, Integer.valueOf(1004));
                return;

            case 6: // '\006'
                // Reached after a 200 bind reply. A 2.0 device skips the restart and finishes as
                // success at once.
                if("2.0".equals(device.version))
                {
                    Logger.debug("BindDeviceController", "BindDeviceHandler", " restartServer");
                    handler.sendMessage(handler.obtainMessage(9, null));
                    return;
                } else
                {
                    Logger.debug("BindDeviceController", "BindDeviceHandler", " forceRestartDevice");
                    // The timeout and retry count are copied into the session before each command,
                    // and the session handler is pointed at resultHandler so that the reply
                    // reaches ForceRestartListener. enable() comes last, after the command is
                    // queued.
                    dcpController.session.responseTimeout = dcpController.discoveryTimeout;
                    dcpController.session.retryCount = dcpController.retryCount;
                    dcpController.resultHandler.listener = new ForceRestartListener();
                    dcpController.session.handler = dcpController.resultHandler;
                    // The command form depends on currentDevice: version 2.0 gets the
                    // RC4-transformed kill command, and other devices get a "3" command whose
                    // payload and expected reply code follow protocolMode.
                    if("2.0".equals(dcpController.currentDevice.version))
                    {
                        dcpController.session.sendToDevice(dcpController.currentDevice, "S", (new StringBuilder("C=")).append(new String(CryptoUtil.rc4Transform(DcpController.killCommand))).toString());
                    } else
                    if(dcpController.currentDevice.protocolMode == 0)
                    {
                        dcpController.resultHandler.expectedCode = 1;
                        dcpController.session.sendToDevice(dcpController.currentDevice, "3", "0=0");
                    } else
                    {
                        dcpController.resultHandler.expectedCode = 0;
                        dcpController.session.sendToDevice(dcpController.currentDevice, "3", "0=1");
                    }
                    dcpController.session.enable();
                    return;
                }

            case 3: // '\003'
                // For a 2.0 device the server restart is skipped: the current token becomes the
                // baseline and step 4 starts ten seconds later. Otherwise the baseline is cleared,
                // so the first flag success adopts whatever token is current then.
                if("2.0".equals(device.version))
                {
                    sameCount = 0;
                    lastMessage = device.message;
                    handler.sendMessageDelayed(handler.obtainMessage(4, null), 10000L);
                    return;
                } else
                {
                    Logger.debug("BindDeviceController", "BindDeviceHandler", " restartServer");
                    sameCount = 0;
                    lastMessage = null;
                    dcpController.session.responseTimeout = dcpController.discoveryTimeout;
                    dcpController.session.retryCount = dcpController.retryCount;
                    // controlHandler, not resultHandler, carries this reply, so it is
                    // RestartServerListener that receives it.
                    dcpController.controlHandler.listener = new RestartServerListener();
                    dcpController.session.handler = dcpController.controlHandler;
                    dcpController.session.sendToDevice(dcpController.currentDevice, "9", "N=1");
                    dcpController.session.enable();
                    return;
                }

            case 4: // '\004'
                Logger.debug("BindDeviceController", "BindDeviceHandler", " setRegisterFlag 1");
                // Requests flag value 1. The phase-4 listener decides between repeating this step
                // and binding.
                dcpController.requestGroup(1, new SetRegisterFlagListener(4));
                return;

            case 2: // '\002'
                // Retry path. A registered device first has its flag cleared; that request's
                // outcome posts 8, which reports a retry unless a failure reply is still held.
                if(device.registered)
                {
                    Logger.debug("BindDeviceController", "BindDeviceHandler", " setRegisterFlag 0");
                    dcpController.requestGroup(0, new SetRegisterFlagListener(2));
                    return;
                } else
                {
                    finishBinding(ACTION_RETRY, null);
                    return;
                } 
            case 7: // '\007'
                // Failure path after a non-200 bind reply. The flag is cleared the same way as in
                // step 2, but the run ends in onBindFail.
                if(device.registered)
                {
                    Logger.debug("BindDeviceController", "BindDeviceHandler", " setRegisterFlag 0");
                    dcpController.requestGroup(0, new SetRegisterFlagListener(7));
                    // Kept so step 8 reports failure with the server reply instead of a retry. Step
                    // 8 clears it once reported.
                    response = (ApiResponse)message.obj;
                } else
                {
                    finishBinding(ACTION_FAIL, (ApiResponse)message.obj);
                }
                return;

            case 9: // '\t'
                finishBinding(ACTION_SUCCESS, null);
                return;

            case 8: // '\b'
                if(response != null)
                {
                    // response is cleared before reporting, so a later run cannot report a stale
                    // failure.
                    ApiResponse failResponse = response;
                    response = null;
                    finishBinding(ACTION_FAIL, failResponse);
                    return;
                } else
                {
                    finishBinding(ACTION_RETRY, null);
                    return;
                }
            }
        }

        private BindingHandler()
        {
        }

    }
    
    private final int EVENT_ABORT;
    private final int EVENT_BIND;
    private final int EVENT_DONE;
    private final int EVENT_FAILED;
    private final int EVENT_REGISTER;
    private final int EVENT_RESTART;
    private final int EVENT_TIMEOUT;
    private final int EVENT_TOKEN;
    private final int EVENT_UNREGISTER;
    private final int EVENT_WAIT;
    /**
     * Called by finishBinding without a null check, so it must be assigned before any run ends.
     */
    BindingCallback callback;
    Context context;
    /**
     * The step branches read version, registered and message from this object.
     */
    DcpDevice device;
    BindingHandler handler;
    /**
     * lastMessage is the token baseline and sameCount the number of unchanged-token flag successes
     * for step 4. Step 3 resets both.
     */
    String lastMessage;
    int sameCount;
    final String tag = "BindDeviceController";
    OpenApiHelper openApi = null;
    private final int ACTION_SUCCESS = 1;
    private final int ACTION_RETRY = 2;
    private final int ACTION_FAIL = 3;
    DcpController dcpController;
    
    
    BindingController(Context context)
    {
        super();
        EVENT_REGISTER = 1;
        EVENT_UNREGISTER = 2;
        EVENT_TOKEN = 3;
        EVENT_RESTART = 4;
        EVENT_BIND = 5;
        EVENT_ABORT = 6;
        EVENT_WAIT = 7;
        EVENT_DONE = 8;
        EVENT_TIMEOUT = 9;
        EVENT_FAILED = 10;
        this.context = context;
        // Handler's no-argument constructor binds to the Looper of the thread building this
        // object. That thread must have a Looper, and every step runs on it.
        handler = new BindingHandler();
    }

    /**
     * Detaches from OpenApi events and stops DCP discovery before the callback, so no further bind
     * reply reaches this run. An action other than the three constants does only this cleanup.
     */
    final void finishBinding(int action, ApiResponse failResponse){
        if(openApi != null){
            openApi.removeEventListener(this);
        }
        
        if(dcpController != null){
            dcpController.stopDiscovery();
        }
        
        if( action == ACTION_SUCCESS ){
            callback.onBindSuccess();
        }
        else if( action == ACTION_RETRY ){
            callback.onBindRetry();
        }
        else if( action == ACTION_FAIL ){
            callback.onBindFail(failResponse);
        }
    }


    @Override
    public final void onEvent(int eventId, Object obj){
        ApiResponse ar = (ApiResponse)obj;
        if(ar.errorCode.intValue() == 1004){
            if (ar.code.intValue() == 200) {
                Logger.debug("BindDeviceController", "onOpenApiRcv", " id_bindDevice Success");
                handler.sendMessage(handler.obtainMessage(6, null));
            }else{
                handler.sendMessage(handler.obtainMessage(7, obj));
            }
        }
    }

}

package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.i.net.JsonHelper;
import com.solsalix.sa.SA_EVENT;
import com.solsalix.sa.SA_PEER_MSG;
import com.solsalix.sa.SA_RTSP_PORT;
import com.solsalix.sa.event_cb;

import java.util.HashMap;
import java.util.Locale;

final class CamLiveViewFragment$40 implements event_cb {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$40(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * Peer messages are forwarded to the device session only when the JSON parses to a HashMap.
     */
    public final void event_cb_function(long conn_id, int event, Object struct, Object cookie) {
        Logger.debug(CamLiveViewFragment.TAG, "saTest", "event_cb_function, event:" + event);
        if (SA_EVENT.SA_EVENT_PEER_MESSAGE.getValue() == event) {
            SA_PEER_MSG peerMsg = (SA_PEER_MSG) struct;
            Logger.info(CamLiveViewFragment.TAG, "saTest", "peer_msg:" + peerMsg.msg);
            String dev_pass = this.this$0.cameraInfo.deviceInfo.deviceId;
            DeviceSession object = this.this$0.cameraInfo.deviceManager.getSession(this.this$0.camera.serialNo, dev_pass);
            if (object != null) {
                Object value = JsonHelper.parse(peerMsg.msg);
                if (HashMap.class.isInstance(value)) {
                    object.send((HashMap) value, true);
                }
            }
        } else if (SA_EVENT.SA_EVENT_LOCAL_RTSP_READY.getValue() == event) {
            this.this$0.rtspPortInfo = (SA_RTSP_PORT) struct;
            this.this$0.rtspUrl = String.format(Locale.getDefault(), "rtsp://127.0.0.1:%d/live/profile.%d", new Object[]{Integer.valueOf(this.this$0.rtspPortInfo.port), Integer.valueOf(0)});
            Logger.info(CamLiveViewFragment.TAG, "saTest", "rtsp port:" + this.this$0.rtspPortInfo.port);
            if (this.this$0.rtspClient != null) {
                this.this$0.camIndex = this.this$0.rtspClient.addStream(this.this$0.rtspUrl, this.this$0.getActivity(), this.this$0.loadingLayout);
                // A negative index from addStream means no stream was added, so play is skipped.
                if (this.this$0.camIndex >= 0) {
                    this.this$0.rtspClient.play(this.this$0.camIndex);
                }
            }
        } else if (SA_EVENT.SA_EVENT_CONNECTION_FAILED.getValue() == event || SA_EVENT.SA_EVENT_RTSP_READY_TIMEOUT.getValue() == event) {
            Logger.info(CamLiveViewFragment.TAG, "saTest", "connection failed");
            // Failures are acted on only for the current connection, while the fragment is alive
            // and attached. Resetting lastEventTime to 0 stops a second failure for the same
            // connection from posting again.
            if (this.this$0.lastEventTime == conn_id && !this.this$0.destroyRequested && this.this$0.getActivity() != null) {
                this.this$0.saClient.sa_close_conn(conn_id);
                 this.this$0.lastEventTime = 0;
                this.this$0.messageHandler.sendMessage(this.this$0.messageHandler.obtainMessage(event, EventType.Tunnel_Establish_Fail));
            }
        }
    }
}

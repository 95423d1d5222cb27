package com.solsalix.unify.fragment.camLiveView.liveview;
import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.drarano.audio.buffer.AudioFeed;
import com.drarano.framework.client.account.AccountEventListener;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.client.nusp.NuspClient;
import com.drarano.framework.client.nusp.NuspConnection;
import com.drarano.framework.nusp.NuspRequest;
import com.drarano.framework.nusp.SessionListener;
import com.drarano.framework.client.tunnel.RelayClient;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.widget.WaitView;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.connect.message.ConnectMessages.MessageCode;
import com.drarano.solsalix.stream.RtspSessionController;
import com.drarano.solsalix.nvr.tunnel.NvrTunnelManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.LullabyPanel;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.solsalix.util.PasswordUtil;
import com.drarano.omna.R;
import com.solsalix.player.PlayerListener;
import com.solsalix.player.RtspManager;
import com.solsalix.player.TimeoutTimer;
import com.solsalix.player.VideoRenderer;
import com.solsalix.rtsp.RTSP_LIB_EVENT;
import com.solsalix.sa.saObj;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Live view screen of a camera: SA tunnel start-up, RTSP stream events and the handlers
// that drive the live view controls.
@SuppressLint("ValidFragment")
public class CamLiveViewFragment
        extends FragmentBaseEx
        implements View.OnClickListener, AudioFeed.FeedListener,
        AccountEventListener, TunnelListener, DeviceManager.DeviceListener,
        SolsalixCamPlayer.PlayerCallback, PlayerListener
{
    static String TAG = "CamLiveview";

    public class ConfigHolder {
        public SyncRequest connection;
        public ViewUpdater pendingListener;
    }

    protected SolsalixCamPlayer camPlayer;

    protected final MessageHandler messageHandler;
    protected final CountDownHandler countDownHandler;
    protected final StateHandler connectHandler;

    protected LullabyPanel lullabyPanel = null;
    protected int currentPage = 0;

    protected boolean twoWayAudioOn = false;
    protected boolean actionBarSuppressed = false;
    protected ActionBarConfig dialogData = null;
    protected boolean dialogOpen = false;
    protected boolean attached = true;

    protected ImageView imgPtzPreset, fisheyeIcon;
    protected CountDownTimer hideTimer;
    protected SessionListener eventListener;
    protected ListView listView;
    protected Button menuButton;
    protected ImageButton
            ptzButton,
            fisheye1rButton,
            fisheye1o3rButton,
            whiteLightOffButton;

    protected LinearLayout
            bottomLayout2,
            bottomLayout3,
            bottomLayout4,
            countdownPanel;

    protected RelativeLayout childImageLayoutRoot;
    private RelativeLayout lullabyContainer;
    protected ImageView imgSound;
    protected ViewFlipper viewFlipper;

    protected GlobalState cameraInfo;
    protected DeviceInfo camera;
    protected String deviceAddress;
    protected int presetIndex;

    private SyncRequest presetInfo;
    protected TextView deviceNameText, countDownText;




    saObj saClient = new saObj();
    /**
     * Handle from sa_create; 0 when no SA connection is open.
     */
    long lastEventTime;

    protected final void startSaConnection()
    {
        Logger.info(TAG, "startSaConn", "start");
        DeviceSession session = cameraInfo.renderer.getDevice(camera.uid, cameraInfo.uiCallback.key);
        if (session != null && session.isConnected())
        {
            Logger.info(TAG, "sa_create", "start");
            // sa_create returns a handle that every later sa_* call takes. A value of 0 means
            // creation failed.
            lastEventTime = saClient.sa_create(camera.uid);
            if (lastEventTime != 0)
            {
                // The client id comes from the session picked by selectDevice(null). It is sent as
                // an empty string when there is none.
                DeviceSession _session = cameraInfo.renderer.selectDevice(null);
                String clientId = "";

                if (null != _session)
                {
                    clientId = _session.clientId;
                }

                String token = session.getDeviceToken();
                // The handle gets the client id and device token before sa_start_conn is called on
                // it.
                saClient.sa_update_info(lastEventTime, clientId, token);
                saClient.sa_start_conn(lastEventTime);
            }
            else
            {
                messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Fail));
            }

        }
        else
        {
            // index only grows here, so retries stop after eight: calls with index 0 to 7 each
            // reschedule, and the call with index 8 reports the failure, about 24 seconds after
            // the first attempt.
            if (index > 7)
            {
                messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Fail));
            }
            else
            {
                // Device session not ready yet: retry in 3 seconds
                connectHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        index++;
                        startSaConnection();
                    }
                }, 3000);
            }
        }
    }

    RtspManager rtspClient;

    /**
     * -1 means no stream is open for that role; onEvent matches incoming stream ids against these.
     */
    int camIndex = -1, audioStreamId = -1;

    boolean rtspStarted = false;

    int index;

    /**
     * Order matters: streams are stopped and timers cancelled before rtspLib.unInit, and
     * rtspClient is nulled so a second call skips the whole RTSP block.
     */
    private void releaseResources2()
    {
        if(this.rtspClient != null)
        {
            if (camIndex >= 0)
            {
                rtspClient.stopPlay(camIndex);
                // Resetting to -1 stops later events for the old id from matching camIndex.
                camIndex = -1;
            }
            if (audioStreamId >= 0)
            {
                rtspClient.stopPlay(audioStreamId);
                audioStreamId = -1;
            }
            // upstreamId is stopped but not reset here.
            if (rtspClient.upstreamId >= 0)
            {
                rtspClient.stopPlay(rtspClient.upstreamId);
            }
            if (rtspClient.pendingTasks.size() > 0)
            {
                for (int i = 0; i < rtspClient.pendingTasks.size() ; i++)
                {
                    TimeoutTimer item = (TimeoutTimer) rtspClient.pendingTasks.elementAt(i);

                    if (item != null)
                    {
                        item.cancel();
                    }
                }
                rtspClient.pendingTasks.clear();
            }
            if (rtspClient.players.size() > 0)
            {
                for (int i = 0; i < rtspClient.players.size() ; i++)
                {
                    VideoRenderer item = (VideoRenderer) rtspClient.players.elementAt(i);

                    if (item != null){
                        rtspClient.rtspLib.stopPlay(item.streamId);
                        item.stop();
                    }
                }
                rtspClient.players.clear();
            }
            rtspClient.rtspLib.unInit();
            rtspClient = null;

            rtspStarted = false;
        }

        if (saClient != null)
        {
            // This runs whenever saClient is set, even if lastEventTime is already 0.
            this.saClient.sa_close_conn(lastEventTime);
            onCamDestroy(camera);
            lastEventTime = 0;
        }
    }

    @Override
    public final void onEvent(int streamId, int event)
    {
        Logger.debug(TAG, "eventCallback", "ID: " + streamId + "; event: " + event);
        if (streamId == camIndex && event == RTSP_LIB_EVENT.RTSP_EVENT_FIRST_VIDEO_FRAME.getValue())
        {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    onVideoStarted(camera);
                }
            });
        }
        else if (streamId == camIndex && (event == RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_SETUP_FAIL.getValue()
                || event == RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_PLAY_FAIL.getValue()))
        {
            rtspClient.stopPlay(streamId);
            // The raw event code rides in msg.what so the handler can tell setup failure from play
            // failure.
            messageHandler.sendMessage(messageHandler.obtainMessage(event, EventType.Stream_Video_Error));
        }
        else if (event == RTSP_LIB_EVENT.RTSP_EVENT_STREAM_TIMEOUT.getValue())
        {
            rtspClient.stopPlay(streamId);
            if (streamId == camIndex)
            {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The numeric code of the timeout event is appended in parentheses to the
                        // dialog text.
                        showReconnectDialog(getString(R.string.warning),getString(R.string.connection_timeout_info) + "(" + RTSP_LIB_EVENT.RTSP_EVENT_STREAM_TIMEOUT.getValue() + ")");
                    }
                });
            }
            else if (streamId == audioStreamId)
            {
                // Cleared so later events and releaseResources2 no longer treat this id as the
                // two-way audio stream.
                audioStreamId = -1;

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Both the main and sub two-way images are switched off together and the
                        // flag cleared, so the icons match twoWayAudioOn.
                        setChildImageResource(1003, R.drawable.liveview_2way_off_focus);	//2 Way
                        setSubImageResource(CamLiveViewFragment.this, 2031, R.drawable.liveview_sub_2way_off_focus);	//2 Way
                        twoWayAudioOn = false;
                        Toast.makeText(getActivity(), getString(R.string.two_way_audio_occupy_fail), Toast.LENGTH_LONG).show();

                    }
                });
            }
        }
        else if (streamId == audioStreamId && (event == RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_SETUP_FAIL.getValue()
                || event == RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_PLAY_FAIL.getValue()))
        {
            rtspClient.stopPlay(streamId);
            audioStreamId = -1;

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    setChildImageResource(1003, R.drawable.liveview_2way_off_focus);	//2 Way
                    setSubImageResource(CamLiveViewFragment.this, 2031, R.drawable.liveview_sub_2way_off_focus);	//2 Way
                    twoWayAudioOn = false;

                    Toast.makeText(getActivity(), getString(R.string.two_way_audio_occupy_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Showing sets up the panel with the current cameraInfo and presetIndex before raising it.
     * Hiding uses GONE, so the container takes no layout space.
     */
    static void setLullabyPanelVisible(CamLiveViewFragment fragment, boolean visible) {
        if (visible) {
            fragment.lullabyContainer.setVisibility(View.VISIBLE);
            fragment.lullabyPanel.setup(fragment.cameraInfo, fragment.presetIndex);
            fragment.lullabyContainer.bringToFront();
        } else {
            fragment.lullabyContainer.setVisibility(View.GONE);
        }
    }

    public final class ViewUpdater {
        public final void onSettingChanged(int settingValue) {
            attached = true;

            // Only values 1 to 3 reload the stream; doConnect is used while cameraInfo.refreshing,
            // otherwise the player restarts. Any value still sets attached and syncs the nickname.
            if (settingValue == 1 || settingValue == 2 || settingValue == 3) {
                showWaitView(true, getString(R.string.progressLoadSettings));
                if (cameraInfo.refreshing) {
                    doConnect();
                } else {
                    camPlayer.restart();
                }
            }

            if (null != presetInfo && null != deviceNameText) {
                deviceNameText.setText(presetInfo.nickname);

                // The new nickname is copied into every cached row with the same userId, so the
                // list under "DeviceInfoFragment" shows it too.
                ArrayList<SyncRequest> rows = (ArrayList<SyncRequest>) getStore().getValue("DeviceInfoFragment");
                if (rows != null) {
                    for (SyncRequest row : rows) {
                        if (row.userId.equals(presetInfo.userId)) {
                            row.nickname = presetInfo.nickname;
                        }
                    }
                }

                if(cameraInfo.renderer != null)
                    cameraInfo.renderer.addListener(CamLiveViewFragment.this);
            }
        }
    }

    private final class CallbackListener implements SessionListener
    {
        private CallbackListener() {}

        @Override
        public void onEvent(int m, Object param) {
            // Codes 2, 500, 600 and 1001 all end in the same connect-failure dialog; unknown codes
            // are ignored.
            switch (m) {
                case 1:
                    loadDeviceInfo();
                    break;
                case 2:
                case 500:
                case 600:
                    connectHandler.sendMessage(connectHandler.obtainMessage(
                            0, MessageCode.MSG_CONNECT_FAIL));
                    break;
                case 100:
                    connectHandler.sendMessage(connectHandler.obtainMessage(0, MessageCode.MSG_READY_PLAY));
                    break;
                case 101:
                    connectHandler.sendMessage(connectHandler.obtainMessage(0, MessageCode.MSG_CLOSEDLG));
                    countdownPanel.setVisibility(View.INVISIBLE);
                    if (camera.getIp().contains("127.0.0.1")) {
                        // The message what is a state minus one, used as an index into
                        // CountDownState.STATES: SHOWN - 1 = 1 picks SHOWN, HIDDEN - 1 = 0 picks
                        // HIDDEN. A loopback camera address gets SHOWN, which the handler
                        // currently leaves untouched.
                        countDownHandler.obtainMessage(CountDownState.SHOWN - 1).sendToTarget();
                    } else {
                        countDownHandler.obtainMessage(CountDownState.HIDDEN - 1).sendToTarget();
                    }
                    break;
                case 1000:
                    RelayClient.RelayInfo tunnelInfo = NvrTunnelManager.getInstance().getTunnelState();
                    // With no tunnel state nothing is sent, not even a connect failure, so the
                    // wait view stays up until its own timeout.
                    if (tunnelInfo != null) {
                        connectHandler.sendMessage(connectHandler.obtainMessage(0, MessageCode.MSG_OFFLINE_OFF));
                        camera.setIp(tunnelInfo.ip);
                        camera.port = tunnelInfo.getPort(4);
                        // The second port from the tunnel is stored in errorCode and currentPage.
                        // errorCode is the value later turned into the NUSP client port.
                        camera.errorCode = tunnelInfo.getSecondPort(4);
                        deviceAddress = tunnelInfo.ip;
                        currentPage = tunnelInfo.getSecondPort(4);
                        ChannelConfig currentStream = RtspSessionController
                                .getInstance().currentStream;
                        // The shared current stream now points at the tunnel address, with the
                        // second port as its sort order.
                        currentStream.title = deviceAddress;
                        currentStream.sortOrder = currentPage;
                        RtspSessionController.getInstance().currentStream = currentStream;

                        // Point the NUSP client at the tunnel endpoint
                        RtspSessionController controller = RtspSessionController.getInstance();
                        String ip = camera.getIp();
                        String port = String.valueOf(camera.errorCode);
                        controller.sessionListener = eventListener;
                        NuspClient client = controller.client;
                        String userName = controller.userName;
                        String password = controller.password;
                        RtspSessionController.SessionCallback callback = controller.callback;
                        // A fresh NuspConnection replaces any earlier one, built from the
                        // credentials just copied onto the client.
                        client.url = "nusp://" + ip + "/";
                        client.port = port;
                        client.userName = userName;
                        client.password = password;
                        client.callback = callback;
                        client.connection = new NuspConnection(client.userName, client.password, client);

                        // Send the USERLOGIN request on a new login thread
                        NuspClient loginClient = controller.client;
                        NuspConnection connection = loginClient.connection;
                        String loginUrl = loginClient.url;
                        String loginPort = loginClient.port;
                        NuspRequest request = new NuspRequest();
                        Logger.debug(connection.tag, "Login", "connnect");
                        // The sequence restarts at 0 for every login, so USERLOGIN always carries
                        // CSeq 0 and leaves the counter at 1.
                        connection.sequence = 0;
                        connection.url = loginUrl;
                        connection.port = loginPort;
                        Logger.info(connection.tag, "Login", "control --> USERLOGIN " + connection.userName);
                        byte[] passwordBytes = PasswordUtil.encode(connection.password);
                        request.method = "USERLOGIN";
                        request.addHeader("CSeq", Integer.toString(connection.sequence++));
                        request.addHeader("Username", connection.userName);
                        // The header carries only the length of the encoded password, or 0 when
                        // encoding yields null. The bytes themselves go to the login thread
                        // separately.
                        request.addHeader("Password-Length", Integer.toString(passwordBytes != null ? passwordBytes.length : 0));
                        request.addHeader("HasTextSession", "1");
                        request.addHeader("NUSP-Version", "2.0");
                        request.addHeader("ClientCodepageCap", "65001");
                        request.timeout = 20000;
                        connection.loginThread = connection.new LoginThread(connection.url, connection.port, request, connection.client, passwordBytes);
                        connection.loginThread.start();
                    }
                    break;
                case 1001:
                    connectHandler.sendMessage(connectHandler.obtainMessage(
                            0, MessageCode.MSG_CONNECT_FAIL));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A wait-view timeout is turned into a WaitView_Timeout message on messageHandler.
     */
    final private class WaitTimeoutListener implements WaitView.Action {

        private WaitTimeoutListener() {}

        @Override
        public final void onTimeout() {
            messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
        }
    }

    private final class CurveAnimationListener implements Animation.AnimationListener {

        private CurveAnimationListener() {}

        @Override
        public void onAnimationEnd(Animation animation) {
            coverView.setShowCuvredLine(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    protected final static class CountDownState {
        public final static int HIDDEN = 1;
        public final static int SHOWN = 2;
        private static final int[] STATES = new int[] {HIDDEN, SHOWN};
        /**
         * A copy is returned so callers cannot change the shared table the handler indexes into.
         */
        public static int[] getStates() {return STATES.clone();}
        protected CountDownState() {
        }
    }

    protected final static class CountDownHandler extends Handler {
        /**
         * A weak reference lets a pending message outlive the fragment without keeping it alive; a
         * collected fragment makes the message a no-op.
         */
        private final WeakReference<CamLiveViewFragment> activityRef;

        public CountDownHandler(CamLiveViewFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final CamLiveViewFragment activity = activityRef.get();
                if (activity != null) {
                    // msg.what must be 0 or 1. Any other value throws an index exception, which
                    // the catch below logs, and the message is then dropped.
                    int state = CountDownState.getStates()[msg.what];
                    if (state == CountDownState.SHOWN) {
                    } else if (state == CountDownState.HIDDEN) {
                        activity.countdownPanel.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error(TAG, "mCountDownHandler", "Exception: " + ex.getMessage());
            }
            // The base handler is called even when the lookup threw.
            super.handleMessage(msg);
        }
    }

    protected final static class StateHandler extends Handler {
            private final WeakReference<CamLiveViewFragment> activityRef;

        public StateHandler(CamLiveViewFragment activity) {
                activityRef = new WeakReference<>(activity);
            }

            @SuppressWarnings("incomplete-switch")
            @Override
            public void handleMessage(Message msg) {
                final CamLiveViewFragment activity = activityRef.get();
                // Messages whose obj is not a MessageCode are ignored, as are codes without a
                // case.
                if (msg.obj instanceof MessageCode) {
                    switch ((MessageCode) msg.obj) {

                        case MSG_CONNECT_FAIL:
                            // The hide timer is cancelled first so it cannot fire behind the
                            // reconnect dialog.
                            if (activity.hideTimer != null)
                                activity.hideTimer.cancel();
                            activity.showReconnectDialog(activity.getString(R.string.warning),
                                    activity.getString(R.string.connection_timeout_info));
                            activity.showWaitView(false, "");
                            break;

                        case MSG_CLOSEFULLSCREEN:
                            if (activity.camera.settings.enabled) {
                                // The controls are shown now and hidden 3000 ms later on this
                                // handler's thread. The runnable holds the fragment weakly.
                                final Handler handler = new Handler();
                                final Runnable closeFullscreeControl = new HideControlsRunnable(activity);
                                handler.postDelayed(closeFullscreeControl, 3000);
                                activity.setControlPanelVisible(true);
                            }
                            break;

                        case MSG_CLOSEDLG:
                            activity.showWaitView(false, "");
                            break;

                        case MSG_READY_PLAY:
                            activity.startLiveStream();
                            if (activity.dialogData != null) {
                                // While a dialog is open or the action bar is suppressed, the bar
                                // is cleared instead of shown. Otherwise it is retitled with the
                                // camera name.
                                if (activity.dialogOpen || activity.actionBarSuppressed) {
                                    activity.setActionBar((ActionBarConfig) null);
                                } else {
                                    activity.dialogData.title = activity.camera.getName();
                                    activity.setActionBar(activity.dialogData);
                                }
                            }
                            break;
                    }
                }
            }
        }

    /**
     * Hides the control panel only if the fragment still exists when the delay ends.
     */
    private static class HideControlsRunnable implements Runnable {
        private final WeakReference<CamLiveViewFragment> runnableRef;

        HideControlsRunnable(CamLiveViewFragment runnable) {
            runnableRef = new WeakReference<>(runnable);
        }

        @Override
        public void run() {
            final CamLiveViewFragment runnable = runnableRef.get();
            if (runnable != null)
                runnable.setControlPanelVisible(false);
        }
    }

}

/*
 * Shows one page of up to four live camera views and carries each slot from a device-list entry
 * through tunnel setup to a playing stream. Creating the view posts an init action that binds
 * players to the page's devices, subscribes to tunnel events and schedules staggered connection
 * checks. A check either settles an offline slot or asks for a connection; doConnect then reuses
 * an existing tunnel or creates one, and a tunnel success event leads to handleConnectionReady.
 * There a camera manager and a player controller are looked up or registered by MAC and attached
 * to the slot's player. Player and tunnel callbacks update per-slot ready and playing flags,
 * report them to the listener, and route failures through a message handler that overlays an error
 * on the matching player. Two handlers, holding the fragment through weak references, run this
 * work on the looper of the thread that builds the fragment, and the paused flag keeps pages other
 * than the active one idle.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.log.Logger;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.drarano.connection.HandlerRegistry;
import com.drarano.connection.PlayerController;
import com.drarano.connection.PlayerControllerRegistry;

import java.lang.ref.WeakReference;

/**
 * Implements the tunnel listener so tunnel results reach onTunnelEvent, and the player callback so
 * each of the four SolsalixCamPlayer views reports play, error, pause, destroy and taps back here.
 * Each slot n (1 to 4) is kept as parallel fields playerN, cameraN, mediaViewN, playerLayoutN and
 * dummyLayoutN, plus the flags playingN, connectAttemptedN and slotReadyN. Every per-device method
 * finds the slot by comparing the device id with cameraN.id, in order from 1 to 4.
 */
public final class CamMultiviewFragment extends Fragment implements TunnelListener, SolsalixCamPlayer.PlayerCallback {
    /**
     * Placeholder layouts, shown for empty slots and, in onPause, over every slot; initViews hides
     * the one belonging to each slot that gets a camera.
     */
    private LinearLayout dummyLayout1;
    private SolsalixCamPlayer player3;
    /**
     * Set by onCamPlay when a slot's stream starts and cleared by onCamDestroy; once all four are
     * false while stopped is true, onCamDestroy asks the listener to finish teardown.
     */
    boolean playing1 = false;
    boolean playing2 = false;
    boolean playing3 = false;
    boolean playing4 = false;
    private SolsalixCamPlayer player2;
    private SolsalixCamPlayer player1;
    private SolsalixCamPlayer player4;
    /**
     * Taken from cameraData.mediaStore in initViews and null until then, which is why onPause,
     * releaseAll and stopCamera check it; doConnect and onTunnelEvent use it directly and so rely
     * on initViews having run.
     */
    private TunnelManager tunnelManager;
    private MediaView mediaView1;
    private MediaView mediaView2;
    private MediaView mediaView3;
    private MediaView mediaView4;
    /**
     * Shared state read from the activity store; its deviceList supplies the page's cameras and
     * its currentDevice is written by setActiveCamera.
     */
    private GlobalState cameraData;
    private DeviceInfo camera1;
    private DeviceInfo camera2;
    private DeviceInfo camera3;
    private DeviceInfo camera4;
    /**
     * The camera that gets the active marker and sound. Its id is read without a null check in
     * handleConnectionReady, updatePlayerControllers and stopCamera, so those need initViews to
     * have set it from cameraData.currentDevice.
     */
    private DeviceInfo activeCamera;
    /**
     * Set when checkConnect runs for a slot; initViews clears them before scheduling checks, and
     * releaseAll clears them after stopping each camera.
     */
    private boolean connectAttempted1 = false;
    private boolean connectAttempted2 = false;
    private boolean connectAttempted3 = false;
    private boolean connectAttempted4 = false;
    /**
     * True once a slot has settled (no camera, offline, playing or failed) and false while it is
     * connecting or after a player pause. All four are passed to the listener on each change, and
     * onCamViewerDoubleTap needs all four to be true.
     */
    private boolean slotReady1 = false;
    private boolean slotReady2 = false;
    private boolean slotReady3 = false;
    private boolean slotReady4 = false;
    /**
     * Containers of the player views; initViews hides all four and then shows only those that get
     * a camera.
     */
    private LinearLayout playerLayout1;
    private LinearLayout playerLayout2;
    private LinearLayout playerLayout3;
    private LinearLayout playerLayout4;
    private LinearLayout dummyLayout2;
    private LinearLayout dummyLayout3;
    private LinearLayout dummyLayout4;
    static String TAG = "CamMultiview";
    /**
     * Index of this page in the pager, from the "page" argument; initViews uses it to pick
     * device-list entries page*4 to page*4+3.
     */
    int page = 0;
    /**
     * Makes tunnel events, play and error callbacks and handleConnectionReady return early. It is
     * set by onPause and by initViews on a page that is not the active one; onResume clears it and
     * reruns init.
     */
    private boolean paused = false;
    /**
     * Read from the activity store in initViews; only the page whose index equals it binds and
     * connects its cameras.
     */
    int activePage = 0;

    /**
     * Read by onDestroy, which skips releaseAll when it is set, and by onCamDestroy to decide when
     * every stream has ended; onCreateView and onResume set it to false.
     */
    boolean stopped = false;

    /**
     * Receives slot readiness, the plus-view request and the ready-to-destroy signal; every use
     * checks it for null first.
     */
    CamMultiviewPagerFragment.ConnectionListener listener;

    /**
     * Passes the page through the argument bundle, which the framework keeps when it recreates the
     * fragment, and onCreate reads it back.
     */
    public static CamMultiviewFragment newInstance(int page) {
        CamMultiviewFragment fragment = new CamMultiviewFragment();

        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the media views that initViews hands to bindPlayer for each slot, so they need to be
     * set before the init action is handled.
     */
    public final void setMediaViews(final MediaView mediaView1, final MediaView mediaView2, final MediaView mediaView3, final MediaView mediaView4) {
        this.mediaView1 = mediaView1;
        this.mediaView2 = mediaView2;
        this.mediaView3 = mediaView3;
        this.mediaView4 = mediaView4;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args;
        // Without arguments the fragment shows page 0.
        if((args = this.getArguments()) != null) {
            this.page = args.getInt("page");
        } else {
            this.page = 0;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Looks up the four sets of slot views before init is queued, since initViews uses the
        // layout and player fields without null checks.
        View view = inflater.inflate(R.layout.cam_multiview, container, false);
        this.playerLayout1 = (LinearLayout)view.findViewById(R.id.layoutPlayer1);
        this.playerLayout2 = (LinearLayout)view.findViewById(R.id.layoutPlayer2);
        this.playerLayout3 = (LinearLayout)view.findViewById(R.id.layoutPlayer3);
        this.playerLayout4 = (LinearLayout)view.findViewById(R.id.layoutPlayer4);
        this.player1 = (SolsalixCamPlayer)view.findViewById(R.id.camPlayer1);
        this.player2 = (SolsalixCamPlayer)view.findViewById(R.id.camPlayer2);
        this.player3 = (SolsalixCamPlayer)view.findViewById(R.id.camPlayer3);
        this.player4 = (SolsalixCamPlayer)view.findViewById(R.id.camPlayer4);
        this.dummyLayout1 = (LinearLayout)view.findViewById(R.id.layoutDummy1);
        this.dummyLayout2 = (LinearLayout)view.findViewById(R.id.layoutDummy2);
        this.dummyLayout3 = (LinearLayout)view.findViewById(R.id.layoutDummy3);
        this.dummyLayout4 = (LinearLayout)view.findViewById(R.id.layoutDummy4);
        // Clears both flags so that a recreated view starts active and connects again.
        this.paused = false;
        this.stopped = false;
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                actionHandler.sendMessage(actionHandler.obtainMessage(ActionCode.ACTION_INIT - 1, null));
            }
        })).start();
        return view;
    }

    /**
     * Prepares a player for a device before any connection exists. It clears the session handle,
     * initializes the player with the media view, disables the PTZ view, subscribes this fragment
     * to the player's callbacks, clears the overlay and the active marker, and shows the streaming
     * indicator. A null device leaves the player untouched.
     */
    private void bindPlayer(final SolsalixCamPlayer player, final MediaView mediaView, final DeviceInfo device) {
        if(device != null) {
            device.sessionHandle = null;
            player.initPlayer(device, mediaView, ConfigManager.StateKind.STATE_TWO);
            player.setPtzViewEnable(false);
            player.setListener(this);
            player.setActive(false);
            player.setOverlay(false, "");
            player.setStreaming(true);
            // An offline device gets an offline overlay instead of the indicator; checkConnect
            // later settles its slot without connecting.
            if(!device.online) {
                player.setStreaming(false);
                player.setOverlay(true, this.getString(R.string.offline));
            }
        }
    }

    /**
     * Records the device as the active camera both here and in the shared state, marks only the
     * matching slot's player active, and reapplies muting. A device on no slot clears every marker
     * but still becomes the active camera.
     */
    private void setActiveCamera(final DeviceInfo device) {
        Logger.info(TAG, "setActiveView", "id " + device.id);
        this.activeCamera = device;
        this.cameraData.currentDevice = this.activeCamera;
        this.player1.setActive(false);
        this.player2.setActive(false);
        this.player3.setActive(false);
        this.player4.setActive(false);
        if(this.camera1 != null && this.camera1.id == device.id) {
            this.player1.setActive(true);
        } else if(this.camera2 != null && this.camera2.id == device.id) {
            this.player2.setActive(true);
        } else if(this.camera3 != null && this.camera3.id == device.id) {
            this.player3.setActive(true);
        } else if(this.camera4 != null && this.camera4.id == device.id) {
            this.player4.setActive(true);
        }

        this.updatePlayerControllers();
    }

    /**
     * Updates the ready flag of the slot whose camera has this id; an id on no slot changes
     * nothing. Callers report the new flags to the listener themselves.
     */
    private void setSlotReady(final int id, final boolean ready) {
        if(this.camera1 != null && this.camera1.id == id) {
            this.slotReady1 = ready;
        } else if(this.camera2 != null && this.camera2.id == id) {
            this.slotReady2 = ready;
        } else if(this.camera3 != null && this.camera3.id == id) {
            this.slotReady3 = ready;
        } else if(this.camera4 != null && this.camera4.id == id) {
            this.slotReady4 = ready;
        }
    }

    /**
     * Runs once a tunnel for the device is usable, either from a STATE_SUCCEEDED tunnel event or
     * from doConnect finding an existing relay. It builds a connection config from the device's
     * relay host and ports and makes sure a camera manager and a player controller exist for its
     * MAC. It then hands the controller to the matching slot's player and starts the player.
     */
    private void handleConnectionReady(final DeviceInfo device) {
        if(!this.paused) {
            Logger.debug(TAG, "handleConnectionReady", "id " + device.id);
            boolean useHttp;
            // HTTP is chosen only for local or remote connections whose capabilities have the bit
            // of value 2 set. For example, local with capabilities 3 gives 3 & 2 = 2 and so HTTP,
            // while relay with 3, or local with 1, gives HTTPS.
            if((device.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL
                    || device.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE) && (device.capabilities & 2) != 0) {
                useHttp = true;
            } else {
                useHttp = false;
            }

            ConnectionConfig config = new ConnectionConfig();
            // The device id doubles as the config path.
            config.path = String.valueOf(device.id);
            config.host = device.getHost();
            config.port = device.getPort();
            // retryCount holds relay.getPort(2), set by onTunnelEvent or doConnect before this
            // method runs.
            config.sslPort = device.retryCount;
            config.username = "admin";
            config.password = device.getAdminPassword();
            if(useHttp) {
                config.mode = ConnectionConfig.ProtocolMode.HTTP;
            } else {
                config.mode = ConnectionConfig.ProtocolMode.HTTPS;
            }

            // One CameraManager is registered per MAC (the live view's key) and reused while it stays registered.
            // stopCamera unregisters it.
            if(HandlerRegistry.getInstance().find(device.mac) == null) {
                CameraManager cameraManager = new CameraManager(config, device.cameraType);
                // errorCode holds relay.getSecondPort(1), set on the same tunnel paths.
                cameraManager.timeoutSeconds = device.errorCode;
                cameraManager.cgiSettings = device.deviceSettings;
                cameraManager.cameraInfo = device.cameraDetails;
                HandlerRegistry.getInstance().register(device.mac, cameraManager);
            }

            // A controller already in the registry is reused. Registering it again below leaves
            // the same instance under that MAC.
            PlayerController controller = PlayerControllerRegistry.getInstance().find(device.mac);
            if(controller == null) {
                // A new controller is tied to this activity, the device, the chosen protocol and
                // the shared tunnel manager.
                controller = new PlayerController(this.getActivity(), device, useHttp, this.tunnelManager);
                controller.setCamera(device);
            }

            // The matching slot's player gets the device and the controller and connects, and its
            // surface becomes the controller's media view. The active camera's controller is muted
            // only in demo mode; every other slot's controller is muted.
            if(this.camera1 != null && this.camera1.id == device.id) {
                this.player1.setDevice(this.camera1);
                this.player1.setPlayerController(controller);
                this.player1.connect();
                controller.mediaView = this.player1.getSurfaceView();
                if(this.camera1.id == this.activeCamera.id) {
                    controller.setMute(ConfigManager.isDemoMode());
                } else {
                    controller.setMute(true);
                }
            } else if(this.camera2 != null && this.camera2.id == device.id) {
                this.player2.setDevice(this.camera2);
                this.player2.setPlayerController(controller);
                this.player2.connect();
                controller.mediaView = this.player2.getSurfaceView();
                if(this.camera2.id == this.activeCamera.id) {
                    controller.setMute(ConfigManager.isDemoMode());
                } else {
                    controller.setMute(true);
                }
            } else if(this.camera3 != null && this.camera3.id == device.id) {
                this.player3.setDevice(this.camera3);
                this.player3.setPlayerController(controller);
                this.player3.connect();
                controller.mediaView = this.player3.getSurfaceView();
                if(this.camera3.id == this.activeCamera.id) {
                    controller.setMute(ConfigManager.isDemoMode());
                } else {
                    controller.setMute(true);
                }
            } else if(this.camera4 != null && this.camera4.id == device.id) {
                this.player4.setDevice(this.camera4);
                this.player4.setPlayerController(controller);
                this.player4.connect();
                controller.mediaView = this.player4.getSurfaceView();
                if(this.camera4.id == this.activeCamera.id) {
                    controller.setMute(ConfigManager.isDemoMode());
                } else {
                    controller.setMute(true);
                }
            }

            // Registration happens after the slot branch, so the controller is stored under the
            // MAC even when no slot matches; updatePlayerControllers finds it there later.
            PlayerControllerRegistry.getInstance().register(device.mac, controller);
        }
    }

    /**
     * A player error settles the slot and is reported to the listener. It is then forwarded to
     * messageHandler with the device id as what and the event as obj, where it becomes an overlay.
     */
    @Override
    public final void onCamError(final DeviceInfo device, final EventType event) {
        Logger.debug(TAG, "onCamError", "id " + device.id + ", page " + this.page);
        if(!this.paused) {
            this.setSlotReady(device.id, true);
            if(this.listener != null) {
                this.listener.onConnectionChanged(this.slotReady1, this.slotReady2, this.slotReady3, this.slotReady4);
            }

            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(device.id, event));
        }
    }

    /**
     * Clears the playing flag of the slot that ended. When no slot is playing and stopped is set,
     * it posts ACTION_STOP, whose handler calls listener.readyToDestroy.
     */
    @Override
    public final void onCamDestroy(final DeviceInfo device) {
        Logger.info(TAG, "onCamDestroy", "id " + device.id + ", page " + this.page);
        if(this.camera1 != null && this.camera1.id == device.id) {
            this.playing1 = false;
        } else if(this.camera2 != null && this.camera2.id == device.id) {
            this.playing2 = false;
        } else if(this.camera3 != null && this.camera3.id == device.id) {
            this.playing3 = false;
        } else if(this.camera4 != null && this.camera4.id == device.id) {
            this.playing4 = false;
        }

        if(!this.playing1 && !this.playing2 && !this.playing3 && !this.playing4 && this.stopped) {
            this.actionHandler.sendMessage(this.actionHandler.obtainMessage(ActionCode.ACTION_STOP - 1, null));
        }
    }

    /**
     * Refreshes each player that has a camera, on the activity's UI thread; getActivity is used
     * without a check, so the fragment must be attached.
     */
    public final void startPlayers() {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if(camera1 != null && player1 != null) {
                    player1.refresh();
                }

                if(camera2 != null && player2 != null) {
                    player2.refresh();
                }

                if(camera3 != null && player3 != null) {
                    player3.refresh();
                }

                if(camera4 != null && player4 != null) {
                    player4.refresh();
                }
            }
        });
    }

    /**
     * Applies the mute rule to every slot whose controller is already registered under its
     * camera's MAC: the active camera is muted only in demo mode and the rest are muted. Slots
     * that have not connected have no controller and are skipped, and handleConnectionReady
     * applies the same rule when they connect.
     */
    public final void updatePlayerControllers() {
        if(this.camera1 != null) {
            PlayerController controller = PlayerControllerRegistry.getInstance().find(this.camera1.mac);
            if(controller != null) {
                if(this.camera1.id == this.activeCamera.id) {
                    controller.setMute(ConfigManager.isDemoMode());
                } else {
                    controller.setMute(true);
                }
            }
        }

        if(this.camera2 != null) {
            PlayerController controller = PlayerControllerRegistry.getInstance().find(this.camera2.mac);
            if(controller != null) {
                if(this.camera2.id == this.activeCamera.id) {
                    controller.setMute(ConfigManager.isDemoMode());
                } else {
                    controller.setMute(true);
                }
            }
        }

        if(this.camera3 != null) {
            PlayerController controller = PlayerControllerRegistry.getInstance().find(this.camera3.mac);
            if(controller != null) {
                if(this.camera3.id == this.activeCamera.id) {
                    controller.setMute(ConfigManager.isDemoMode());
                } else {
                    controller.setMute(true);
                }
            }
        }

        if(this.camera4 != null) {
            PlayerController controller = PlayerControllerRegistry.getInstance().find(this.camera4.mac);
            if(controller != null) {
                if(this.camera4.id == this.activeCamera.id) {
                    controller.setMute(ConfigManager.isDemoMode());
                } else {
                    controller.setMute(true);
                }
            }
        }
    }
    /**
     * Receives per-device events keyed by device id and turns them into overlays on that device's
     * player.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);
    /**
     * True when the id belongs to one of this page's four cameras; tunnel events and queued
     * messages for any other id are logged and dropped.
     */
    private boolean isDeviceValid(final int id) {
        if(this.camera1 != null && this.camera1.id == id || this.camera2 != null && this.camera2.id == id || this.camera3 != null && this.camera3.id == id || this.camera4 != null && this.camera4.id == id) {
            return true;
        } else {
            Logger.info(TAG, "isDeviceValid", "Not my device!!! " + id);
            return false;
        }
    }

    /**
     * Handles tunnel state changes for this page's cameras unless the page is paused. On success
     * it copies the protocol, connection type and relay endpoints into the camera and continues
     * with handleConnectionReady. Failed, stopped and started states settle the slot, notify the
     * listener and queue an event for messageHandler. Any exception, including a failed cast of
     * the event, is logged and swallowed.
     */
    @Override
    public final void onTunnelEvent(final int id, final Object event) {
        if(!this.paused) {
            try {
                if(this.isDeviceValid(id)) {
                    // A null result is ignored.
                    final TunnelManager.TunnelResult result = (TunnelManager.TunnelResult)event;
                    if(result != null) {
                        final int state = result.state;
                        if(state == TunnelWorker.TunnelEvent.STATE_SUCCEEDED) {
                            Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_READY " + id);
                            Logger.info(TAG, "onEventRcv", "getType " + result.connType);
                            Logger.info(TAG, "onEventRcv", "getCap " + result.device.protocol);
                            TunnelManager.RelayInfo relay;
                            if(this.camera1 != null && this.camera1.id == id) {
                                this.camera1.capabilities = result.device.protocol;
                                this.camera1.connType = result.connType;
                                // Without relay information handleConnectionReady is not called,
                                // and the slot's flags stay as they were.
                                if((relay = this.tunnelManager.getRelay(Integer.valueOf(this.camera1.id))) != null) {
                                    // These values feed handleConnectionReady: the host becomes
                                    // config.host, retryCount becomes config.sslPort and errorCode
                                    // becomes the camera manager's timeout.
                                    this.camera1.setHost(relay.ip);
                                    this.camera1.localPort = relay.getPort(1);
                                    this.camera1.retryCount = relay.getPort(2);
                                    this.camera1.errorCode = relay.getSecondPort(1);
                                    this.handleConnectionReady(this.camera1);
                                }
                            } else if(this.camera2 != null && this.camera2.id == id) {
                                this.camera2.capabilities = result.device.protocol;
                                if((relay = this.tunnelManager.getRelay(Integer.valueOf(this.camera2.id))) != null) {
                                    this.camera2.setHost(relay.ip);
                                    this.camera2.localPort = relay.getPort(1);
                                    this.camera2.retryCount = relay.getPort(2);
                                    this.camera2.errorCode = relay.getSecondPort(1);
                                    this.handleConnectionReady(this.camera2);
                                }
                            } else if(this.camera3 != null && this.camera3.id == id) {
                                this.camera3.capabilities = result.device.protocol;
                                if((relay = this.tunnelManager.getRelay(Integer.valueOf(this.camera3.id))) != null) {
                                    this.camera3.setHost(relay.ip);
                                    this.camera3.localPort = relay.getPort(1);
                                    this.camera3.retryCount = relay.getPort(2);
                                    this.camera3.errorCode = relay.getSecondPort(1);
                                    this.handleConnectionReady(this.camera3);
                                }
                            } else if(this.camera4 != null && this.camera4.id == id) {
                                this.camera4.capabilities = result.device.protocol;
                                if((relay = this.tunnelManager.getRelay(Integer.valueOf(this.camera4.id))) != null) {
                                    this.camera4.setHost(relay.ip);
                                    this.camera4.localPort = relay.getPort(1);
                                    this.camera4.retryCount = relay.getPort(2);
                                    this.camera4.errorCode = relay.getSecondPort(1);
                                    this.handleConnectionReady(this.camera4);
                                }
                            }
                        } else if(state == TunnelWorker.TunnelEvent.STATE_FAILED) {
                            Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + id);
                            // Any failure settles the slot, so the page no longer counts it as
                            // connecting.
                            this.setSlotReady(id, true);
                            if(this.listener != null) {
                                this.listener.onConnectionChanged(this.slotReady1, this.slotReady2, this.slotReady3, this.slotReady4);
                            }

                            // Each listed error code maps to an event for messageHandler. A code
                            // not listed here queues nothing, although the slot has already been
                            // marked ready.
                            if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT) {
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Establish_Time_Out));
                            } else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_UNEXPECTED_CONTENT) {
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Unexpected_Content));
                            } else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_ESTABLISH_FAIL) {
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Establish_Fail));
                            } else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_MAX_USERS) {
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Maximum_Connections));
                            } else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_INVALID_INFORMATION_1) {
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Invalid_Information_1));
                            } else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY) {
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Device_Not_Ready));
                            } else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER) {
                                // A failure to reach the relay server is reported with the same
                                // event as an establish failure.
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Establish_Fail));
                            } else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_RELAY_SERVER_FULL) {
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Server_Full));
                            } else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY_TUNNEL_MSG_NOT_SENT) {
                                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Msg_Not_Sent));
                            }
                        } else if(state == TunnelWorker.TunnelEvent.STATE_STOPPED) {
                            Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + id);
                            this.setSlotReady(id, true);
                            if(this.listener != null) {
                                this.listener.onConnectionChanged(this.slotReady1, this.slotReady2, this.slotReady3, this.slotReady4);
                            }

                            // A stopped tunnel is reported as an establish time-out, and a started
                            // but not ready one, below, as device not ready.
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Establish_Time_Out));
                        } else if(state == TunnelWorker.TunnelEvent.STATE_STARTED) {
                            Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + id);
                            this.setSlotReady(id, true);
                            if(this.listener != null) {
                                this.listener.onConnectionChanged(this.slotReady1, this.slotReady2, this.slotReady3, this.slotReady4);
                            }

                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(id, EventType.Tunnel_Device_Not_Ready));
                        }
                    }
                }
            } catch(Exception e) {
                Logger.error(TAG, "onEventRcv", "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * When a player starts streaming, this clears its overlay and the streaming indicator set by
     * bindPlayer, marks it playing and settles its slot. The slot is marked ready even when its
     * player is null.
     */
    @Override
    public final void onCamPlay(final DeviceInfo device) {
        if(!this.paused) {
            Logger.debug(TAG, "onCamPlay", "id " + device.id);
            if(this.camera1 != null && this.camera1.id == device.id) {
                if(this.player1 != null) {
                    this.playing1 = true;
                    this.player1.setOverlay(false, "");
                    this.player1.setStreaming(false);
                }
            } else if(this.camera2 != null && this.camera2.id == device.id) {
                if(this.player2 != null) {
                    this.playing2 = true;
                    this.player2.setOverlay(false, "");
                    this.player2.setStreaming(false);
                }
            } else if(this.camera3 != null && this.camera3.id == device.id) {
                if(this.player3 != null) {
                    this.playing3 = true;
                    this.player3.setOverlay(false, "");
                    this.player3.setStreaming(false);
                }
            } else if(this.camera4 != null && this.camera4.id == device.id && this.player4 != null) {
                this.playing4 = true;
                this.player4.setOverlay(false, "");
                this.player4.setStreaming(false);
            }

            this.setSlotReady(device.id, true);
            if(this.listener != null) {
                this.listener.onConnectionChanged(this.slotReady1, this.slotReady2, this.slotReady3, this.slotReady4);
            }
        }
    }

    @Override
    public final void onCamConnecting(final DeviceInfo device) {
    }

    /**
     * A single tap changes only which camera is active, and with it which one is unmuted outside
     * demo mode.
     */
    @Override
    public final void onCamViewerTap(final DeviceInfo device) {
        this.setActiveCamera(device);
    }

    /**
     * Opens the plus view for an online camera only when the shared state is loaded, GlobalState
     * is not active and all four slots have settled, so a double tap while any slot is still
     * connecting does nothing.
     */
    @Override
    public final void onCamViewerDoubleTap(final DeviceInfo device) {
        if(this.cameraData != null && !GlobalState.isActive()) {
            if(this.slotReady1 && this.slotReady2 && this.slotReady3 && this.slotReady4 && device.online) {
                this.setActiveCamera(device);
                if(this.listener != null) {
                    this.listener.showPlusView();
                }
            }
        }
    }

    @Override
    public final void onSettingsChanged() {
    }

    /**
     * Treats a paused player as needing a new connection: the slot is marked not ready and
     * ACTION_CONNECT is queued, so doConnect reuses the tunnel if a relay exists or creates a new
     * one.
     */
    @Override
    public final void onCamPause(final DeviceInfo device) {
        this.setSlotReady(device.id, false);
        if(this.listener != null) {
            this.listener.onConnectionChanged(this.slotReady1, this.slotReady2, this.slotReady3, this.slotReady4);
        }

        this.actionHandler.sendMessage(this.actionHandler.obtainMessage(ActionCode.ACTION_CONNECT - 1, device));
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only a page that was paused, by onPause or by initViews on a non-active page, restarts; it
     * clears both flags and posts ACTION_INIT the same way onCreateView does.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if(this.paused) {
            Logger.debug(TAG, "onResume", "nPage " + this.page);
            this.paused = false;
            this.stopped = false;
            (new Thread(new Runnable() {
                @Override
                public final void run() {
                    actionHandler.sendMessage(actionHandler.obtainMessage(ActionCode.ACTION_INIT - 1, null));
                }
            })).start();
        }
    }

    /**
     * Covers every slot with its placeholder and stops listening for tunnel events, while paused
     * makes the remaining play, error and connection callbacks return early. The players are
     * refreshed and marked not stopped here; the full teardown is done by releaseAll.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause", "nPage " + this.page);
        this.paused = true;
        this.dummyLayout1.setVisibility(View.VISIBLE);
        this.dummyLayout2.setVisibility(View.VISIBLE);
        this.dummyLayout3.setVisibility(View.VISIBLE);
        this.dummyLayout4.setVisibility(View.VISIBLE);
        if(this.tunnelManager != null) {
            this.tunnelManager.removeListener(this);
        }

        ConfigManager.setDebugMode(false);
        this.startPlayers();
        if(this.player1 != null) {
            this.player1.setStopped(false);
        }

        if(this.player2 != null) {
            this.player2.setStopped(false);
        }

        if(this.player3 != null) {
            this.player3.setStopped(false);
        }

        if(this.player4 != null) {
            this.player4.setStopped(false);
        }

    }

    /**
     * Drops queued check and connect actions so that delayed checks scheduled by initViews do not
     * run after destruction. releaseAll is skipped when stopped is set.
     */
    @Override
    public final void onDestroy() {
        Logger.debug(TAG, "onDestroy", "nPage " + this.page);
        this.actionHandler.removeMessages(ActionCode.ACTION_CHECK - 1);
        this.actionHandler.removeMessages(ActionCode.ACTION_CONNECT - 1);
        if(!this.stopped) {
            this.releaseAll();
        }

        super.onDestroy();
    }

    /**
     * Stops listening to tunnel events, marks every player stopped, then stops each bound camera
     * and clears its connect-attempted flag.
     */
    final void releaseAll() {
        if(this.tunnelManager != null) {
            this.tunnelManager.removeListener(this);
        }

        if(this.player1 != null) {
            this.player1.setStopped(true);
        }

        if(this.player2 != null) {
            this.player2.setStopped(true);
        }

        if(this.player3 != null) {
            this.player3.setStopped(true);
        }

        if(this.player4 != null) {
            this.player4.setStopped(true);
        }

        if(this.camera1 != null) {
            this.stopCamera(this.camera1);
            this.connectAttempted1 = false;
        }

        if(this.camera2 != null) {
            this.stopCamera(this.camera2);
            this.connectAttempted2 = false;
        }

        if(this.camera3 != null) {
            this.stopCamera(this.camera3);
            this.connectAttempted3 = false;
        }

        if(this.camera4 != null) {
            this.stopCamera(this.camera4);
            this.connectAttempted4 = false;
        }

    }

    /**
     * Forgets the device's session and unregisters its camera manager and player controller by
     * MAC, so the next handleConnectionReady creates new ones. The tunnel is removed for every
     * camera except the active one, whose tunnel stays open; activeCamera must be set, since its
     * id is read directly.
     */
    private void stopCamera(final DeviceInfo device) {
        if(device != null) {
            Logger.debug(TAG, "stopAll", "nPage " + this.page + ", " + device.id);
            device.sessionHandle = null;
            HandlerRegistry.getInstance().unregister(device.mac);
            PlayerControllerRegistry.getInstance().unregister(device.mac);
            if(device.id != this.activeCamera.id && this.tunnelManager != null) {
                this.tunnelManager.removeTunnel(device.id);
            }
        }

    }

    /**
     * Marks the device's player not stopped, then removes its registrations through stopCamera,
     * which also removes its tunnel unless it is the active camera.
     */
    private void resetTunnel(final DeviceInfo device) {
        Logger.debug(TAG, "resetTunnel", "nPage " + this.page + ", " + device.id);
        if(this.camera1 != null && this.camera1.id == device.id) {
            if(this.player1 != null) {
                this.player1.setStopped(false);
            }
        } else if(this.camera2 != null && this.camera2.id == device.id) {
            if(this.player2 != null) {
                this.player2.setStopped(false);
            }
        } else if(this.camera3 != null && this.camera3.id == device.id) {
            if(this.player3 != null) {
                this.player3.setStopped(false);
            }
        } else if(this.camera4 != null && this.camera4.id == device.id && this.player4 != null) {
            this.player4.setStopped(false);
        }

        this.stopCamera(device);
    }

    // Stops the player of the given device (resetting its tunnel if asked) and shows the message over it.
    private void showPlayerError(final int id, final boolean reset, final String message) {
        // With reset, the camera manager, controller and tunnel of a non-active camera are dropped
        // through resetTunnel; without it, only the player is touched. In both cases streaming
        // stops, the player is reset and the message is shown over it.
        if(this.camera1 != null && this.camera1.id == id) {
            if(this.player1 != null) {
                if(reset) {
                    this.resetTunnel(this.camera1);
                } else {
                    this.player1.setStopped(false);
                }

                this.player1.setStreaming(false);
                this.player1.reset();
                this.player1.setOverlay(true, message);
            }
        } else if(this.camera2 != null && this.camera2.id == id) {
            if(this.player2 != null) {
                if(reset) {
                    this.resetTunnel(this.camera2);
                } else {
                    this.player2.setStopped(false);
                }

                this.player2.setStreaming(false);
                this.player2.reset();
                this.player2.setOverlay(true, message);
            }
        } else if(this.camera3 != null && this.camera3.id == id) {
            if(this.player3 != null) {
                if(reset) {
                    this.resetTunnel(this.camera3);
                } else {
                    this.player3.setStopped(false);
                }

                this.player3.setStreaming(false);
                this.player3.reset();
                this.player3.setOverlay(true, message);
            }
        } else if(this.camera4 != null && this.camera4.id == id && this.player4 != null) {
            if(reset) {
                this.resetTunnel(this.camera4);
            } else {
                this.player4.setStopped(false);
            }

            this.player4.setStreaming(false);
            this.player4.reset();
            this.player4.setOverlay(true, message);
        }
    }

    /**
     * Only the time-out text is overlaid; the player's streaming state and the tunnel are left as
     * they are.
     */
    private void showConnectionTimeout(final int id) {
        if(this.camera1 != null && this.camera1.id == id) {
            if(this.player1 != null) {
                this.player1.setOverlay(true, this.getString(R.string.connection_timeout_info));
            }
        } else if(this.camera2 != null && this.camera2.id == id) {
            if(this.player2 != null) {
                this.player2.setOverlay(true, this.getString(R.string.connection_timeout_info));
            }
        } else if(this.camera3 != null && this.camera3.id == id) {
            if(this.player3 != null) {
                this.player3.setOverlay(true, this.getString(R.string.connection_timeout_info));
            }
        } else if(this.camera4 != null && this.camera4.id == id && this.player4 != null) {
            this.player4.setOverlay(true, this.getString(R.string.connection_timeout_info));
        }
    }

    /**
     * Runs from the delayed ACTION_CHECK. An offline camera settles its slot without connecting;
     * an online one reports the current flags and queues ACTION_CONNECT for doConnect.
     */
    private void checkConnect(final DeviceInfo device) {
        int id = device.id;
        if(this.camera1 != null && this.camera1.id == id) {
            this.connectAttempted1 = true;
        } else if(this.camera2 != null && this.camera2.id == id) {
            this.connectAttempted2 = true;
        } else if(this.camera3 != null && this.camera3.id == id) {
            this.connectAttempted3 = true;
        } else if(this.camera4 != null && this.camera4.id == id) {
            this.connectAttempted4 = true;
        }

        if(!device.online) {
            Logger.info(TAG, "checkConnect", "offline " + device.id);
            this.setSlotReady(device.id, true);
            if(this.listener != null) {
                this.listener.onConnectionChanged(this.slotReady1, this.slotReady2, this.slotReady3, this.slotReady4);
            }
        } else {
            Logger.info(TAG, "checkConnect", "start connect " + device.id);
            if(this.listener != null) {
                this.listener.onConnectionChanged(this.slotReady1, this.slotReady2, this.slotReady3, this.slotReady4);
            }

            this.actionHandler.sendMessage(this.actionHandler.obtainMessage(ActionCode.ACTION_CONNECT - 1, device));
        }
    }

    /**
     * Runs from ACTION_INIT. It loads the shared camera data, the active page and the active
     * camera from the activity store. Only on the active page does it then bind up to four
     * cameras, subscribe to tunnel events and schedule a connection check for each bound slot.
     */
    private void initViews() {
        this.cameraData = (GlobalState)((BaseActivity)this.getActivity()).store.get("id_camera_data");
        // The store entry is unboxed straight from Integer, so a missing entry throws a
        // NullPointerException, which ActionHandler logs.
        this.activePage = (Integer)((BaseActivity)this.getActivity()).store.get("id_activepage");
        this.activeCamera = this.cameraData.currentDevice;
        // Sets the configuration to the same state kind that bindPlayer passes to each player, and
        // test mode from GlobalState.
        ConfigManager.getInstance(this.getActivity()).mode = ConfigManager.StateKind.STATE_TWO;
        ConfigManager.setTestMode(GlobalState.isActive());
        Logger.info(TAG, "initViews", "nPage " + this.page + ", nActivePage " + this.activePage);
        // Any other page stays paused and idle until onResume reruns init.
        if(this.page != this.activePage) {
            this.paused = true;
            return;
        }

        this.playerLayout1.setVisibility(View.INVISIBLE);
        this.playerLayout2.setVisibility(View.INVISIBLE);
        this.playerLayout3.setVisibility(View.INVISIBLE);
        this.playerLayout4.setVisibility(View.INVISIBLE);
        this.connectAttempted1 = false;
        this.connectAttempted2 = false;
        this.connectAttempted3 = false;
        this.connectAttempted4 = false;
        // Slots start out settled; each one that gets a camera below is marked not ready until it
        // plays or fails.
        this.slotReady1 = true;
        this.slotReady2 = true;
        this.slotReady3 = true;
        this.slotReady4 = true;
        // Each page shows up to four cameras of the device list.
        int start = this.page * 4;
        // Worked example: page 1 with six devices gives start 4, so slot 1 gets index 4 and slot 2
        // gets index 5. The checks for indexes 6 and 7 fail, so slots 3 and 4 get no camera here
        // and stay settled.
        if(start < this.cameraData.deviceList.size()) {
            this.camera1 = this.cameraData.deviceList.get(start + 0);
            if(this.camera1 != null) {
                Logger.info(TAG, "initViews", "START " + start + ", " + this.camera1.id);
                this.slotReady1 = false;
                this.playerLayout1.setVisibility(View.VISIBLE);
                this.dummyLayout1.setVisibility(View.GONE);
                this.bindPlayer(this.player1, this.mediaView1, this.camera1);
                // A slot whose camera is the active one becomes active, which marks its player and
                // reapplies muting.
                if(this.camera1.id == this.activeCamera.id) {
                    this.setActiveCamera(this.camera1);
                }
            }
        }

        if(start + 1 < this.cameraData.deviceList.size()) {
            this.camera2 = this.cameraData.deviceList.get(start + 1);
            if(this.camera2 != null) {
                Logger.info(TAG, "initViews", "START " + start + ", " + this.camera2.id);
                this.slotReady2 = false;
                this.playerLayout2.setVisibility(View.VISIBLE);
                this.dummyLayout2.setVisibility(View.GONE);
                this.bindPlayer(this.player2, this.mediaView2, this.camera2);
                if(this.camera2.id == this.activeCamera.id) {
                    this.setActiveCamera(this.camera2);
                }
            }
        }

        if(start + 2 < this.cameraData.deviceList.size()) {
            this.camera3 = this.cameraData.deviceList.get(start + 2);
            if(this.camera3 != null) {
                Logger.info(TAG, "initViews", "START " + start + ", " + this.camera3.id);
                this.slotReady3 = false;
                this.playerLayout3.setVisibility(View.VISIBLE);
                this.dummyLayout3.setVisibility(View.GONE);
                this.bindPlayer(this.player3, this.mediaView3, this.camera3);
                if(this.camera3.id == this.activeCamera.id) {
                    this.setActiveCamera(this.camera3);
                }
            }
        }

        if(start + 3 < this.cameraData.deviceList.size()) {
            this.camera4 = this.cameraData.deviceList.get(start + 3);
            if(this.camera4 != null) {
                Logger.info(TAG, "initViews", "START " + start + ", " + this.camera4.id);
                this.slotReady4 = false;
                this.playerLayout4.setVisibility(View.VISIBLE);
                this.dummyLayout4.setVisibility(View.GONE);
                this.bindPlayer(this.player4, this.mediaView4, this.camera4);
                if(this.camera4.id == this.activeCamera.id) {
                    this.setActiveCamera(this.camera4);
                }
            }
        }

        // The fragment is added as a tunnel listener before any check is scheduled.
        this.tunnelManager = this.cameraData.mediaStore;
        this.tunnelManager.addListener(this);
        // The connection checks of the four slots are staggered two seconds apart.
        if(this.camera1 != null && !this.connectAttempted1) {
            // Checks fire after 1, 3, 5 and 7 seconds for slots 1 to 4, and onDestroy removes any
            // that are still pending.
            this.actionHandler.sendMessageDelayed(this.actionHandler.obtainMessage(ActionCode.ACTION_CHECK - 1, this.camera1), 1000L);
        }

        if(this.camera2 != null && !this.connectAttempted2) {
            this.actionHandler.sendMessageDelayed(this.actionHandler.obtainMessage(ActionCode.ACTION_CHECK - 1, this.camera2), 3000L);
        }

        if(this.camera3 != null && !this.connectAttempted3) {
            this.actionHandler.sendMessageDelayed(this.actionHandler.obtainMessage(ActionCode.ACTION_CHECK - 1, this.camera3), 5000L);
        }

        if(this.camera4 != null && !this.connectAttempted4) {
            this.actionHandler.sendMessageDelayed(this.actionHandler.obtainMessage(ActionCode.ACTION_CHECK - 1, this.camera4), 7000L);
        }
    }

    // Reuses an existing tunnel for the device if there is one, else asks the tunnel manager to create it.
    private void doConnect(final DeviceInfo device) {
        if(device != null) {
            Logger.debug(TAG, "doConnect", "id " + device.id);
            // An existing tunnel is reused only when relay information is available; its
            // endpoints, service flags and state are then copied into the device, and
            // handleConnectionReady runs at once.
            if(this.tunnelManager.getTunnel(Integer.valueOf(device.id)) != null) {
                TunnelManager.RelayInfo relay = this.tunnelManager.getRelay(Integer.valueOf(device.id));
                if(relay != null) {
                    Logger.info(TAG, "doConnect", "tunnel found " + device.id);
                    device.setHost(relay.ip);
                    device.localPort = relay.getPort(1);
                    device.retryCount = relay.getPort(2);
                    device.errorCode = relay.getSecondPort(1);
                    device.capabilities = relay.serviceFlags;
                    TunnelWorker.TunnelState tunnelState = relay.getState();
                    // Local and remote tunnel states keep their connection type. Any other state
                    // is treated as a relay, which handleConnectionReady serves over HTTPS.
                    if(tunnelState == TunnelWorker.TunnelState.LOCAL) {
                        device.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
                    } else if(tunnelState == TunnelWorker.TunnelState.REMOTE) {
                        device.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
                    } else {
                        device.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
                    }

                    this.handleConnectionReady(device);
                    return;
                }
            }

            // Otherwise a tunnel is requested with the device's server settings and its id as
            // sessionId, and the slot stays not ready until a tunnel event or a player callback
            // settles it.
            Logger.info(TAG, "doConnect", "createTunnel " + device.id);
            ServerConfig serverConfig = new ServerConfig();
            serverConfig.deviceId = device.deviceId;
            serverConfig.sessionId = device.id;
            serverConfig.displayName = device.displayName;
            serverConfig.region = device.region;
            serverConfig.setServerName(device.getServerName());
            serverConfig.setHost(device.getHost());
            serverConfig.setPassword(device.getPassword());
            serverConfig.setSecure(device.isSecure());
            this.tunnelManager.createTunnel(serverConfig);
        }
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; a message arriving
     * after the fragment was collected is dropped.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<CamMultiviewFragment> owner;

        public MessageHandler(CamMultiviewFragment fragment) {
            this.owner = new WeakReference<CamMultiviewFragment>(fragment);
        }

        @Override
        public final void handleMessage(final Message message) {
            // The event name is logged before the try block, so obj must be a non-null EventType.
            // Sends from onTunnelEvent pass constants, and onCamError passes the event it
            // received.
            Logger.info(TAG, "mMsgHandler ", "Handler " + ((EventType)message.obj).name());
            try {
                CamMultiviewFragment fragment = this.owner.get();
                if(fragment != null) {
                    int id = message.what;
                    if(!fragment.isDeviceValid(id)) {
                        return;
                    }

                    // Maximum connections and the tunnel or network errors reset the tunnel before
                    // showing their message. Stream errors keep the tunnel and only reset the
                    // player, a relay limit time-out only adds an overlay, and any other event is
                    // ignored.
                    switch((EventType)message.obj) {
                        case Tunnel_Maximum_Connections:
                            fragment.showPlayerError(id, true, fragment.getString(R.string.MSI_EVENT_TUNNEL_EXCEED_MAX_CONNS));
                            break;
                        case NO_INTERNET:
                        case AIRPLANE_MODE:
                        case WaitView_Timeout:
                        case Tunnel_Server_Full:
                        case Tunnel_Msg_Not_Sent:
                        case Tunnel_Invalid_Information_1:
                        case Tunnel_Unexpected_Content:
                        case Tunnel_Device_Not_Ready:
                        case Tunnel_Establish_Time_Out:
                        case Tunnel_Establish_Fail:
                            Logger.info(TAG, "mMsgHandler", "tunnel error " + id);
                            fragment.showPlayerError(id, true, fragment.getString(R.string.could_not_connect_device_content));
                            break;
                        case Stream_Video_Time_Out:
                        case Stream_Video_Unexpected_Header:
                        case Stream_Video_Unexpected_Content:
                        case Stream_Video_Init_Fail:
                        case Stream_Video_Error:
                            Logger.info(TAG, "mMsgHandler", "stream error " + id);
                            fragment.showPlayerError(id, false, fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR));
                            break;
                        case Relay_Limit_Timeout:
                            fragment.showConnectionTimeout(id);
                            break;
                        default:
                            break;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "mMsgHandler", "Exception: " + e.getMessage());
            }

            super.handleMessage(message);
        }
    }

    // Action codes; messages carry the code minus one as their 'what'.
    static final class ActionCode {
        public static final int ACTION_INIT = 1;
        public static final int ACTION_CONNECT = 2;
        public static final int ACTION_CHECK = 3;
        public static final int ACTION_STOP = 4;
        /**
         * Table that maps what back to the action code; ids() returns a copy, so callers cannot
         * alter it.
         */
        private static final int[] ids;

        public static int[] ids() {
            return (int[])(ActionCode.ids.clone());
        }

        protected ActionCode() {
        }

        static {
            ids = new int[]{ACTION_INIT, ACTION_CONNECT, ACTION_CHECK, ACTION_STOP};
        }
    }
    /**
     * Runs the init, connect, check and stop actions one at a time on its looper, so initViews,
     * doConnect and checkConnect never overlap.
     */
    final ActionHandler actionHandler = new ActionHandler(this);
    /**
     * Like MessageHandler, it holds the fragment weakly, and any exception from an action is
     * logged and swallowed.
     */
    static final class ActionHandler extends Handler {
        private final WeakReference<CamMultiviewFragment> owner;

        public ActionHandler(CamMultiviewFragment fragment) {
            this.owner = new WeakReference<CamMultiviewFragment>(fragment);
        }

        @Override
        public final void handleMessage(final Message message) {
            try {
                CamMultiviewFragment fragment = this.owner.get();
                if(fragment != null) {
                    // Worked example: ACTION_CHECK is sent as 3 - 1 = 2, and ids()[2] is 3. A what
                    // outside 0 to 3 throws, and the exception is logged.
                    int action = ActionCode.ids()[message.what];
                    if(action == ActionCode.ACTION_INIT) {
                        fragment.initViews();
                    } else if(action == ActionCode.ACTION_CONNECT) {
                        DeviceInfo device = (DeviceInfo)message.obj;
                        if(device != null) {
                            fragment.doConnect(device);
                        }
                    } else if(action == ActionCode.ACTION_CHECK) {
                        DeviceInfo device = (DeviceInfo)message.obj;
                        if(device != null) {
                            fragment.checkConnect(device);
                        }
                    } else if(action == ActionCode.ACTION_STOP && fragment.listener != null) {
                        fragment.listener.readyToDestroy();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "mActionHandler", "Exception: " + e.getMessage());
            }

            super.handleMessage(message);
        }
    }

}

/*
 * Bound Android service that takes recording commands from clients over a Messenger, writes each
 * client's raw H.264 chunks to a file, and on stop turns that file plus an optional WAV track into
 * an MP4. Each client is keyed by the hashCode of its replyTo messenger, which indexes both
 * clients and clientStates, so a client must register (what 1) before sending data (3) or stop
 * (5). On stop, paths are copied into shared fields, audio is encoded, and muxing finishes in a
 * main-thread task 100 ms later that reports MSG_DONE (what 7), deletes intermediates and notifies
 * the user. Progress text is sent back as what 6.
 */
package com.drarano.solsalix.recordLib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.drarano.framework.util.IniRegistry;
import com.drarano.omna.R;
import com.drarano.sw1.utils.aacc;
import com.drarano.sw1.utils.hhaa;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordService extends Service {

    private final int unsetValue = -1;
    private final int zeroValue = 0;
    private final int oneValue = 1;
    /**
     * Registered reply messengers; sendToClients reaches only entries in this list.
     */
    ArrayList<Messenger> clients;
    final Messenger messenger;
    NotificationManager notificationManager;

    /**
     * Id of the client whose message is being handled; helpers such as muxToMp4 and handleFailure
     * read it for their replies, so it must be set before they run.
     */
    int currentClientId;

    /**
     * Per-client recording state keyed by replyTo hashCode, created on register and removed on
     * unregister.
     */
    HashMap<Integer, ClientState> clientStates;

    /**
     * These six paths are overwritten on each stop request and read later by the delayed muxing
     * task and deleteTempFiles, so a second stop before that task runs replaces them.
     */
    private String rawAudioPath = ""; // recordPath + /audio.raw
    private String rawVideoPath = ""; // recordPath + fileName + .h264
    private String wavPath = "";      // recordPath + /audio.wav
    private String aacPath = "";      // recordPath + /audio.aac
    private String videoMp4Path = ""; // recordPath + /video.mp4
    private String outputPath = "";   // recordPath + / + fileName + .mp4

    /**
     * Encoding defaults; on stop, duration, sampleRate, bitRate and channels are replaced from the
     * REC section of IniRegistry and the frame size from the stop bundle.
     */
    private long sampleRate = 8000L;
    private long bitRate = 176000L;
    private int channels = 1;
    private int videoWidth = 320;
    private int videoHeight = 480;
    private int duration = 10;



    public RecordService() {
        clients = new ArrayList<Messenger>();
        currentClientId = 0;
        // The no-argument Handler uses the looper of the thread that constructs the service.
        messenger = new Messenger(new IncomingHandler());
        clientStates = new HashMap<>();
    }

    /**
     * Status codes stored in ClientState.state; stop requests compare their type with
     * STATE_RECORDING - 1, which equals STATE_STOPPED.
     */
    public static final class RecordState {
        public static final int STATE_STOPPED = 1;
        public static final int STATE_RECORDING = 2;
        private static final int[] STATE_VALUES = {
                STATE_STOPPED,
                STATE_RECORDING
        };

        protected RecordState() {
        }
    }

    /**
     * Recording bookkeeping for one client; outStream stays open across data messages until a
     * stop, unregister or destroy closes it.
     */
    final class ClientState {
        int state;
        byte[] pendingData;
        String fileName;
        String outputFilePath;
        int clientId ;
        String recordPath;
        String videoRawPath;
        BufferedOutputStream outStream;
        String clientDir;

        public ClientState(int clientId) {
            this.clientId = clientId;
        }
    }

    /**
     * Handles messages sent from clients.
     */
    final class IncomingHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Adds the sender and a fresh state under its hashCode; registering the same
                // messenger again replaces its state and adds it to clients a second time.
                case 1: // register client
                    clients.add(msg.replyTo);
                    currentClientId = msg.replyTo.hashCode();
                    ClientState state = new ClientState(currentClientId);
                    clientStates.put(currentClientId, state);
                    // Acknowledges with what 6 so the client learns the id the service uses for
                    // it.
                    sendToClients( 6, msg.replyTo.hashCode(), "MSG_ADD_CLIENT" + " id=" + msg.replyTo.hashCode() );
                    break;
                case 2: // unregister client
                    clients.remove(msg.replyTo);
                    currentClientId = msg.replyTo.hashCode();
                    sendToClients( 6, msg.replyTo.hashCode(), "MSG_REMOVE_CLIENT" + " id=" + msg.replyTo.hashCode() );

                    // Closes any open chunk file; if the client had stopped, its per-file
                    // directory under recordPath is created if needed and then deleted with all
                    // its contents.
                    ClientState state1 = clientStates.get(currentClientId);
                    clientStates.remove(currentClientId);
                    if(state1 != null) {
                        closeClientStream(state1);
                        if (state1.state == RecordState.STATE_STOPPED) {
                            state1.clientDir = ensureDirectory(state1.recordPath) + state1.fileName + "/";
                            File saveFile = new File(state1.clientDir);
                            if (!saveFile.exists()) saveFile.mkdir();
                            if (state1.clientDir != null) deleteRecursively(new File(state1.clientDir));
                        }
                    }
                    break;
                case 3: // record data
                    // Each data message carries one chunk plus filename and pathrec; the state is
                    // refreshed every time, so the values from the latest chunk win.
                    if(msg != null) {
                        try {
                            Bundle bundle = msg.getData();
                            if (bundle != null) {
                                byte[] recordData = bundle.getByteArray("recordData");
                                String filename = bundle.getString("filename");
                                String pathrec = bundle.getString("pathrec");


                                currentClientId = msg.replyTo.hashCode();
                                // An unregistered sender yields null here; the resulting exception
                                // is caught by the outer catch and the chunk is dropped.
                                ClientState state2 = clientStates.get(currentClientId);

                                state2.state = RecordState.STATE_RECORDING;
                                state2.fileName = filename + ".h264";
                                state2.pendingData = recordData;
                                state2.recordPath = pathrec;
                                // Same path the chunk file is opened at below, since fileName
                                // already ends in .h264; the stop step reads it as the raw video
                                // input.
                                state2.videoRawPath = ensureDirectory(pathrec) + filename + ".h264";

                                ClientState state3 = clientStates.get(currentClientId);
                                if(state3 != null) {
                                    byte[] data = state3.pendingData;
                                    BufferedOutputStream outStream = state3.outStream;
                                    // The first chunk opens the file, truncating any earlier one
                                    // at that path, and keeps the stream; later chunks append to
                                    // it. A failed write is logged and that chunk is lost.
                                    if (outStream != null) {
                                        if(data != null) {
                                            try {
                                                outStream.write(data, 0, data.length);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            String path = ensureDirectory(state3.recordPath) + state3.fileName;
                                            FileOutputStream fStream = new FileOutputStream(path);
                                            outStream = new BufferedOutputStream(fStream);
                                            state3.outStream = outStream;
                                            state3.outputFilePath = path;
                                            if(data != null) {
                                                try {
                                                    outStream.write(data, 0, data.length);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                // Accepted but ignored.
                case 4: // storage available
                    break;
                case 5: // stop recording
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        currentClientId = msg.replyTo.hashCode();
                        // Only type 1 (STATE_RECORDING - 1) stops; other types still update
                        // fileName, recordPath and the frame size.
                        int type = bundle.getInt("type");
                        String fileName = bundle.getString("filename");
                        String recordPath = bundle.getString("pathrec");
                        ClientState state4 = clientStates.get(currentClientId);
                        // fileName here is the bare name without .h264, so the final output
                        // becomes recordPath/fileName.mp4.
                        state4.fileName = fileName;
                        state4.recordPath = recordPath;
                        videoWidth = bundle.getInt( "record_fw" );
                        videoHeight = bundle.getInt( "record_fh" );

                        int stopRecord = RecordState.STATE_RECORDING - 1;
                        if (type == stopRecord)
                        {
                            state4.state = RecordState.STATE_STOPPED;

                            BufferedOutputStream outStream = state4.outStream;
                            // Nothing happens without an open stream, so a second stop for the
                            // same recording is ignored.
                            if (outStream != null)
                            {
                                String rawVideoPreFix = state4.videoRawPath;
                                // Cleared before closing so a later data message opens the file
                                // afresh instead of writing to the closed stream.
                                state4.outStream = null;
                                try
                                {
                                    sendToClients(6, currentClientId, "MSG_STOP_RECORD" + " id=" + currentClientId );
                                    outStream.flush();
                                    outStream.close();
                                    // Intermediate names are fixed, so every client recording into
                                    // the same recordPath uses the same audio.wav, audio.aac and
                                    // video.mp4.
                                    String audioRawPath = state4.recordPath + "/audio.raw";
                                    String wavPathPreFix = state4.recordPath + "/audio.wav";
                                    String aacPathPreFix = state4.recordPath + "/audio.aac";
                                    String videoMp4PathPreFix = state4.recordPath + "/video.mp4";
                                    String outputPathPreFix = state4.recordPath + "/" + state4.fileName + ".mp4";

                                    String videoRawPath= new String(rawVideoPreFix);
                                    String wavPath= new String(wavPathPreFix);
                                    String aacPath= new String(aacPathPreFix);
                                    String videoMp4Path= new String( videoMp4PathPreFix );
                                    String outputPath= new String(outputPathPreFix);

                                    RecordService.this.rawAudioPath = new String( audioRawPath );
                                    RecordService.this.wavPath = new String( wavPath );
                                    RecordService.this.aacPath = new String( aacPath );
                                    RecordService.this.rawVideoPath = new String( videoRawPath );
                                    RecordService.this.videoMp4Path = new String( videoMp4Path );
                                    RecordService.this.outputPath = new String( outputPath );

                                    // Each REC value must parse as an integer; otherwise
                                    // Integer.valueOf throws NumberFormatException, which is not
                                    // an IOException and so leaves this handler.
                                    IniRegistry ir = new IniRegistry(getApplicationContext());
                                    duration = Integer.valueOf(  ir.getValue("REC", "TIME") );
                                    sampleRate = Integer.valueOf(  ir.getValue("REC", "SR") );
                                    bitRate = Integer.valueOf(  ir.getValue("REC", "BR") );
                                    channels = Integer.valueOf(  ir.getValue("REC", "CH") );
                                    sendToClients(6, currentClientId, "mTime="+duration+" mSR="+sampleRate+" mBR="+bitRate+" mCH="+channels);

                                    // sCase picks the final mux: -1 video only, 0 video with the
                                    // AAC file, 1 merging the AAC into the video-only video.mp4.
                                    int sCase = -1;
                                    File rawAudio = new File(RecordService.this.wavPath);
                                    sendToClients(6, currentClientId, "audio len=" + rawAudio.length());
                                    // A WAV under 50 bytes counts as no audio: a 30-byte file
                                    // gives sCase -1, a 4000-byte one goes on to encoding.
                                    if (rawAudio.length() < 50L)
                                    {
                                        sCase = -1;
                                    }
                                    else
                                    {
                                        // On API 24 and up the WAV is encoded with AacEncoder and
                                        // the raw video is muxed alone into video.mp4 now, so mode
                                        // 1 only has to merge the two; below that, the native
                                        // converter's return code becomes sCase directly.
                                        if( Build.VERSION.SDK_INT >= 24 ) {
                                            AacEncoder ae = new AacEncoder( (int)sampleRate, (int)bitRate, channels);
                                            ae.encodeAac(rawAudio, RecordService.this.aacPath);
                                            File encodeFile = new File(RecordService.this.aacPath);

                                            //muxer video
                                            String emptyAacPath = "";
                                            int retVal = muxToMp4(RecordService.this.rawVideoPath, emptyAacPath, RecordService.this.videoMp4Path, RecordService.this.videoWidth, RecordService.this.videoHeight, RecordService.this.duration);
                                            File muxedTemp = new File(RecordService.this.videoMp4Path);

                                            if (encodeFile.exists() && muxedTemp.exists() && (retVal == 0)) {
                                                sCase = 1;
                                            } else {
                                                sCase = -1;
                                            }
                                        }else{
                                            sCase = convertWavToAac(RecordService.this.wavPath, RecordService.this.aacPath, (int)sampleRate, (int)bitRate, channels);
                                        }
                                    }
                                    // Any converter result other than -1, 0 or 1, e.g. 2, is
                                    // treated as failure before any muxing.
                                    if (sCase != 0 && sCase != -1 && sCase != 1)
                                    {
                                        handleFailure();
                                    }
                                    else
                                    {
                                        // Copied to finals for the runnable; clientId is restored
                                        // inside because other messages can change currentClientId
                                        // during the 100 ms delay before the mux runs on the main
                                        // looper.
                                        final int mode = sCase;
                                        final int clientId = currentClientId;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public final void run()
                                            {
                                                currentClientId = clientId;
                                                int ret = -1;
                                                if (mode == 0)
                                                {
                                                    ret = muxToMp4(RecordService.this.rawVideoPath, RecordService.this.aacPath, RecordService.this.outputPath, videoWidth, videoHeight, duration);
                                                }
                                                else if (mode == -1)
                                                {
                                                    String emptyAacPath = "";
                                                    ret = muxToMp4(RecordService.this.rawVideoPath, emptyAacPath, RecordService.this.outputPath, videoWidth, videoHeight, duration);
                                                }else if(mode == 1){
                                                    new AacEncoder( (int)sampleRate, (int)bitRate, channels);
                                                    ret = AacEncoder.mergeAudioTracks(RecordService.this.videoMp4Path, RecordService.this.aacPath, RecordService.this.outputPath);
                                                }

                                                // Zero from any of the three mux paths means
                                                // success.
                                                if (ret == 0)
                                                {
                                                    sendToClients(7, currentClientId, "MSG_DONE");
                                                    // delete temp files
                                                    deleteTempFiles();

                                                    // send notification which recording successfully
                                                    Notification.Builder builder = new Notification.Builder(RecordService.this);
                                                    // On success the final MP4 is kept, the five
                                                    // intermediates are deleted, and the notification's
                                                    // tap opens outputPath as video.
                                                    String notifiText = getString(R.string.CONVERT_VIDEO_COMPLETE);

                                                    // notification intent
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType( Uri.parse(RecordService.this.outputPath), "video/*" );
                                                    PendingIntent pi = PendingIntent.getActivity( RecordService.this, 0, intent, 0 );

                                                    builder.setSmallIcon( R.drawable.ic_record);
                                                    builder.setTicker(notifiText);
                                                    builder.setWhen( System.currentTimeMillis() );
                                                    builder.setContentTitle( getString( R.string.RECORDING_SUCCESS_MSG ) );
                                                    builder.setContentText( notifiText );
                                                    builder.setContentIntent( pi );
                                                    builder.setAutoCancel( true );

                                                    Notification notification = builder.getNotification();
                                                    // Uses a resource id as the notification id, so each
                                                    // new success replaces the previous notification.
                                                    notificationManager.notify( R.string.record_notify, notification );

                                                    // show toast
                                                    String msg = getString( R.string.RECORDING_SUCCESS_MSG ) + " : " + RecordService.this.outputPath;
                                                    showToast( msg );
                                                }
                                                else
                                                {
                                                    handleFailure();
                                                }
                                            }
                                        }, 100);
                                    }
                                }
                                catch (IOException e1) {
                                    // A failed flush or close reports MSG_DONE and clears
                                    // intermediates like any other failure.
                                    e1.printStackTrace();
                                    handleFailure();
                                }
                            }
                        }
                    }
                    break;
                default:
                    // Codes not handled above go to the default Handler.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Closing a BufferedOutputStream flushes buffered bytes first; the field is nulled even when
     * close fails so the stream is not used again.
     */
    private void closeClientStream(ClientState cs)
    {
        if (cs.outStream != null)
        {
            try
            {
                cs.outStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            cs.outStream = null;
        }
    }

    /**
     * Sends the same what 7 MSG_DONE as success, so the message code alone does not tell the
     * client whether conversion failed; the toast does.
     */
    final void handleFailure()
    {
        sendToClients(7, currentClientId, "MSG_DONE");
        deleteTempFiles();

        showToast( getString( R.string.recording_failed_msg ) );
    }

    /**
     * Runs the aacc converter synchronously with 1 as its last argument (logged as adts=1) and
     * returns its code unchanged; the stop step treats 0 as audio ready and -1 as video only.
     */
    final int convertWavToAac(String origWav, String encodeForAac, int sampleRate, int bitRate, int channels)
    {
        aacc w2a = new aacc();
        int ret;

        sendToClients( 6, currentClientId, "start toAac" );

        ret = w2a.dgOn7vEA(origWav, encodeForAac, sampleRate, bitRate, channels, 1);

        sendToClients( 6, currentClientId, "end toAac result="+ret);

        String text = "wav2aac => wav=" + origWav + ",aac=" + encodeForAac + ",sr=" + sampleRate + ",br=" + bitRate + ",ch=" + channels + ",adts=1";
        sendToClients(6, currentClientId, text);
        return ret;
    }

    /**
     * Calls the hhaa muxer with frame size and duration and returns its code, which callers treat
     * as success only when 0. Start, result and arguments are each reported to the current client
     * as what 6 text.
     */
    final int muxToMp4(String vFile, String aFile, String oFile, int fw, int fh, int time)
    {
        hhaa ma = new hhaa();
        int ret;

        sendToClients( 6, currentClientId, "start toMp4" );

        ret = ma.laK5foWN( vFile, aFile, oFile, fw, fh, time );

        sendToClients( 6, currentClientId, "end toMp4 result="+ret);

        String text = "combine2mp4 => vFile=" + vFile + " aFile=" + aFile + " oFile=" + oFile + " fw=" + fw + " fh=" + fh + " time=" + time;
        sendToClients( 6, currentClientId, text );
        return ret;
    }

    /**
     * Posts to the main looper so the toast can be requested from any thread.
     */
    final void showToast(String message)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable()
        {
            public final void run()
            {
                Toast.makeText( getApplicationContext(), message, Toast.LENGTH_LONG ).show();
            }
        });
    }


    /**
     * Removes the intermediates of the last stop but leaves outputPath; a missing file is skipped.
     */
    final void deleteTempFiles()
    {
        deleteFileIfExists(rawAudioPath);
        deleteFileIfExists(rawVideoPath);
        deleteFileIfExists(wavPath);
        deleteFileIfExists(aacPath);
        deleteFileIfExists(videoMp4Path);
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; a delete that
     * fails returns false and is not reported.
     */
    final void deleteRecursively(File file)
    {
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            for (File child : files)
            {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void deleteFileIfExists(String path)
    {
        try{
            File file = new File(path);
            if (file.exists())
            {
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks backwards so removing a client whose send failed does not shift an index still to be
     * visited. Only messengers with the given hash receive the message, with the text under key
     * msg.
     */
    final void sendToClients(int cmd, int hashCode, String errMsg)
    {
        for (int i = clients.size() - 1; i >= 0; i--)
        {
            Messenger client = clients.get(i);
            if (client.hashCode() == hashCode)
            {
                Message msg = new Message();
                msg.what = cmd;
                Bundle bundle = new Bundle();
                bundle.putString("msg", errMsg);
                msg.setData(bundle);
                try
                {
                    client.send(msg);
                }
                catch (RemoteException e)
                {
                    clients.remove(client);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates missing parent directories and returns the path with one trailing slash; File drops
     * a trailing separator, so /sdcard/rec and /sdcard/rec/ both give /sdcard/rec/. A failed
     * mkdirs is not checked.
     */
    static String ensureDirectory(String path)
    {
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file.getPath() + "/";
    }

    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate()
    {
        // Must be set before a success notification is posted, since the delayed mux task uses
        // this manager.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is
     * being removed.
     */
    @Override
    public void onDestroy()
    {
        // Closes, and so flushes, any chunk files still open; no muxing is done for them.
        for (ClientState cs : clientStates.values())
        {
            closeClientStream(cs);
        }
    }

    /**
     * Returns the binder of the messenger through which clients send
     * messages to this service.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Every binding gets this one messenger, so all clients are served by the same
        // IncomingHandler.
        return messenger.getBinder();
    }
}

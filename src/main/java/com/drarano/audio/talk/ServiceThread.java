/*
 * Runs one push-to-talk session for PushToTalk. It waits for any earlier session to reach IDLE,
 * creates the uploader, then polls the shared state every 30 ms. CONNECTING is answered with
 * command 1 and a move to RUNNING. TALKING sends command 2, plus an audio-open command on the
 * first burst, then forwards filled frames until the state changes. STOP interrupts the record
 * thread, sends commands 5 and 3, and ends the loop. The finally block releases the connection and
 * returns the controller to IDLE.
 */
package com.drarano.audio.talk;

import android.os.SystemClock;

import com.drarano.audio.buffer.AudioFeed;
import com.drarano.audio.buffer.AudioFeed.AudioState;
import com.drarano.audio.buffer.DgtalkieUpStream;
import com.drarano.audio.buffer.Frame;
import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;

final class ServiceThread extends Thread {
    final PushToTalk controller;

    ServiceThread(PushToTalk controller,String threadName){
        super(threadName);

        this.controller = controller;
    }

    public final void run()
    {
        boolean busy = false;
        try {
            controller.running = true;

            {
                // Waits through up to six 500 ms checks, about 3 s, for a previous session to
                // finish before giving up as busy.
                int attempted = 0;

                while ((controller.state != AudioState.P2T_IDLE) && (attempted < 6)) {
                    Logger.debug("Push2Talk", "talkServiceInternal", "Trace: Push2Talk has running, pls stop it first");

                    sleep(500);
                    ++attempted;
                }
            }

            if (controller.state != AudioState.P2T_IDLE)
            {
                Logger.debug("Push2Talk", "talkServiceInternal", "Trace: talkServiceInternal state is not idle!!!!!!!!");
                controller.reportEvent(AudioFeed.EventCode.SERVICE_BUSY);
                // The earlier session still owns the controller, so the finally block leaves it
                // alone.
                busy = true;
                return;
            }

            controller.setState(AudioState.P2T_CONNECTING);

            System.setProperty("java.net.preferIPv6Addresses", "false");

            // APPRO and ALPHA cameras, and configs flagged supportsDgtalkie, get a
            // DgtalkieUpStream.
            controller.uploader = ( (controller.config.cameraType == CameraType.APPRO) || controller.config.supportsDgtalkie || (controller.config.cameraType == CameraType.ALPHA) ) ? new DgtalkieUpStream() : null;
            controller.uploader.host = controller.host;
            controller.uploader.port = controller.port;
            controller.uploader.configure(controller.config);

            // Kept on the controller so that release can close the socket channel.
            controller.channel = controller.uploader.getConnection().socket.getChannel();

            boolean audioStart = true;
            while(!Thread.currentThread().isInterrupted())
            {
                    SystemClock.sleep(30);

                // This loop sends command 1 once per session; after it, the start request waiting
                // on the handler thread can begin recording.
                if( controller.state == AudioState.P2T_CONNECTING )
                {
                    controller.sendCommand(1);
                    controller.setState(AudioState.P2T_RUNNING);
                    controller.canTalk = true;
                }

                if(controller.state == AudioState.P2T_TALKING)
                {
                    // Sent on each entry to TALKING. Because the inner loop holds until the state
                    // changes, that is normally once per burst, but it is sent again after an
                    // upload failure.
                    controller.sendCommand(2);

                    /*
                     * 打开音频通讯
                     */
                    if( audioStart )
                    {
                        DeviceSpec.CameraSettings dlr = controller.config.remoteSettings; // where createAudioDevice puts them
                        // Picks the audio-open command from the remote settings: only 4 supported
                        // sends 4, only 7 sends 7, both defers to preferAudioCmd7, and neither
                        // falls back to 4.
                        if( dlr.supportsAudioCmd4 && !dlr.supportsAudioCmd7 )
                        {
                            controller.sendCommand(4);
                        }
                        else if( !dlr.supportsAudioCmd4 && dlr.supportsAudioCmd7 )
                        {
                            controller.sendCommand(7);
                        }
                        else if( dlr.supportsAudioCmd4 && dlr.supportsAudioCmd7 )
                        {
                            if(controller.config.preferAudioCmd7)
                            {
                                controller.sendCommand(7);
                            }
                            else
                            {
                                controller.sendCommand(4);
                            }
                        }
                        else
                        {
							controller.sendCommand(4);
                        }

                        audioStart = false;
                    }

                    Logger.info("Push2Talk", "talkServiceInternal", "Trace: The current mstate is " + controller.state);

                    while(controller.state == AudioState.P2T_TALKING)
                    {
                        // Waits up to 5 s for a frame; a null just retries while the state is
                        // still TALKING.
                        Frame dataFrame = controller.framePool.takeFilled();

                        Logger.info("Push2Talk", "talkServiceInternal", "Trace: Get the record data " + dataFrame);

                        if( dataFrame == null )
                            continue;
                        
                        // Empty frames are not uploaded but are still returned to the pool below.
                        if( dataFrame.data.position() > 0)
                        {
                            try
                            {
                                controller.uploader.handleFrame( dataFrame );

                                Logger.info("Push2Talk", "talkServiceInternal", "Trace: Write data to camera " + dataFrame);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Logger.error("Push2Talk", "talkServiceInternal", "Write data caused " + e.toString());
                                controller.reportEvent(AudioFeed.EventCode.TALK_ERROR);
                                dataFrame.reset();
                                controller.framePool.returnFrame(dataFrame);
                                // Leaves the drain with the state unchanged, so if it is still
                                // TALKING, the outer loop re-sends command 2 and resumes draining
                                // 30 ms later.
                                break;
                            }
                        }

                        dataFrame.reset();
                        controller.framePool.returnFrame(dataFrame);
                    }
                }

                if(controller.state == AudioState.P2T_STOP)
                {
                    // 切换到idle状态
                    try
                    {
                        if( controller.recordThread != null )
                        {
                            Logger.debug("Push2Talk", "stopRecord", "Trace: stopRecord is called");
                            // Interrupting makes the record loop exit on its next pass.
                            controller.recordThread.interrupt();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.error("Push2Talk", "stopRecord", e.getMessage());
                    }

                    controller.sendCommand(5);
                    controller.sendCommand(3);
                    controller.setState(AudioState.P2T_IDLE);

                    // The self-interrupt ends the while loop at its next check, and continue jumps
                    // straight to that check.
                    Thread.currentThread().interrupt();

                    audioStart = true;

                    continue;
                }
            }

            // Reached only through the stop path; release sends command 6 before closing.
            controller.release();
            controller.setState(AudioState.P2T_IDLE);
        }
        catch (Exception e) {
            controller.reportEvent(AudioFeed.EventCode.TALK_ERROR);
            Logger.error("Push2Talk", "startService", "startService occurred exception " + e.toString());
            e.printStackTrace();
        }
        finally {
            // Runs on every exit except the busy return, including exceptions, so each one ends in
            // IDLE.
            if (!busy) {
                controller.running = false;
                // Queues a stop, which the handler ignores unless the state is TALKING, so a
                // recorder still running after an exception is told to stop.
                controller.stopTalk();
                controller.release();
                controller.setState(AudioState.P2T_IDLE);
            }
        }
    }
}

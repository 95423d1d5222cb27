/*
 * Holds one command result passed to ResultListener.onResult: headers, session string, streams,
 * channel and the related camera.
 */
package com.drarano.framework.nusp;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.SocketChannel;
import java.util.Map;

public final class CommandResponse
{
  public Map<String, String> headers;
  public String session;
  public String command;
  public InputStream input;
  public OutputStream output;
  public SocketChannel channel;
  public ChannelConfig camera;
}

/*
 * Maps text session command names to CommandType values and builds outgoing text session messages.
 * commandTypes is static but is filled only by the constructor, so an instance must be created
 * before any name is looked up. Creating another instance replaces the map with an identical new
 * one.
 */
package com.drarano.framework.nusp;

import java.util.HashMap;
import java.util.Map;

public final class TextCommands
{
  public static Map<String, CommandType> commandTypes;
  public static TextCommands instance = null;

  TextCommands()
  {
    commandTypes = new HashMap<String, CommandType>();
    commandTypes.put("ACK", CommandType.EACK);
    commandTypes.put("KICKBYSERVER", CommandType.EKICKBYSERVER);
    commandTypes.put("PROFILEINFO", CommandType.EPROFILEINFO);
    commandTypes.put("EVENTACTIONINFO", CommandType.EEVENTACTIONINFO);
    commandTypes.put("TEXTTRANSACTION", CommandType.ETEXTTRANSACTION);
    commandTypes.put("TEXTCONNECTDATA", CommandType.ETEXTCONNECTDATA);

    commandTypes.put("USERLOGOUT", CommandType.EUSERLOGOUT);
    commandTypes.put("KEEPALIVE", CommandType.EKEEPALIVE);

    commandTypes.put("TEXTTESTCONNECT", CommandType.ETEXTTESTCONNECT);
    commandTypes.put("TEXTCONNECT", CommandType.ETEXTCONNECT);

    commandTypes.put("TEXTDISCONNECT", CommandType.ETEXTDISCONNECT);
  }

  /**
   * Builds a message with no body: the command and protocol on one line, then Content-Length:0,
   * then a blank line. KEEPALIVE gives 49 characters.
   */
  public static String buildCommand(String command)
  {
    return command + " " + "NUTEXTSESSION/1.0" + "\r\n" + "Content-Length:0\r\n" + "\r\n";
  }

  public static enum CommandType
  {
    EACK, EKICKBYSERVER, EPROFILEINFO, EEVENTACTIONINFO, ETEXTTRANSACTION, ETEXTCONNECTDATA, EUSERLOGOUT, EKEEPALIVE, ETEXTTESTCONNECT, ETEXTCONNECT, ETEXTDISCONNECT;
  }
}

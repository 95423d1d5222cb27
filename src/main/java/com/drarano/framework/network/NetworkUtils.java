/*
 * Static helpers over Android's connectivity and Wi-Fi services. They check for an active or any
 * connected network, read the airplane-mode setting, build an open Wi-Fi configuration, and join a
 * network. connectToWifi matches the quoted SSID that createOpenWifiConfiguration produces against
 * saved networks, reusing one on a match and adding the configuration otherwise.
 */
package com.drarano.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public final class NetworkUtils {
   public NetworkUtils() {
   }

   public static boolean isNetworkConnected(final Context context) {
      // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. No active network gives
      // false, and a network still connecting counts as connected.
      final ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
      final NetworkInfo netInfo = cm.getActiveNetworkInfo();
      return netInfo != null && netInfo.isConnectedOrConnecting();
   }

   /**
    * Returns true on the first network in state CONNECTED. Unlike isNetworkConnected, a network
    * still connecting does not count.
    */
   public static boolean hasConnectedNetwork(final Context ctx) {
      final ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService("connectivity");
      if(connectivityManager == null) {
         return false;
      } else {
         final NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
         if(info != null) {
            for(int i = 0; i < info.length; ++i) {
               if(info[i].getState() == NetworkInfo.State.CONNECTED) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   public static boolean isAirplaneModeOn(final Context context) {
      // Reads Settings.System airplane_mode_on, defaulting to 0 (off) when the setting is absent.
      return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
   }

   public static WifiConfiguration createOpenWifiConfiguration(final String SSID) {
      final WifiConfiguration wc = new WifiConfiguration();
      // Android stores SSIDs in double quotes, so "home" becomes "\"home\"", the form
      // connectToWifi compares against saved networks.
      wc.SSID = "\"" + SSID + "\"";
      // Bit 0 is WifiConfiguration.KeyMgmt.NONE, which marks the network as open with no key
      // management.
      wc.allowedKeyManagement.set(0);
      return wc;
   }

   /**
    * Gives up if disconnect fails. Then it updates the saved network with the same SSID or adds
    * wc, and enables that network while disabling the others. From API 22 on, a successful
    * enableNetwork counts as connected; earlier versions also need reconnect to succeed.
    */
   public static boolean connectToWifi(final WifiManager wm, final WifiConfiguration wc) {
      boolean connected = false;
      if(!wm.disconnect()) {
         return connected;
      } else {
         final List configuredNetworks = wm.getConfiguredNetworks();
         if(configuredNetworks == null) {
            return connected;
         } else {
            // -1 means no saved network matched wc's SSID.
            int netid = -1;

            for(int i = 0; i < configuredNetworks.size(); ++i) {
               final WifiConfiguration network = (WifiConfiguration)configuredNetworks.get(i);
               if(wc.SSID.equals(network.SSID)) {
                  netid = network.networkId;
                  wc.networkId = network.networkId;
                  break;
               }
            }

            if(netid != -1) {
               wm.updateNetwork(wc);
            } else {
               netid = wm.addNetwork(wc);
            }

            if(wm.enableNetwork(netid, true)) {
               if(Build.VERSION.SDK_INT >= 22) {
                  connected = true;
               } else {
                  connected = wm.reconnect();
               }
            }

            return connected;
         }
      }
   }

   /**
    * Treats Wi-Fi as connected when the current connection info has both a network id and a link
    * speed other than -1.
    */
   public static boolean isWifiConnected(final WifiManager wifiManager) {
      boolean connected = false;
      final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if(wifiInfo != null) {
         final int netId = wifiInfo.getNetworkId();
         final int linkSpeed = wifiInfo.getLinkSpeed();
         if(netId != -1 && linkSpeed != -1) {
            connected = true;
         }
      }

      return connected;
   }
}

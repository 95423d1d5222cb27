/*
 * Base class for the camera controllers. It extends HttpClient with camera state (model, port,
 * device info) and helpers that reduce HTTP replies to line lists or maps. Subclasses build
 * absolute URLs with openHttps, fetch reply lines with stripQuery or getListWithParams, and pass
 * those lines to parseParams. model defaults to ALPHA, and the port comes from setResultCode and
 * is used in every openHttps URL.
 */
package com.drarano.framework.camera.control;

import com.drarano.framework.http.HttpClient;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CameraController extends HttpClient {
   /**
    * Written only by setResultCode and read by openHttps.
    */
   protected int port;
   private boolean enabled = false;
   int retries = 0;
   /**
    * Subclasses choose endpoint paths and query extras from this value.
    */
   public CameraType model;
   public DeviceInfo camera = new DeviceInfo();

   public CameraController() {
      this.model = CameraType.ALPHA;
   }

   public final void setResultCode(int resultCode) {
      this.port = resultCode;
   }

   /**
    * Only ALPHA and DCS940L with a non-empty params map get a suffix. {ConfigReboot: yes} gives
    * "&ConfigReboot=yes", any other non-empty map gives "&ConfigReboot=no", and everything else
    * gives "". The leading & assumes the caller's path already has a query.
    */
   protected final String buildRebootQuery(Map<String, Object> params) {
      String rebootQuery = "";
      if((this.model == CameraType.ALPHA || this.model == CameraType.DCS940L) && params != null && params.size() > 0) {
         Object rebootVal = params.get("ConfigReboot");
         if(rebootVal != null) {
            rebootQuery = "&ConfigReboot=" + rebootVal.toString();
         } else {
            rebootQuery = "&ConfigReboot=no";
         }
      }

      return rebootQuery;
   }

   protected final String openHttps(String actionPath) {
      String host = "https://" + config.host + ":" + this.port;
      return host + actionPath;
   }

   /**
    * Returns the larger of camera.minimum and the argument; camera.minimum 5 with minimum 3 gives
    * 5.
    */
   protected final int atLeastMinimum(int minimum) {
      int least = camera.minimum;
      return least > minimum?least:minimum;
   }

   /**
    * Normalizes a GET reply to lines. A List is returned as is, and a String is split on CRLF,
    * becoming a one-element list if it has none. Any other type, or an exception, gives null.
    */
   public final List<String> stripQuery(String action) {
      List result = null;

      try {
         Object response = this.requestBytes(action, (HashMap)null, (HashMap)null, GET_METHOD);
         if(response != null && List.class.isInstance(response)) {
            result = (List)response;
         } else if(response != null && String.class.isInstance(response)) {
            result = new ArrayList();
            String text = (String)response;
            if(text.contains("\r\n")) {
               String[] lines = text.split("\r\n");

               for(int i = 0; i < lines.length; ++i) {
                  result.add(lines[i]);
               }
            } else {
               result.add(text);
            }
         } else {
            result = null;
         }
      } catch (Exception ex) {
         this.logError("performHttpAction", ex);
      }

      return result;
   }

   protected final List<String> getListWithParams(String action, Map<String, Object> params) {
      List result = null;

      try {
         // Only String values are sent in the POST; entries with other value types are dropped. A
         // null params map throws, which is caught, and the method returns null.
         HashMap stringParams = new HashMap();
         Iterator iterator = params.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            if(entry.getValue() instanceof String) {
               stringParams.put(entry.getKey(), (String)entry.getValue());
            }
         }

         Object response = this.requestBytes(action, stringParams, (HashMap)null, POST_METHOD);
         if(response != null && List.class.isInstance(response)) {
            result = (List)response;
         } else if(response != null && String.class.isInstance(response)) {
            result = new ArrayList();
            String text = (String)response;
            if(text.contains("\r\n")) {
               String[] lines = text.split("\r\n");

               for(int i = 0; i < lines.length; ++i) {
                  result.add(lines[i]);
               }
            } else {
               result.add(text);
            }
         } else {
            result = null;
         }
      } catch (Exception ex) {
         this.logError("performHttpAction", ex);
         ex.printStackTrace();
      }

      return result;
   }

   /**
    * Returns the reply only when requestBytes produced a HashMap; otherwise, or on failure,
    * returns null.
    */
   protected final HashMap<String, String> getMap(String action) {
      try {
         Object response = this.requestBytes(action, (HashMap)null, (HashMap)null, GET_METHOD);
         if(response != null && HashMap.class.isInstance(response)) {
            return (HashMap)response;
         }
      } catch (Exception ex) {
         this.logError("performHttpActionForGetSDFullAction", ex);
      }

      return null;
   }
}

/*
 * Holds one recording schedule, filled from XML by RecordXmlHandler. It turns the schedule into a
 * query string of byMotion, bySound, continuous, schedule, item, itemSize and recordEnable pairs,
 * and compares with another schedule field by field.
 */
package com.drarano.framework.camera.control;

import java.util.Arrays;

public final class RecordSchedule
{
  public boolean recordEnabled = false;
  public boolean scheduleEnabled;
  String startHour = "00";
  String startMinute = "00";
  String endHour = "23";
  String endMinute = "59";
  /**
   * Holds one flag per day, index 0 to 6; toQueryString writes an item only for entries equal to
   * 1.
   */
  byte[] weekdays = new byte[7];
  public String motionSensitivity = null;
  public String soundSensitivity = null;
  public String continuousLength = null;
  public int recordMode;

  public final String toQueryString()
  {
    StringBuffer paramBuffer = new StringBuffer();
    try {
      if (this.motionSensitivity != null) {
        paramBuffer.append("byMotion");
        paramBuffer.append("=");
        paramBuffer.append(this.motionSensitivity);
        paramBuffer.append("&");
      }
      if (this.soundSensitivity != null) {
        paramBuffer.append("bySound");
        paramBuffer.append("=");
        paramBuffer.append(this.soundSensitivity);
        paramBuffer.append("&");
      }
      if ((this.motionSensitivity != null) && (this.motionSensitivity.equals("0")) && (this.soundSensitivity != null)) {
        this.soundSensitivity.equals("0");
      }
      if (this.motionSensitivity != null) {
        this.motionSensitivity.equals("0");
      }
      if (this.soundSensitivity != null) {
        this.soundSensitivity.equals("0");
      }
      paramBuffer.append("continuous");
      paramBuffer.append("=");
      paramBuffer.append(continuousLength);
      paramBuffer.append("&");

      paramBuffer.append("schedule");
      paramBuffer.append("=");
      paramBuffer.append(this.scheduleEnabled ? "1" : "0");
      paramBuffer.append("&");

      int count = 0;

      // Hour and minute strings are joined and parsed as one number so that times compare in
      // order: 22:00 becomes 2200 and 06:00 becomes 600. A non-numeric part throws here.
      int start = Integer.parseInt(this.startHour + this.startMinute);
      int end = Integer.parseInt(this.endHour + this.endMinute);

      for (int i = 0; i < this.weekdays.length; i++) {
        if (this.weekdays[i] == 1) {
          count += 1;
          paramBuffer.append("item0" + count + "=" + i + "," + this.startHour + "," + this.startMinute);
          // a schedule ending at or before its start time runs over into the next day
          if (start >= end) {
            // For example, with days 1 and 3 set from 22:00 to 06:00, 2200 >= 600 moves the end to
            // the next day: item01=1,22,00,2,06,00&item02=3,22,00,4,06,00. Day 6 wraps to 0, and
            // equal start and end times also count as running overnight.
            paramBuffer.append("," + (i + 1) % 7 + "," + this.endHour + "," + this.endMinute);
          } else {
            paramBuffer.append("," + i + "," + this.endHour + "," + this.endMinute);
          }
          paramBuffer.append("&");
        }

      }

      // itemSize equals the number of item pairs written, which are numbered from item01 upwards.
      paramBuffer.append("itemSize=" + count);
      paramBuffer.append("&");
    }
    catch (Exception ex)
    {
      // On any failure the partial text is dropped, so the result is only recordEnable=0 or
      // recordEnable=1.
      paramBuffer = new StringBuffer();
    }

    paramBuffer.append("recordEnable").append("=").append(this.recordEnabled ? "1" : "0");

    return paramBuffer.toString();
  }

  /**
   * recordMode is left out of the comparison. Null sensitivities and lengths count as equal only
   * to null, through sameString.
   */
  public final boolean equals(Object obj)
  {
    RecordSchedule other = (RecordSchedule)obj;
    return (this.recordEnabled == other.recordEnabled) && (Arrays.equals(this.weekdays, other.weekdays)) && (this.startHour.equals(other.startHour)) && (this.endHour.equals(other.endHour)) && (this.startMinute.equals(other.startMinute)) && (this.endMinute.equals(other.endMinute)) && (sameString(this.motionSensitivity, other.motionSensitivity)) && (sameString(this.soundSensitivity, other.soundSensitivity)) && (sameString(this.continuousLength, other.continuousLength)) && (this.scheduleEnabled == other.scheduleEnabled);
  }

  private static boolean sameString(String a, String b)
  {
    return (a == null) ? (b == null) : a.equals(b);
  }
}

/*
 * SAX handler that reads a recording configuration into a RecordSchedule. startElement records the
 * current element name and which section, record or schedule, an enable value belongs to.
 * characters writes each text value into the schedule, and endElement clears the name so that text
 * between elements is ignored.
 */
package com.drarano.framework.camera.control;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class RecordXmlHandler extends DefaultHandler
{
  /**
   * A new object is created at each record element, and every field write goes to the latest one,
   * so a record must open before its values appear.
   */
  RecordSchedule currentRecord = null;
  private String currentElement = null;
  private boolean inRecord;
  private boolean inSchedule;

  /**
   * 解析xml文档时调用
   */
  public void startDocument() throws SAXException {
  }

  /**
   * 解析xml文档结束时调用
   */
  public void endDocument() throws SAXException {
    this.currentElement = null;
  }

  /**
   * 接收元素开始标记
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    // inRecord and inSchedule mark which section the next enable belongs to. Each flag is cleared
    // by a later marker element (recordingType or profileName) or once its enable has been read.
    if ("record".equals(qName)) {
      this.currentRecord = new RecordSchedule();
      this.inRecord = true;
    }

    if ("recordingType".equals(qName)) {
      this.inRecord = false;
    }

    if ("schedule".equals(qName)) {
      this.inSchedule = true;
    }

    if ("profileName".equals(qName)) {
      this.inSchedule = false;
    }
    this.currentElement = qName;
  }

  /**
   * 接收元素结束标记
   */
  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    this.currentElement = null;
  }

  /**
   * 接收节点的文本内容
   */
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    String valueStr = new String(ch, start, length);

    if ("enable".equals(this.currentElement)) {
      // If both flags are set, one enable value sets both recordEnabled and scheduleEnabled. A
      // value other than 1 or 0 leaves the field unchanged but still clears the flag.
      if (this.inRecord) {
        if ("1".equals(valueStr))
          this.currentRecord.recordEnabled = true;
        else if ("0".equals(valueStr)) {
          this.currentRecord.recordEnabled = false;
        }
        this.inRecord = false;
      }
      if (this.inSchedule) {
        if ("1".equals(valueStr))
          this.currentRecord.scheduleEnabled = true;
        else if ("0".equals(valueStr)) {
          this.currentRecord.scheduleEnabled = false;
        }
        this.inSchedule = false;
      }
    } else if (("item01".equals(this.currentElement)) || ("item02".equals(this.currentElement)) || 
        ("item03".equals(this.currentElement)) || 
        ("item04".equals(this.currentElement)) || 
        ("item05".equals(this.currentElement)) || 
        ("item06".equals(this.currentElement)) || 
        ("item07".equals(this.currentElement))) {
      if (!TextUtils.isEmpty(valueStr)) {
        try {
          // Items have the form day,startHour,startMinute,endDay,endHour,endMinute, and the end
          // day is never read. Each item overwrites the times, so the last item's times apply to
          // all marked days; for example, 2,22,00,3,06,00 marks day 2 and sets 22:00 to 06:00.
          String[] items = valueStr.split(",");
          this.currentRecord.startHour = items[1];
          this.currentRecord.endHour = items[4];
          this.currentRecord.startMinute = items[2];
          this.currentRecord.endMinute = items[5];

          String day = items[0];

          if ("0".equals(day))
            this.currentRecord.weekdays[0] = 1;
          else if ("1".equals(day))
            this.currentRecord.weekdays[1] = 1;
          else if ("2".equals(day))
            this.currentRecord.weekdays[2] = 1;
          else if ("3".equals(day))
            this.currentRecord.weekdays[3] = 1;
          else if ("4".equals(day))
            this.currentRecord.weekdays[4] = 1;
          else if ("5".equals(day))
            this.currentRecord.weekdays[5] = 1;
          else if ("6".equals(day))
            this.currentRecord.weekdays[6] = 1;
        }
        catch (Exception ex) {
          // With fewer than six fields, fields read before the failing index stay assigned and the
          // day is not marked.
          ex.printStackTrace();
        }
      }
    }
    else if ("byMotion".equals(this.currentElement))
      this.currentRecord.motionSensitivity = valueStr;
    else if ("bySound".equals(this.currentElement))
      this.currentRecord.soundSensitivity = valueStr;
    else if ("continuous".equals(this.currentElement))
      this.currentRecord.continuousLength = valueStr;
  }
}

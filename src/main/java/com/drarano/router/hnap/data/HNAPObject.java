/*
 * Maps HNAP XML to and from plain objects by reflection over each subclass's public fields.
 * CreateXMLBody walks those fields and writes one element per non-null value, recursing into
 * nested objects and lists. Read pulls elements from an HnapResponseReader and stores each one
 * into the field whose name equals the tag, building nested objects and list items through their
 * HnapResponseReader constructors. Tags that match no field are either kept as the Result text,
 * treated as the object's own wrapper element, or skipped. Read2 is a second reader that steers by
 * XmlPullParser event types instead of depths.
 */
package com.drarano.router.hnap.data;

import org.apache.commons.text.StringEscapeUtils;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;

public class HNAPObject {
    /**
     * Gates the debug logging in Read; while false, nothing is logged per tag and the parsed state
     * is not dumped.
     */
    private Boolean showLog = false ;

	/**
	 * Text of an unmatched tag ending in Result, filled by Read or Read2; it is private, so
	 * CreateXMLBody never writes it.
	 */
	private String Result;
    public String GetResult () {
        return Result ;
    }

    /**
     * Holds reader.xml as it was when Read started; Read2 does not set it.
     */
    private String originalContent;
    public String GetOriginal () {
        return originalContent ;
    }
		
    /**
     * Returns the fields' elements concatenated with no enclosing element of its own, so the
     * caller supplies any wrapper.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public String CreateXMLBody () {
        String xmlBody = null ;

        try {
            StringBuffer sb = new StringBuffer ();
            // getFields lists public fields only, inherited ones included, so Result,
            // originalContent and showLog are never serialised.
            for (Field f : this.getClass().getFields()) {
                String key = f.getName ();
                // Skipped by name so a version constant in a serialisable subclass is not sent as
                // an element.
                if (key.compareTo("serialVersionUID") == 0)
                    continue;
                Object value = f.get(this);

                // Null fields produce no element at all, so unset strings and lists are left out;
                // primitive fields are never null and are always written.
                if (value == null)
                    continue;
                else if (value instanceof HNAPObject)
                    sb.append(String.format("<%1$s>%2$s</%1$s>", key, ((HNAPObject)value).CreateXMLBody()));
                //generic type : hnap.OOO -- begin
                else if (f.getGenericType ().toString().contains("hnap")) {
                    // A generic type naming the hnap package marks a list of HNAPObject items, for
                    // example java.util.ArrayList<com.drarano.router.hnap.data.MACInfo>.
                    String [] li = f.getGenericType().toString().split("\\.") ;
                    // Takes the item class's simple name: splitting the type text on dots ends in
                    // "MACInfo>", and cutting at ">" leaves MACInfo.
                    String nameNeedRemove = li[li.length - 1].split(">")[0] ;
                    
                    // The wrapper element is written only when the field name differs from the
                    // item class name: MACList gives <MACList><MACInfo>...</MACInfo></MACList>,
                    // while a field named ScheduleInfo holding ScheduleInfo items writes the items
                    // back to back with no wrapper.
                    if (nameNeedRemove.compareTo(key) != 0)
                        sb.append("<" + key + ">");
                    ArrayList arrayList = (ArrayList) value ;
                    // Each item is tagged with its own runtime class name rather than the field
                    // name.
                    for (Object o : arrayList)
                        sb.append(String.format("<%1$s>%2$s</%1$s>", o.getClass().getSimpleName(), ((HNAPObject) o).CreateXMLBody()));
                    if (nameNeedRemove.compareTo(key) != 0)
                        sb.append("</" + key + ">");
                }
                //generic type : hnap.OOO -- end
                else if (value instanceof ArrayList) {
                    // Remaining lists are scalar lists: a String item becomes an escaped <string>
                    // element and any other item an <int> element, so Channels holding 1 and 6
                    // becomes <Channels><int>1</int><int>6</int></Channels>.
                    String s = "";
                    ArrayList arrayList = (ArrayList) value ;
                    for (Object o : arrayList) {
                        if (o instanceof String)
                            s += String.format("<%1$s>%2$s</%1$s>", "string", StringEscapeUtils.escapeXml10((String)o));
                        else
                            s += String.format("<%1$s>%2$s</%1$s>", "int", o);
                    }
                    sb.append(String.format("<%1$s>%2$s</%1$s>", key, s));
                }
                else {
                    // Strings, ints and booleans go through toString and are escaped for XML 1.0,
                    // so a boolean field writes true or false.
                    sb.append(String.format("<%1$s>%2$s</%1$s>", key, StringEscapeUtils.escapeXml10(value.toString())));
                }
            }
            xmlBody = sb.toString();
        }
        catch (Exception e) {
            // Any reflection or formatting failure discards the partial body and returns null
            // rather than a truncated string.
            e.printStackTrace();
            xmlBody = null ;
        }

        return xmlBody ;
    }
	
    /**
     * Fills this object's public fields from the reader, starting at its current position;
     * subclass constructors call it and receive any exception it throws.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    void Read (HnapResponseReader reader) throws Throwable {
        originalContent = reader.xml;
        // Field lookup by exact, case-sensitive tag name over public fields.
        HashMap<String, Field> keySet = new HashMap<String, Field>() ;
        for (Field f : this.getClass().getFields()) {
            keySet.put(f.getName(), f) ;
        }
                
        // One list per tag for this call, so repeated elements with the same list tag append to
        // one list instead of replacing it.
        HashMap<String, ArrayList> arrayListSet = new HashMap<String, ArrayList>();
                
        // Depth of the next event at entry; the loop keeps reading while events stay at this depth
        // until the object's own element is seen, and afterwards only while they are deeper.
        int depth = reader.peekDepth () ;
        // 0 until a tag equal to the class's simple name is met, then 1.
        int sniffer = 0 ;
        while ((sniffer == 0 && reader.peekDepth() == depth) || reader.peekDepth() > depth) {
            // A missing next name ends the loop whatever the depth.
            if (reader.peekName() == null) {
                break ;
            }
            reader.nextEvent();
            String tagName = reader.currentName();
            if (showLog == true)
                DebugLog.logDebug ("tag name = " + tagName + " depth = " + reader.currentDepth()) ;
            
            // Tags matching a field are dispatched by the field's declared type, checked in this
            // order: nested HNAPObject, String, int, boolean, ArrayList; a field of any other type
            // is matched but left untouched.
            if (keySet.get(tagName) != null) {
                if (HNAPObject.class.isAssignableFrom(keySet.get(tagName).getType())) {
                    //check obj is null or not 
                    // Emptiness is judged on this element itself: if nothing deeper follows its
                    // start tag, the field keeps its previous value.
                    if (reader.peekDepth() > reader.currentDepth()) 
                        keySet.get(tagName).set(this, keySet.get(tagName).getType ().getConstructor(HnapResponseReader.class).newInstance(reader)) ;
                } else if (keySet.get(tagName).getType().isAssignableFrom(String.class)) {
                    keySet.get(tagName).set(this, reader.readText(tagName)) ;
                } else if (keySet.get(tagName).getType().isAssignableFrom(int.class)) {
                    keySet.get(tagName).set(this, reader.readInt(tagName)) ;
                } else if (keySet.get(tagName).getType().isAssignableFrom(boolean.class)) {
                    keySet.get(tagName).set(this, reader.readBoolean(tagName)) ;
                } else if (keySet.get(tagName).getType().isAssignableFrom(ArrayList.class)) {
                    // Reuses the list already built for this tag in this call, if there is one.
                    ArrayList arrayList = arrayListSet.get(tagName) ;
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                        arrayListSet.put(tagName, arrayList);
                    }
                    //generic type : hnap.OOO -- begin
                    if (keySet.get(tagName).getGenericType ().toString().contains("hnap")) {
                        // The item class comes from the type argument text, for example "class
                        // com.drarano.router.hnap.data.MACInfo" split on the space. It needs a
                        // constructor taking HnapResponseReader.
                        Class<?> listType = Class.forName(((ParameterizedType) keySet.get(tagName).getGenericType()).getActualTypeArguments()[0].toString().split(" ")[1]);
                        // Items are built until the reader returns to the depth of this list
                        // element, so only its children become list items.
                        int listDepth = reader.currentDepth ();
                        while (reader.peekDepth() > listDepth) {
                            arrayList.add(listType.getConstructor(HnapResponseReader.class).newInstance(reader));
                        }
                        keySet.get(tagName).set(this, arrayList);
                        continue ;
                    }
                    //generic type : hnap.OOO -- end

                    int li = reader.currentDepth ();
                    // Scalar lists: each child named string or int is read into the list, and any
                    // other child name is only logged.
                    while (reader.peekDepth() > li) {
                        reader.nextEvent();
                        String t = reader.currentName();
                        switch (t) {
                        case "string":
                            arrayList.add(reader.readText(t));
                            break;
                        case "int":
                            arrayList.add(reader.readInt(t));
                            break;
                        default:
                            DebugLog.logDebug ("unknown array type = " + t) ;
                        }
                    }
                    keySet.get(tagName).set(this, arrayList);
                }
            } else if (tagName.endsWith("Result")) {
                this.Result = reader.readText(tagName);
            } else if (this.getClass().getSimpleName().compareTo(tagName) == 0) {
                //own element reached: from here on only deeper elements are read
                sniffer = 1 ;
            } else {
                // Any other unmatched element is skipped whole, children included.
                reader.skipElement();
            }
        }
        
        // With logging on, the parsed state is serialised back through CreateXMLBody, which runs a
        // subclass's override if it has one, and logged.
        if (showLog == true) {
            String xmlBody = this.CreateXMLBody () ;
            DebugLog.logDebug(xmlBody) ;
        }
    }
    
    /**
     * Event-driven variant of Read: it calls nextEvent until an END_TAG event comes back, acts
     * only on START_TAG events and does not record the original XML.
     */
    @SuppressWarnings({ "rawtypes", "unchecked", "unused" })
    void Read2 (HnapResponseReader reader) throws Throwable {
        HashMap<String, Field> keySet = new HashMap<String, Field>() ;
        for (Field f : this.getClass().getFields()) {
            keySet.put(f.getName(), f) ;
        }
                
        HashMap<String, ArrayList> arrayListSet = new HashMap<String, ArrayList>();
                
        while (true) {
            int event = reader.nextEvent();
            if (event == XmlPullParser.END_TAG) {
                break;
            } else if (reader.currentEventType() == XmlPullParser.START_TAG) {
                String tagName = reader.currentName();
                // Unmatched tags: a name ending in Result fills Result, a name found anywhere in
                // the class's toString text (which includes the simple name) is stepped into, and
                // anything else is skipped.
                if (keySet.get(tagName) == null) {
                    if (tagName.endsWith("Result")) {
                        this.Result = reader.readText(tagName);
                    } else if (this.getClass().toString().contains(tagName) == false) {
                        reader.skipElement();
                    }
                    continue;
                }
                                
                // Logs every field tag, not gated by showLog as in Read.
                DebugLog.logDebug(tagName) ;
                                
                if (HNAPObject.class.isAssignableFrom(keySet.get(tagName).getType())) {
                    // Nested objects are built here without Read's check for an empty element.
                    keySet.get(tagName).set(this, keySet.get(tagName).getType ().getConstructor(HnapResponseReader.class).newInstance(reader)) ; 
                } else if (keySet.get(tagName).getType().isAssignableFrom(ArrayList.class)) {
                    ArrayList arrayList = arrayListSet.get(tagName) ;
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                        arrayListSet.put(tagName, arrayList);
                    }
                                                
                    // Scalar lists read children until the list's END_TAG: int children as ints,
                    // any other child name as text.
                    if (keySet.get(tagName).getGenericType ().toString().contains("hnap") == false) {
                        while (reader.nextEvent() != XmlPullParser.END_TAG) {
                            if (reader.currentEventType() == XmlPullParser.START_TAG) {
                                String t = reader.currentName();
                                if (t.compareTo("int") == 0)
                                    arrayList.add(reader.readInt(t));
                                else
                                    arrayList.add(reader.readText(t));
                            }
                        }
                        keySet.get(tagName).set(this, arrayList);
                    } else {
                        // Object lists: each START_TAG met before an END_TAG event becomes one
                        // item built from the reader, and other events are stepped over.
                        int li = reader.currentDepth ();
                        do {
                            if (reader.currentEventType() != XmlPullParser.START_TAG)
                                reader.nextEvent() ;
                            else {
                                Class<?> listType = Class.forName(((ParameterizedType) keySet.get(tagName).getGenericType()).getActualTypeArguments()[0].toString().split(" ")[1]);
                                arrayList.add(listType.getConstructor(HnapResponseReader.class).newInstance(reader));
                                reader.nextEvent() ;
                            }
                        } while (reader.currentEventType() != XmlPullParser.END_TAG);
                        keySet.get(tagName).set(this, arrayList);
                        // If the reader ended shallower than where the list started, the enclosing
                        // element has closed too, so the outer loop ends.
                        if (li > reader.currentDepth ())
                            break;
                    }
                } else {
                    // Scalars: int and boolean fields use typed reads, and any other field type is
                    // read as text.
                    if (keySet.get(tagName).getType().isAssignableFrom(int.class)) {
                        keySet.get(tagName).set(this, reader.readInt(tagName)) ;
                    } else if (keySet.get(tagName).getType().isAssignableFrom(boolean.class)) {
                        keySet.get(tagName).set(this, reader.readBoolean(tagName)) ;
                    }
                    else {
                        keySet.get(tagName).set(this, reader.readText(tagName)) ;
                    }
                }
            }
        }
    }
}

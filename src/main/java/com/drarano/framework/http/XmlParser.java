/*
 * Parses XML text with DOM and turns it into nested HashMap, ArrayList and String values. parseXml
 * builds the document and maps the root tag name to the value that parseNodes builds from the
 * root's children. parseNodes recurses through element nodes and uses mergeNode to combine sibling
 * elements, turning a map into a list of one-entry maps when a tag repeats. Results are kept in
 * instance fields, so one instance should not parse on two threads at once.
 */
package com.drarano.framework.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A parser to parse XML data.
 *
 */
public final class XmlParser {

    private HashMap<String, Object> result;
    private ArrayList<String> names;

    /**
     * Text is kept only while no element has been seen at this level. For example,
     * "<a>\n<b>1</b>\n</a>" gives {b=1}: the first newline is replaced by the map, and the
     * trailing newline is ignored. A leaf such as <b>1</b> gives "1", and an empty <c/> gives
     * null. Exceptions are swallowed, and whatever has been built so far is returned.
     */
    private Object parseNodes(NodeList nodeList) {
        Object value = null;
        if (nodeList != null) {
            try {
                int nodeCount = nodeList.getLength();
                for (int i = 0; i < nodeCount; i++) {
                    Node node = nodeList.item(i);
                    if (node != null) {
                        short nodeType = node.getNodeType();
                        String nodeName = node.getNodeName();
                        String nodeValue = node.getNodeValue();
                        if (nodeType == Node.ELEMENT_NODE) {
                            Object child = null;
                            if (node.hasChildNodes()) {
                                child = parseNodes(node.getChildNodes());
                            }
                            // Passing null instead of earlier text makes a new map, so mixed text
                            // and elements keep only the elements.
                            value = mergeNode(value instanceof String ? null : value, nodeName, child);
                        } else if (nodeType == Node.TEXT_NODE && (value == null || value instanceof String)) {
                            value = nodeValue;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Siblings <x>1</x><y>2</y><x>3</x> build {x=1}, then {x=1, y=2}, then, when x repeats, a list
     * of one-entry maps [{x=1}, {y=2}, {x=3}]. The order of the entries taken from the map follows
     * HashMap iteration, not document order.
     */
    private static Object mergeNode(Object lastNode, String tag, Object tagData) {
        Object node = lastNode;
        try {
            if (lastNode == null) {
                lastNode = new HashMap<String, Object>();
                node = lastNode;
                ((HashMap<String, Object>) node).put(tag, tagData);
            } else if (HashMap.class.isInstance(lastNode)) {
                HashMap<String, Object> map = (HashMap<String, Object>) lastNode;
                Object existing = map.get(tag);
                // An existing value of null counts as absent, so a repeated empty element
                // overwrites instead of starting a list.
                if (existing == null) {
                    map.put(tag, tagData);
                } else {
                    node = new ArrayList<HashMap<String, Object>>();
                    for (String key : map.keySet()) {
                        HashMap<String, Object> entry = new HashMap<String, Object>();
                        entry.put(key, map.get(key));
                        ((ArrayList<HashMap<String, Object>>) node).add(entry);
                    }
                    HashMap<String, Object> entry = new HashMap<String, Object>();
                    entry.put(tag, tagData);
                    ((ArrayList<HashMap<String, Object>>) node).add(entry);
                }
            } else if (ArrayList.class.isInstance(lastNode)) {
                HashMap<String, Object> entry = new HashMap<String, Object>();
                entry.put(tag, tagData);
                ((ArrayList<HashMap<String, Object>>) lastNode).add(entry);
            }
        } catch (Exception e) {

        }
        return node;
    }

    /**
     * Parse XML data to HashMap format.
     * @param XMLContent The XML content to be parsed.
     * @return XML data in HashMap format.
     */
    public HashMap<String, Object> parseXml(String XMLContent) {
        // Reset first, so a parse failure or a root with no children returns null rather than an
        // earlier result.
        result = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turn off external entities where the parser supports these features
            try {
                // These feature names are the standard SAX identifiers for general and parameter
                // external entities.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features; keep its defaults
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(XMLContent)));
            Element elem = doc.getDocumentElement();
            if (elem != null && elem.hasChildNodes()) {
                String elemName = elem.getTagName();
                names = new ArrayList<String>();
                result = new HashMap<String, Object>();
                Object re = parseNodes(elem.getChildNodes());
                result.put(elemName, re);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parse XML data from stream to HashMap format.
     * @param stream XML stream to be parsed.
     * @return XML data in HashMap format.
     */
    public HashMap<String, Object> parseXmlStream(InputStream stream) {
        // Each line is rejoined with "\n", so every line ends up with a newline before the text is
        // handed to parseXml. On IOException the result field is returned as it stands.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String data = "";
            String line = null;
            while ((line = reader.readLine()) != null) {
                data = data + line + "\n";
            }
            result = this.parseXml(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}

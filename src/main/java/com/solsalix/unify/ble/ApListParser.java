/*
 * Collects a Wi-Fi access-point list that arrives in pages, each shaped like "N=total;P=page;"
 * followed by entry data. It adds the data to pendingData until the last page arrives or a page
 * number fails to advance. It then splits the collected text into entries on '&' and fields on ','
 * and appends one map per entry to apList. The constructor resets the state and parses the first
 * packet.
 */
package com.solsalix.unify.ble;

import java.util.ArrayList;
import java.util.HashMap;

public final class ApListParser {

    final String tag = "BLEApList";
    public ArrayList<HashMap<String, Object>> apList;
    String pendingData;
    String rawData;
    boolean complete;
    int lastPage;

    public ApListParser(String packet) {
        complete = false;
        rawData = "";
        pendingData = "";
        lastPage = -1;
        apList = new ArrayList<HashMap<String, Object>>();
        parseChunk(packet);
    }

    public final void parseChunk(String str) {
        String section;
        String values;
        int i, total, page;
        rawData += str;

        // the header (N=total pages;P=page number) ends at the second ';'
        i = str.indexOf(";");
        // The header ends at the second ';'. For "N=3;P=1;L=I=home,C=6" the first ';' is at 3 and
        // the second at 7, so section is "N=3;P=1" and values is "L=I=home,C=6".
        i = str.indexOf(";", i+1);
        section = str.substring(0, i);
        values = str.substring(i + 1);
        String[] sections = section.split(";");
        total = page = 0;
        for (i = 0; i < sections.length; i++) {
            section = sections[i];
            if (section.contains("N=")) {
                total = Integer.valueOf(section.replace("N=", ""));
                // With zero pages the scan stops and page stays 0, so this chunk completes at
                // once.
                if (total == 0) break;
            } else if (section.contains("P=")) {
                page = Integer.valueOf(section.replace("P=", ""));
            }
        }

        // Once a list is finished, a new page 1 (or 0) resets lastPage so a fresh sequence is
        // accepted.
        if (complete && page <= 1) {
            lastPage = -1;
        }
        if (total == 0 || total == page){
            complete = true;
        }else{
           complete = false;
        }

        // A page that does not advance (a repeat or a restart) drops its own values and ends the
        // sequence with what was already collected.
        if (page > lastPage) {
            pendingData += values;
            lastPage = page;
        } else {
            complete = true;
        }
        // apList is never cleared here, so each completed sequence adds to the entries already
        // held.
        if (complete) {
            parseEntries(pendingData);
            pendingData = "";
        }
    }

    private void parseEntries(String str) {
        HashMap<String, Object> entry;
        String section;
        String[] entries = str.split("&");
        int i, j;
        for (i = 0; i < entries.length; i++) {
            section = entries[i];
            if (section == null || section.length() == 0) continue;
            entry = new HashMap<String, Object>();
            String[] parts = section.split(",");
            for (j = 0; j < parts.length; j++) {
                section = parts[j];
                // Fields are matched with contains, not a prefix test, and the first marker found
                // wins. "C=6" becomes channel "6".
                if (section.contains("L=I=")) {
                    entry.put("ssid", section.replace("L=I=", ""));
                } else if (section.contains("M=")) {
                    entry.put("mode", section.replace("M=", ""));
                } else if (section.contains("C=")) {
                    entry.put("channel", section.replace("C=", ""));
                } else if (section.contains("S=")) {
                    entry.put("security", section.replace("S=", ""));
                } else if (section.contains("E=")) {
                    entry.put("encryption", section.replace("E=", ""));
                } else if (section.contains("P=")) {
                    entry.put("signal", section.replace("P=", ""));
                }
            }
            // An entry with no recognised field adds nothing.
            if (entry.size() > 0) apList.add(entry);
        }
    }
}

/*
 * Holds named sections of key=value entries in memory and mirrors them in the file app.reg under
 * the app's files directory. The constructor loads the file if it exists. getValue reads only
 * memory, while setValue changes memory and then rewrites the whole file. Sections and entries
 * keep the order they were read or added, and are written back with "[name]" headers and CRLF line
 * ends.
 */
package com.drarano.framework.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public final class IniRegistry {

	private final String fileName = "app.reg";
	private final String defaultSection = "General";
	private String filePath;
	private ArrayList<Section> sections;
	private String directoryPath;
	
	final class Entry {
		
		String key;
		String value;
		
		public Entry(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
	};
	
	final class Section {
		
		ArrayList<Entry> entries;
		String name;
		
		public Section() {
			this.entries = new ArrayList<Entry>();
		}
		
		public Section(String name) {
			this.entries = new ArrayList<Entry>();
			this.name = name;
		}
		
	};
	
	public IniRegistry(Context context) {
		this.sections = new ArrayList<Section>();
		this.directoryPath = context.getFilesDir().getPath();
		
		this.filePath = directoryPath + File.separator + fileName;
		
		File file = new File(directoryPath, fileName);
		if (file.exists()) {
			load();
		}
	}
	
	private void load() {
		try {
			BufferedReader bufferedReader = null;
			FileReader fileReader = new FileReader(filePath);
			bufferedReader = new BufferedReader(fileReader);
			String line = null;
			Section section = null;
			while ((line = bufferedReader.readLine()) != null) {
				line.trim();
				if (line.length() > 0 && line.charAt(0) == '[') {
					section = new Section();
					// The section name is everything between the first and last character of the
					// header line.
					section.name = line.substring(1, line.length() - 1);
					sections.add(section);
				} else if (section != null) {
					String[] keyVal = line.split("=", 2);
					if (keyVal.length == 2) {
						Entry entry = new Entry(keyVal[0], keyVal[1]);
						section.entries.add(entry);
					}
				}
			}
			bufferedReader.close();
			fileReader.close();
		} catch (IOException e) {
			// read errors are ignored
			return;
		}
	}
	
	private boolean save() {
		boolean success = false;
		FileWriter fileWriter = null;
		try {
			File file = new File(directoryPath, fileName);
			// The file is deleted and recreated; if creation reports false, nothing is written and
			// save returns false.
			if (file.exists()) {
				file.delete();
			}
			success = file.createNewFile();
			if (success) {
				fileWriter = new FileWriter(filePath);	
				Section section = null;
				for (int i = 0; i < sections.size(); i++) {
					section = sections.get(i);
					fileWriter.write("[" + section.name + "]\r\n");
					for (int j = 0; j < section.entries.size(); j++) {
						fileWriter.write(section.entries.get(j).key + "=" + section.entries.get(j).value + "\r\n");
					}
				}
				fileWriter.close();
			}
		} catch (IOException e) {
			// unable to write registry file
			success = false;
		}
		return success;
	}

	public final String getValue(String section, String key) {
		String retVal = null;
		if (key != null) {
			Section sec = null;
			// Returns the first matching key, continuing into later sections with the same name
			// when an earlier one lacks it. Returns null when nothing matches.
			for(int i = 0; i < sections.size(); i++) {
				sec = sections.get(i);
				if (sec.name.equals(section)) {
					retVal = null;
					for (int j = 0; j < sec.entries.size(); j++) {
						if (sec.entries.get(j).key.equals(key)) {
							retVal = sec.entries.get(j).value;
							break;
						}
					}
				}
				if (retVal != null) {
					break;
				}
			}
		}
		return retVal;
	}
	
	public final boolean setValue(String section, String key, String value) {
		boolean retVal = false;
		if (key != null && value != null) {
			Section sec = null;
			boolean secFound = false;
			for(int i = 0; i < sections.size(); i++) {
				sec = sections.get(i);
				if (sec.name.equals(section)) {
					// section exists, now set key, value
					Entry entry = new Entry(key, value);
					boolean setValue = false;
					// An existing key is replaced in place, keeping its position; otherwise the
					// new entry is appended.
					for (int j = 0; j < sec.entries.size(); j++) {
						if (sec.entries.get(j).key.equals(key)) {
							sec.entries.set(j, entry);
							setValue = true;
							break;
						}
					}
					if (!setValue) sec.entries.add(entry);
					secFound = true;
					break;
				}
			}
			// An unknown section is appended at the end, holding just this one entry.
			if (!secFound) {
				sec = new Section(section);
				Entry entry = new Entry(key, value);
				sec.entries.add(entry);
				sections.add(sec);
			}
			// Every accepted set rewrites the whole file, and the return value is save's outcome.
			// A null key or value returns false without writing.
			retVal = save();
		}
		return retVal;
	}
	
}

/*
 * Builds the list of time zone choices for a camera type from timezone.json, which it reads
 * through DeviceUtil.readAsset. It also holds a process-wide instance with public fields for a
 * zone list and a current zone. parseTimezoneList is static and does not touch that instance. It
 * maps the camera type to a top-level key, walks the array under that key, and emits one
 * TimezoneEntry per country map, each carrying its parent zone's Timezone string. Nothing here
 * fills timezones or currentTimezone; getInstance only creates the holder with both fields null.
 */
package com.solsalix.unify.fragment.camLiveView.common;

import android.content.Context;

import com.drarano.framework.log.Logger;
import com.drarano.framework.util.DeviceUtil;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.http.JsonConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TimezoneUtil 
{
	
	private static String TAG = "TimezoneUtil";
	
	private static TimezoneUtil instance = null;
	
	public List<TimezoneEntry> timezones;
	
	public TimezoneEntry currentTimezone;
	
	/**
	 * Every field starts as an empty string or false, so a country map that lacks a key, or holds
	 * a non-string value there, leaves that field empty. selected is never set by this class.
	 */
	public static final class TimezoneEntry
	{
		
		public TimezoneEntry()
		{
			timezone = "";
			name = "";
			index = "";
			iana = "";
			selected = false;
		}
		
		public String timezone;
		public String name;
		public String index;
		public String iana;
		public boolean selected;
		
	}
	
	public TimezoneUtil()
	{
		timezones = null;
		currentTimezone = null;
	}
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static TimezoneUtil getInstance()
	{
		if ( instance == null )
		{ instance = new TimezoneUtil(); }
		
		return instance;
	}
	
	/**
	 * Returns null for a camera type without a key, for an empty root map, or when reading or
	 * parsing throws. It returns an empty list when the root is not a map, the key is missing or
	 * not an array, or no entries are usable.
	 */
	public static List<TimezoneEntry> parseTimezoneList(Context context, CameraType camera)
    {
        List<TimezoneEntry> outList = new ArrayList<TimezoneEntry>();
        String cameraKey;

        // ALPHA reads the HNAP section. Any other camera type returns null before the file is
        // read.
        if (camera == CameraType.ALPHA)
        { cameraKey = "HNAP"; }
        else if (camera == CameraType.APPRO)
        { cameraKey = "APPRO"; }
        else if (camera == CameraType.NIPCA)
        { cameraKey = "NIPCA"; }
        else {
            return null;
        }

        try
        {
            Object baseJson =
                    JsonConverter.fromJson(DeviceUtil.readAsset("timezone.json", context));

            if (baseJson instanceof HashMap)
            {
                HashMap<String, Object> tzMap = (HashMap<String, Object>) baseJson;

                if ((tzMap == null) || (tzMap.size() == 0))
                { return null; }

                Object firstJson = tzMap.get(cameraKey);

                if (firstJson instanceof ArrayList)
                {
                    ArrayList<Object> tzArray = (ArrayList<Object>)firstJson;

                    // Zones that are not maps, or are empty maps, are skipped.
                    for( int i = 0; i < tzArray.size(); i++ )
                    {
                        Object zoneEntry = tzArray.get(i);

                        if (zoneEntry instanceof HashMap)
                        {
                            HashMap<String ,Object> itemMap = (HashMap<String, Object>)zoneEntry;

                            if ((itemMap == null) || (itemMap.size() == 0))
                            { continue; }

                            // Stays empty unless the zone's Timezone is a string. It is copied
                            // into every country entry of the zone, so a zone with three country
                            // maps yields three entries sharing one timezone string.
                            String timeZone = "";

                            if ( itemMap.containsKey("Timezone") )
                            {
                                Object gmtZone = itemMap.get("Timezone");

                                if ( gmtZone instanceof String )
                                { timeZone = gmtZone.toString(); }
                            }

                            // A zone without a Country array contributes no entries, even when it
                            // has a Timezone.
                            if ( itemMap.containsKey("Country") )
                            {
                                Object countries = itemMap.get("Country");

                                if ( countries instanceof ArrayList)
                                {
                                    ArrayList<Object> countryArray = (ArrayList<Object>)countries;

                                    for( int j = 0; j < countryArray.size(); j++ )
                                    {
                                        Object countryJson = countryArray.get(j);

                                        if (countryJson instanceof HashMap)
                                        {
                                            HashMap<String ,Object> countryMap = (HashMap<String, Object>)countryJson;

                                            if ((countryMap == null) || (countryMap.size() == 0))
                                            { continue; }

                                            TimezoneEntry timezoneItem = new TimezoneEntry();
                                            timezoneItem.timezone = timeZone;

                                            if (countryMap.containsKey("Name"))
                                            {
                                                Object nameJson = countryMap.get("Name");

                                                if ( nameJson instanceof String )
                                                { timezoneItem.name = nameJson.toString(); }
                                            }

                                            if (countryMap.containsKey("Index"))
                                            {
                                                Object nameJson = countryMap.get("Index");

                                                if ( nameJson instanceof String )
                                                { timezoneItem.index = nameJson.toString(); }
                                            }

                                            if (countryMap.containsKey("IANA"))
                                            {
                                                Object nameJson = countryMap.get("IANA");

                                                if ( nameJson instanceof String )
                                                { timezoneItem.iana = nameJson.toString(); }
                                            }

                                            // Entries keep file order, zone by zone and then
                                            // country by country.
                                            outList.add(timezoneItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Any partly built list is dropped, so callers get null rather than a truncated list.
            ex.printStackTrace();
            Logger.error(TAG, "parseTimezoneList", "Exception: " + ex.getMessage());
            outList = null;
        }

        return outList;
    }

}

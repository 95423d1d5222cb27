/*
 * Supplies the localized names of six event types, loaded once into a shared list, and finds a
 * name's index.
 */
package com.solsalix.unify.fragment.policyevent.model;

import android.content.Context;

import com.drarano.omna.R;

import java.util.ArrayList;

public final class EventTypes {
	static ArrayList<String> eventTypeNames = new ArrayList<String>();
	
	static public ArrayList<String> getEventTypeNames(Context context)
	{
		if (eventTypeNames.size() == 0)
		{
			String[] eventArray = new String[] {
				context.getString(R.string.item_emergency),
				context.getString(R.string.item_fire),
				context.getString(R.string.item_ambulance),
				context.getString(R.string.item_police),
				context.getString(R.string.item_door_chime),
				context.getString(R.string.item_beep)
			};
			for (int i = 0; i < eventArray.length; i++)
				eventTypeNames.add(eventArray[i]);
		}
		return eventTypeNames;
	}
	
	/**
	 * Searches only the cached list, so every name gives -1 until getEventTypeNames has filled it;
	 * null or unknown names also give -1.
	 */
	static public int indexOfEventType(String name)
	{
		if (name != null)
		{
			for (int i = 0; i < eventTypeNames.size(); i++)
			{
				if (name.equals(eventTypeNames.get(i)))
					return i;
			}
		}
		return -1;
	}
}

/*
 * Keeps one process-wide list of room names: the localized defaults first, filled on the first
 * getRooms call, then names added later. Defaults cannot be removed, and additions skip empty or
 * duplicate names.
 */
package com.solsalix.unify.fragment.setup2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drarano.omna.R;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;

public final class RoomList {
    /**
     * Number of default names at the head of rooms; zero until getRooms first fills the list.
     */
    public static int defaultCount = 0;
    static ArrayList<String> rooms = new ArrayList<>();

    public static ArrayList<String> getRooms(Context context) {
        if (rooms.size() == 0) {
            // Names are resolved with the context passed on the first call, and later calls reuse
            // them.
            final String[] defaultRooms = {context.getString(R.string.item_living_room), context.getString(R.string.item_family_room), context.getString(R.string.item_dining_room), context.getString(R.string.item_kitchen), context.getString(R.string.item_entertainment_room), context.getString(R.string.item_great_room), context.getString(R.string.item_hallway), context.getString(R.string.item_foyer), context.getString(R.string.item_nook), context.getString(R.string.item_study), context.getString(R.string.item_bedroom), context.getString(R.string.item_bathroom), context.getString(R.string.item_powder_room), context.getString(R.string.item_master_bedroom), context.getString(R.string.item_item_master_bethroom), context.getString(R.string.item_guest_room), context.getString(R.string.item_garage), context.getString(R.string.item_basement)};
            defaultCount = defaultRooms.length;
            for (String name : defaultRooms) {
                rooms.add(name);
            }
        }
        return rooms;
    }

    public static int indexOfRoom(Activity activity, String room) {
        // Compares the name DeviceUtils derives for room by exact equality, and reads rooms
        // without filling it, so before getRooms has run it returns -1.
        if (room != null) {
            String name = DeviceUtils.getRoomName(activity, room);
            for (int i = 0; i < rooms.size(); i++) {
                if (name.equals(rooms.get(i))) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public static boolean removeRoom(Context context, String room) {
        boolean removed = false;
        // getRooms runs before defaultCount is read, so the count is already set. With the 18
        // defaults at indices 0 to 17, only a room at index 18 or later is removed.
        if (getRooms(context).indexOf(room) >= defaultCount && getRooms(context).contains(room)) {
            getRooms(context).remove(room);
            removed = true;
        }
        return removed;
    }

    // Returns true when the name is empty or already listed, i.e. nothing was added.
    public static boolean addRoom(Context context, String room) {
        boolean skipped = false;
        if (TextUtils.isEmpty(room) || getRooms(context).contains(room)) {
            skipped = true;
        } else {
            rooms.add(room);
        }
        return skipped;
    }

    public static boolean addRooms(Context context, ArrayList<String> newRooms) {
        boolean skipped = false;
        for (String room : newRooms) {
            // The non-short-circuit or processes every room and yields true if any was skipped; an
            // empty list yields false.
            skipped |= addRoom(context, room);
        }
        return skipped;
    }
}

/*
 * Holds loop-playback settings. timer defaults to the first TIMER_OPTIONS entry and mode to the
 * second LOOP_OPTIONS entry, while the list and map fields start null.
 */
package com.drarano.solsalix.core;

import java.util.List;
import java.util.Map;

public final class LoopSettings {
    public static final String[] TIMER_OPTIONS = {"00:15:00", "00:30:00", "00:45:00", "00:60:00", "99:59:59"};
    public static final String[] LOOP_OPTIONS = {"loop_allonce", "loop_singleonce", "loop_all", "loop_single"};
    public String iconResUri = "";
    public String timer = "00:15:00";
    public String mode = "loop_singleonce";
    public boolean enabled = false;
    public int count = 0;
    public List<String> musicList = null;
    public Map<String, String> extras = null;
    public boolean active = false;
}

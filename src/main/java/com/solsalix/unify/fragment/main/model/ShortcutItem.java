package com.solsalix.unify.fragment.main.model;

/**
 * One home-screen shortcut a device offers: the device itself or one of its sockets. The saved
 * shortcut key is deviceId + socketIndex + name.
 */
public final class ShortcutItem {
	public String deviceId = "";
	public int socketIndex;
	public String name = "";
}

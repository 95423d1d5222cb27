package com.drarano.solsalix.model;

/**
 * The session record that AppSession holds; no caller reads a member of it.
 */
public class SessionInfo {
}

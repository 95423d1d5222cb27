package com.drarano.framework.common.config;

/**
 * The configuration store that AppSession hands out; no caller reads a member of it.
 */
public class ConfigStore {
}

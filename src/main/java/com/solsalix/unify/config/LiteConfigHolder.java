/*
 * Plain holder with a public static instance slot and an int value, and no behavior.
 */
package com.solsalix.unify.config;

public final class LiteConfigHolder {
	
    public static LiteConfigHolder instance;
    public int value;
}

/*
 * Plain mutable pair of integer width and height fields.
 */
package com.solsalix.unify.model;

public final class Dimensions {
	
	public int width;
	public int height;	
}

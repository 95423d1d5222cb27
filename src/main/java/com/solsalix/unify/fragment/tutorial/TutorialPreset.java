/*
 * Holds one tutorial page's image resource and title; either may stay null.
 */
package com.solsalix.unify.fragment.tutorial;

public final class TutorialPreset {
	public Integer imageResId;
	public String title;
}

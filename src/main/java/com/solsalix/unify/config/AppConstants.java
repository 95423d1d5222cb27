package com.solsalix.unify.config;

/**
 * App-wide constants: the web pages the app opens and the device category numbers.
 */
public final class AppConstants {

	/** Launch tutorial page. */
	public static final String webKey = "http://www.company.example/app#tutorial";
	/** Forgot-password page outside China. */
	public static final String defaultUrl = "https://www.vendor.example/request_password";

	/** Device categories, as LiteConfig's model lists sort them. */
	public static final class CategoryKind {
		public static final int UNKNOWN = 0;
		public static final int CAMERA = 1;
		public static final int DEVICE = 2;
		public static final int SINGLE_DEVICE = 3;
		public static final int MULTI_CHANNEL = 4;
		public static final int CATEGORY_A = 5;
		public static final int CATEGORY_E = 6;
		public static final int SENSOR = 7;
	}
}

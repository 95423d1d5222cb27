package com.solsalix.unify;

import com.drarano.omna.R;

/**
 * Styleable arrays of the custom views (res/values/attrs.xml). The views read them by index.
 */
public final class Attributes {

	public static final class CircleLayoutStyle {
		public static final int[] CircleLayout = R.styleable.CircleLayout;
		public static final int[] CircleView = R.styleable.CircleView;
		public static final int[] BlurringView = R.styleable.BlurringView;
		public static final int[] ClearableEditText = R.styleable.ClearableEditText;
	}

	public static final class Styleable {
		public static final int[] roundedimageview = R.styleable.roundedimageview;
	}
}

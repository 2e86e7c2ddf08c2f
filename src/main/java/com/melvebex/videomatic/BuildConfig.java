package com.melvebex.videomatic;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

package com.miritix.camera.android.log;

import com.miritix.camera.android.flavor.FlavorConfig;

public class LogConfig {
	/**
	 * Read once at construction. isLevelEnabled and isEnabled both return this value.
	 */
	public boolean enabled = FlavorConfig.isEnabled();
	/**
	 * Static and off by default, so file writes are skipped unless it is set elsewhere.
	 */
	public static boolean fileLogEnabled = false;

	// The level is not consulted; logging follows the flavor switch only.
	public final boolean isLevelEnabled(int level)
	{
		if (enabled) {
			return true;
		}
		return false;
	}
	
	public final boolean isFileLogEnabled()
	{
		return fileLogEnabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}
}

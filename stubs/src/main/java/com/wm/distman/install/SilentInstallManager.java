/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.util.Properties;

public class SilentInstallManager
{
	private final Properties silentProperties;

	public SilentInstallManager(Properties silentProperties)
	{
		this.silentProperties = silentProperties;
	}

	/** The read script; empty when no script was read. */
	public Properties getSilentProperties()
	{
		return silentProperties;
	}
}

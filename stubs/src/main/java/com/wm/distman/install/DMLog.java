/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

/**
 * The engine's install log; here it goes to the debug log.
 */
public class DMLog
{
	public static void info(String[] parts)
	{
		DebugLog.println("INFO: " + String.join("", parts));
	}
}

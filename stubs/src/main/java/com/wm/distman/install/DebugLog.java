/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

/**
 * The engine's debug log: written to standard error, only when the launcher runs with -debug.
 */
public class DebugLog
{
	private static boolean enabled;

	public static void setEnabled(boolean on)
	{
		enabled = on;
	}

	public static void println(String text)
	{
		if (enabled)
			System.err.println(text);
	}

	public static void println(int level, String text)
	{
		println(text);
	}

	public static void print(String text)
	{
		if (enabled)
			System.err.print(text);
	}

	public static void debug(String text)
	{
		println(text);
	}

	public static void debug(int level, String text)
	{
		println(text);
	}
}

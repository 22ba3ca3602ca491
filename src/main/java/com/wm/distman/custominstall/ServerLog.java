package com.wm.distman.custominstall;

import com.wm.distman.install.DebugLog;

/**
 * Server-side log lines, written through the installer's debug log; the parts are joined as they
 * are.
 */
public class ServerLog
{
	public static void println(String... parts)
	{
		DebugLog.println(String.join("", parts));
	}

	public static void warning(String... parts)
	{
		// Same single line as println, with a WARNING: prefix so that warnings can be picked out
		// of the debug log.
		DebugLog.println("WARNING: " + String.join("", parts));
	}
}

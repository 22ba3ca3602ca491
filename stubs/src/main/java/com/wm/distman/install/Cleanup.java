/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered errors and ends the process.
 */
public class Cleanup
{
	private static final List<InstallerError> errors = new ArrayList<InstallerError>();

	public static synchronized void registerError(InstallerError error)
	{
		errors.add(error);
	}

	public static synchronized List<InstallerError> getErrors()
	{
		return new ArrayList<InstallerError>(errors);
	}

	public static void printErrors()
	{
		for (InstallerError error : getErrors())
			System.out.println(error);
	}

	public static void exit(int code)
	{
		printErrors();
		System.out.flush();
		System.exit(code);
	}
}
